/*
 * Chooses the detector for a scan record by asking each in a fixed order, Therma2, ColorMuse, then
 * General, and taking the first whose getDeviceType is non-null, so a record that several accept
 * goes to the earliest.
 */
package com.welnemex.therma.controllers.callbacks;

import android.bluetooth.le.ScanRecord;

import com.welnemex.therma.AdvertisingPacket;
import com.welnemex.therma.controllers.detectors.InternalDetectors;

import java.util.Arrays;
import java.util.List;

/**
 * Recognises devices from their scan records.
 */
public class DeviceFactory {

    /**
     * getDeviceType returns null for records the detector does not accept.
     */
    public interface Detector {
        Integer getDeviceType(ScanRecord record);

        AdvertisingPacket getAdvertisingPacket(ScanRecord record);
    }

    private static final List<Detector> DETECTORS = Arrays.asList(
            new InternalDetectors.Therma2(), new InternalDetectors.ColorMuse(), new InternalDetectors.General());

    /**
     * The first detector that knows the record, else null.
     */
    public static Detector detect(ScanRecord record) {
        if (record == null) {
            return null;
        }
        for (Detector detector : DETECTORS) {
            if (detector.getDeviceType(record) != null) {
                return detector;
            }
        }
        return null;
    }
}
