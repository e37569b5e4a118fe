package com.welnemex.bluetooth;

import com.welnemex.color.Observer;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * An instrument's module data, as the server sends it and the device realm keeps it.
 */
public class ChromaModuleInfo extends RealmObject {
    static final int SPECTRAL_CHANNELS = 32;
    static final int AMBIENT_CHANNELS = 4;

    /**
     * A colour of the calibration set: its sense counts and its D50 XYZ for each observer.
     */
    public static class CalibrationItem {
            private String name;
            private double[] sense;
            private double[] xyz2;
            private double[] xyz10;
    }

    @PrimaryKey
    private String serialNumber;
    private String model;
    private String batch;
    private RealmList<Double> factoryWhitePoint = new RealmList<>();
    private RealmList<Double> factoryBlackPoint = new RealmList<>();
    /**
     * The white point of the instrument's light.
     */
    private RealmList<Double> referenceLight = new RealmList<>();
    private RealmList<CalibrationItem> calibrationItems = new RealmList<>();
    private NeuralNetworkData neuralNetwork;
    private RealmList<NearestNeighbor.LookupTableItem> lookupTable = new RealmList<>();
    private SpectroInfo spectroInfo;
    /**
     * The field calibration: the spectral sense values of the white tile, then its ambient sense
     * values, then its ambient gloss value.
     */
    private RealmList<Float> fieldCalibration = new RealmList<>();
    private ScanCount scanCounts;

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
        for (CalibrationItem item : calibrationItems) {
            if (item.name.equals("white") && factoryWhitePoint.isEmpty()) {
                fill(factoryWhitePoint, item.sense);
            } else if (item.name.equals("black") && factoryBlackPoint.isEmpty()) {
                fill(factoryBlackPoint, item.sense);
            }
        }
    }

    private static void fill(List<Double> point, double[] sense) {
        for (double value : sense) {
            point.add(value);
        }
    }

    int getCalibrationSetSize() {
        return calibrationItems.size();
    }

    /**
     * The calibration set's sense counts, less the factory black point; one row a colour.
     */
    double[][] getCalibrationSense() {
        double[][] sense = new double[calibrationItems.size()][];
        for (int i = 0; i < sense.length; i++) {
            sense[i] = calibrationItems.get(i).sense.clone();
            for (int channel = 0; channel < sense[i].length; channel++) {
                sense[i][channel] -= factoryBlackPoint.get(channel);
            }
        }
        return sense;
    }

    /**
     * The calibration set's D50 XYZ under the observer; one row a colour.
     */
    double[][] getCalibrationXYZ(Observer observer) {
        double[][] xyz = new double[calibrationItems.size()][];
        for (int i = 0; i < xyz.length; i++) {
            CalibrationItem item = calibrationItems.get(i);
            xyz[i] = (observer == Observer.TEN_DEGREE ? item.xyz10 : item.xyz2).clone();
        }
        return xyz;
    }

    double[] getReferenceLight() {
        return new double[]{referenceLight.get(0), referenceLight.get(1), referenceLight.get(2)};
    }

    /**
     * The module's correction: its network, else its look-up table.
     */
    ColorAdjuster getColorAdjuster() {
        return neuralNetwork != null ? neuralNetwork : new NearestNeighbor(lookupTable);
    }

    public SpectroInfo getSpectroInfo() {
        return spectroInfo;
    }

    ScanCount getScanCounts() {
        return scanCounts;
    }

    private float[] fieldCalibration(int from, int count) {
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = fieldCalibration.get(from + i);
        }
        return values;
    }

    public float[] copyFieldCalibrationSenseValues() {
        return fieldCalibration(0, SPECTRAL_CHANNELS);
    }

    public float parseFieldCalibrationAmbientGlossValue() {
        return fieldCalibration.get(SPECTRAL_CHANNELS + AMBIENT_CHANNELS);
    }

    public float[] parseAmbientFieldCalibrationSenseValues() {
        return fieldCalibration(SPECTRAL_CHANNELS, AMBIENT_CHANNELS);
    }

    /**
     * Replaces the field calibration's spectral sense values.
     */
    void setFieldCalibrationSenseValues(float[] values) {
        for (int i = 0; i < values.length; i++) {
            fieldCalibration.set(i, values[i]);
        }
    }
}
