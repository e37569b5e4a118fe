/*
 * Turns BLE scan records into app device types for DeviceFactory, with null meaning no match.
 * Therma2 and ColorMuse each look for one advertised 128-bit service UUID and return a fixed type.
 * General reads a type byte from the manufacturer data stored under id 767. General also wraps
 * that same data in an AdvertisingPacket, while the UUID detectors never supply a packet.
 */
package com.welnemex.therma.controllers.detectors;

import android.bluetooth.le.ScanRecord;
import android.os.ParcelUuid;

import com.welnemex.therma.AdvertisingPacket;
import com.welnemex.therma.controllers.callbacks.DeviceFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InternalDetectors {

  /**
   * Returns returnValue only when the record's service UUID list exists and contains the given
   * UUID. A record with no list, or a list without it, yields null.
   */
  private static Integer check(ScanRecord scanRecord, String uuid, Integer returnValue) {
    List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();
    if (serviceUuids != null && serviceUuids.contains(ParcelUuid.fromString(uuid)))
      return returnValue;
    return null;
  }

  public static class Therma2 implements DeviceFactory.Detector {
    private static final String UUID = "0b2785a6-b86f-4ccd-8385-accb93fc6988";

    @Override
    public Integer getDeviceType(ScanRecord record) {
      return check(record, UUID, 1);
    }

    @Override
    public AdvertisingPacket getAdvertisingPacket(ScanRecord record) {
      return null;
    }
  }

  public static class ColorMuse implements DeviceFactory.Detector {
    private static final String UUID = "26db67ab-fc40-420a-b080-2ce709bfb7d0";

    @Override
    public Integer getDeviceType(ScanRecord record) {
      // Type 0 is a real match and is distinct from the null no-match result, so callers must test
      // for null rather than for zero.
      return check(record, UUID, 0);
    }

    @Override
    public AdvertisingPacket getAdvertisingPacket(ScanRecord record) {
      return null;
    }
  }

  public static class General implements DeviceFactory.Detector {
    // Maps the advertised type byte to the app's device type
    private final Map<Byte, Integer> deviceMap = new HashMap<>();

    public General() {
      // Several bytes share a type: 0x05, 0x03 and 0x01 all give 2, while 0x04 and 0x02 both give
      // 3.
      deviceMap.put((byte) 0x08, 4);
      deviceMap.put((byte) 0x04, 3);
      deviceMap.put((byte) 0x02, 3);
      deviceMap.put((byte) 0x10, 16);
      deviceMap.put((byte) 0x11, 17);
      deviceMap.put((byte) 0x05, 2);
      deviceMap.put((byte) 0x03, 2);
      deviceMap.put((byte) 0x01, 2);
      deviceMap.put((byte) 0x07, 7);
      deviceMap.put((byte) 0x12, 18);
    }

    @Override
    public Integer getDeviceType(ScanRecord record) {
      // Data stored under manufacturer id 767; null when the record carries none or too little.
      byte[] payload = record.getManufacturerSpecificData(767);
      if (payload == null || payload.length < 2)
        return null;

      // The type byte sits at index 1. An unmapped byte yields null, and several bytes share one
      // device type.
      return deviceMap.get(payload[1]);
    }

    @Override
    public AdvertisingPacket getAdvertisingPacket(ScanRecord record) {
      // Hands the id 767 bytes to AdvertisingPacket exactly as getManufacturerSpecificData returns
      // them, null included; no length check is made here.
      return new AdvertisingPacket(record.getManufacturerSpecificData(767));
    }
  }
}
