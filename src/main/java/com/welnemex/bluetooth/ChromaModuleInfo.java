package com.welnemex.bluetooth;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * An instrument's module data, as the server sends it and the device realm keeps it.
 */
public class ChromaModuleInfo extends RealmObject {
    private String serialNumber;
    private String model;
    private String batch;
    private RealmList<Double> factoryWhitePoint = new RealmList<>();
    private RealmList<Double> factoryBlackPoint = new RealmList<>();

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getModel() {
        return model;
    }

    public String getBatch() {
        return batch;
    }

    public RealmList<Double> getFactoryWhitePoint() {
        return factoryWhitePoint;
    }

    public RealmList<Double> getFactoryBlackPoint() {
        return factoryBlackPoint;
    }

    /**
     * Fills empty factory white and black points from the calibration items named white and black.
     */
    public void applyCalibrationItemFix() {
        throw new UnsupportedOperationException("issue 8");
    }

    public SpectroInfo getSpectroInfo() {
        throw new UnsupportedOperationException("issue 9");
    }

    public float[] copyFieldCalibrationSenseValues() {
        throw new UnsupportedOperationException("issue 9");
    }

    public float parseFieldCalibrationAmbientGlossValue() {
        throw new UnsupportedOperationException("issue 9");
    }

    public float[] parseAmbientFieldCalibrationSenseValues() {
        throw new UnsupportedOperationException("issue 9");
    }
}
