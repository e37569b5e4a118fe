/*
 * Holds a device serial that overrides the address-derived serial of the base class. The serial is
 * either parsed from the device by BlueRadUtil or built from six raw bytes.
 */
package com.welnemex.therma.events.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.welnemex.therma.util.BlueRadUtil;

public class SerialReadEvent extends BluetoothBusEvent {
  private final String serial;

  public SerialReadEvent(BluetoothDevice device) {
    super(device);
    this.serial = BlueRadUtil.parseSerial(device);
  }

  public SerialReadEvent(byte[] serial,
                         BluetoothDevice device) {
    super(device);
    this.serial = translateSerialFromBytes(serial, 0);
  }

  private String translateSerialFromBytes(byte[] value, int index) {
    // Each byte becomes two uppercase hex digits, and negative bytes format as unsigned, so 0x0A,
    // 0xFF, 0x00, 0x12, 0x34, 0x56 gives 0AFF00123456. Fewer than six bytes from index throws.
    String idPart1 = String.format("%02X", value[index]);
    String idPart2 = String.format("%02X", value[index + 1]);
    String idPart3 = String.format("%02X", value[index + 2]);
    String idPart4 = String.format("%02X", value[index + 3]);
    String idPart5 = String.format("%02X", value[index + 4]);
    String idPart6 = String.format("%02X", value[index + 5]);
    return idPart1 + idPart2 + idPart3 + idPart4 + idPart5 + idPart6;
  }

  @Override
  public String getSerial() {
    return serial;
  }
}
