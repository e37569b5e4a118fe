/*
 * Holds one colour reading: the raw sense values, battery volts, the module's batch, model and
 * serial, adjusted Lab colours for two observers and batch-specific Lab colours, all served
 * through the ColorScan interface. It also carries the conversion maths. That covers per-channel
 * normalisation against a white reference with quadratic corrections, a least-squares fit of a
 * sense-to-XYZ matrix, and Bradford adaptation between white points. Three protected hooks supply
 * the colour-set size, the fit size and the reference light; here they return zero and zeros.
 * nonLinearSenseToXYZ sets the white reference field that sense2ChromaXYZ reads, so it must run
 * first.
 */
package com.welnemex.bluetooth;

import com.welnemex.color.BatchedColor;
import com.welnemex.color.BatchedLabColor;
import com.welnemex.color.ColorScan;
import com.welnemex.color.GlossMeasurement;
import com.welnemex.color.Illuminants;
import com.welnemex.color.LabColor;
import com.welnemex.color.Observer;
import com.welnemex.color.SpectralCurve;
import com.welnemex.color.XYZ;
import com.welnemex.util.Matrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public class VTRGBCReading implements ColorScan {

    protected final LinkedList<BatchedLabColor> batchedLabColors;
    protected final String batch;
    protected final String model;
    protected final String serial;
    private final double[] colorSense;
    private final float volts;
    protected LabColor adjusted10DegreeLabColor;
    protected LabColor adjustedLabColor;
    /**
     * White reference sense per channel; zeros until nonLinearSenseToXYZ copies row 18 of its
     * input here.
     */
    protected double[] chromasWhiteSense = new double[3];

    /**
     * Overridable hooks; with these defaults nonLinearSenseToXYZ returns an empty array, and
     * chroma2newLight needs a nonzero reference light from getChromaReferenceLight.
     */
    protected int getColorSetSize() {
        return 0;
    }

    protected int getLinearFitScanSize() {
        return 0;
    }

    protected double[] getChromaReferenceLight() {
        return new double[]{0.0, 0.0, 0.0};
    }

    protected double[] sense2ChromaXYZ(double[] pageSense, double[][] coefficients){


        double XYZ105[] = new double[3];

        // Each channel becomes a percentage of the white sense: page 0.5 over white 1.0 gives 50.
        // This needs chromasWhiteSense to hold nonzero values.
        XYZ105[0] = ((100.0 * pageSense[0])/chromasWhiteSense[0]);

        XYZ105[1] = (100.0 * pageSense[1]/chromasWhiteSense[1]);

        XYZ105[2] = (100.0 * pageSense[2]/chromasWhiteSense[2]);

        // Z correction uses the uncorrected X value
        XYZ105[2] -= 1.6e-3 * XYZ105[2] * XYZ105[2] - 1.2e-3 * XYZ105[1] * XYZ105[0];
        // With X = Y = Z = 50, Z loses 1.6e-3·2500 − 1.2e-3·2500 = 1 and becomes 49, then X loses
        // 3.75 − 1.75 = 2 and becomes 48; Y is left as is.
        XYZ105[0] -= 1.5e-3 * XYZ105[0] * XYZ105[0] - 0.7e-3 * XYZ105[0] * XYZ105[1];

        // multiply by XYZ105 as vector and coefficients as matrix
        return Matrix.multiply(coefficients, XYZ105);
    }

    /**
     * Convert a chromaprint Tristimas value to a different reference illuminant
     * @param x input x Tristimas value
     * @param y input y Tristimas value
     * @param z input z Tristimas value
     * @param useD65 true to convert to the D65 white point, false for D50
     * @return new xyz chroma in D65 or D50 illuminant
     */
    protected double[] chroma2newLight(double x, double y, double z, boolean useD65) {

        // Bradford chromatic adjustment
        double[] wE = useD65 ? new double[]{0.95047, 1.0, 1.08883} : new double[]{0.96422, 1.0, 0.82521};

        // R takes XYZ to cone responses and RInv maps them back.
        double R[][] = {
                {0.8951, 0.2664, -0.1614},
                {-0.7502, 1.7135, 0.0367},
                {0.0389, -0.0685, 1.0296}
        };

        double RInv[][] = {
                {0.9869929, -0.1470543, 0.1599627},
                {0.4323053, 0.5183603, 0.0492912},
                {-0.0085287, 0.0400428, 0.9684867}
        };

        // The source white is the module's reference light, so each of its cone responses must be
        // nonzero for the diagonal divisions.
        double[] rhoE = getChromaReferenceLight();
        double[] gammaE = Matrix.multiply(R, rhoE);
        double[] betaE = Matrix.multiply(R, wE);
        // The diagonal holds the destination cone response over the source cone response.
        // M = RInv * E * R, and this order matters.
        double E[][] = {
                {betaE[0]/gammaE[0], 0, 0},
                {0, betaE[1]/gammaE[1], 0},
                {0, 0, betaE[2]/gammaE[2]}
        };
        double[][] M = Matrix.multiply(RInv, E);
        M = Matrix.multiply(M, R);

        return Matrix.multiply(M, new double[] { x, y, z });
    }

    protected double[][] nonLinearSenseToXYZ(double[][] senseXYZs, double[][] batchCoefficients) {

        // Both arrays have getColorSetSize rows, yet row 18 is read regardless, so senseXYZs needs
        // at least 19 rows.
        double[][] XYZ105 = new double[getColorSetSize()][3];
        double[][] sense135 = new double[getColorSetSize()][3];

        // row 18 holds the white reference sense values
        chromasWhiteSense = new double[]{
                senseXYZs[18][0],
                senseXYZs[18][1],
                senseXYZs[18][2]};

        // Every row is normalised to percent of the white row, so the white row itself becomes 100
        // on each channel.
        for(int i = 0; i < getColorSetSize(); i++) {

            sense135[i][0] = (100.0 * senseXYZs[i][0]/chromasWhiteSense[0]);
            sense135[i][1] = (100.0 * senseXYZs[i][1]/chromasWhiteSense[1]);
            sense135[i][2] = (100.0 * senseXYZs[i][2]/chromasWhiteSense[2]);
        }

        for(int i = 0; i < getColorSetSize(); i++) {

            // The same quadratic corrections as in sense2ChromaXYZ, without the coefficient
            // matrix; Y passes through.
            XYZ105[i][0] = sense135[i][0] - 1.5e-3 * sense135[i][0] * sense135[i][0] +
                    0.7e-3 * sense135[i][0] * sense135[i][1];
            XYZ105[i][1] = sense135[i][1];
            XYZ105[i][2] = sense135[i][2] - 1.6e-3 * sense135[i][2] * sense135[i][2] +
                    1.2e-3 * sense135[i][1] * sense135[i][0];
        }

        return XYZ105;
    }

    /**
     * Least-squares fit XYZ·Sᵀ·(S·Sᵀ)⁻¹ with each sample as a column: for n samples, XYZs and
     * senseXYZs are 3×n and the result is 3×3.
     */
    static double[][] createSense2XYZMatrix(double[][] XYZs, double[][] senseXYZs) {

        double[][] senseTXYZ = Matrix.transpose(senseXYZs); // putting senseXYZ into column major
        double[][] M = Matrix.multiply(XYZs, senseTXYZ);

        double[][] N = Matrix.multiply(senseXYZs, senseTXYZ);
        Matrix.invert(N);
        return Matrix.multiply(M, N);
    }

    double[][] sense2XYZ(double[][] sense, double[][] stimulus) {
        // Inputs come one sample per row, so both are transposed into columns before the fit; the
        // targets are first moved from D50 to the module's reference light.
        return createSense2XYZMatrix(Matrix.transpose(updateTristimulus2ChromaLight(stimulus)), Matrix.transpose(sense));
    }

    double[][] updateTristimulus2ChromaLight(double[][] tristimulus) {
        double[] wChroma = getChromaReferenceLight();

        return XYZ.d50XYZ2CustomIlluminant(tristimulus, getLinearFitScanSize(), wChroma);
    }

    /**
     * The adjusted Lab colours stay null here and batchedLabColors starts empty; toMap, toColor,
     * toHex and getAdjustedLabColor need the Lab colours set first.
     */
    VTRGBCReading(double[] colorSense, float volts, ChromaModuleInfo info) {
        this.volts = volts;
        this.colorSense = colorSense;
        this.batch = info.getBatch();
        this.model = info.getModel();
        this.serial = info.getSerialNumber();
        this.batchedLabColors = new LinkedList<>();
    }

    public String getBatch() {
        return batch;
    }

    @Override
    public Map<String, Object> toMap() {

        HashMap<String, Object> resp = new HashMap<>();

        resp.put("model", model);
        resp.put("batch", batch);
        resp.put("serial", serial);
        // The sense array itself is put in the map.
        resp.put("raw_color", this.colorSense);
        resp.put("adjusted_lab_10_degree", adjusted10DegreeLabColor.toMap());
        resp.put("adjusted_lab", adjustedLabColor.toMap());

        // A volts value of -1 leaves the battery key out.
        if(volts != -1) {
            resp.put("battery", volts);
        }

        List<Object> batches = new ArrayList<>();
        Map<String, Object> batchMap;
        for (BatchedLabColor batchedLabColor : batchedLabColors) {
            batchMap = new HashMap<>();
            batchMap.put("batch", batchedLabColor.getBatch());
            // Each batch's Lab is taken under that batch's own illuminant.
            batchMap.put("lab", batchedLabColor.toLab(batchedLabColor.getIlluminant()).toMap());
            batches.add(batchMap);
        }

        resp.put("batched_labs", batches);

        return resp;
    }

    @Override
    public int toColor() {
        return this.adjustedLabColor.toColor();
    }

    @Override
    public String toHex() {
        return this.adjustedLabColor.toHex();
    }

    @Override
    public ColorInstrument.MeasurementModes getMeasurementMode() {
        return null;
    }

    @Override
    public LabColor getAdjustedLabColor(Illuminants illuminant, Observer observerAngle) {
        // switching on observer angle
        switch(observerAngle) {
            // Any observer other than TEN_DEGREE gets adjustedLabColor.
            case TEN_DEGREE:
                return adjusted10DegreeLabColor.toLab(illuminant);
            default:
                return adjustedLabColor.toLab(illuminant);
        }
    }

    @Override
    public List<BatchedLabColor> getBatchedLabColors(Illuminants illuminant, Observer observerAngle) {

        // A ten-degree request gets an empty list at once; other requests keep the entries that
        // match both illuminant and observer.
        if(observerAngle == Observer.TEN_DEGREE) return new ArrayList<>();

        return StreamSupport.stream(batchedLabColors)
                .filter(labColor -> Objects.equals(labColor.getIlluminant(), illuminant) &&
                        Objects.equals(labColor.getObserverAngle(), observerAngle))
                .collect(Collectors.toList());

    }

    @Override
    public LabColor getAdjustedLabColor() {
        return this.adjustedLabColor;
    }

    @Override
    public GlossMeasurement getGloss() { return null; }

    @Override
    public String getModel() {
        return this.model;
    }

    @Override
    public double[] getRawColor() {
        return colorSense;
    }

    @Override
    public <T extends BatchedColor> Collection<T> getBatchedColors() {
        // Unchecked cast of the live list: callers get the field itself, typed as whatever T they
        // ask for.
        return (Collection<T>) batchedLabColors;
    }

    @Override
    public SpectralCurve getSpectralCurve() {
        // A null curve means a dispatcher that tests getSpectralCurve, as
        // SpectroPrintColorInstrument.dispatch does, treats this reading as a colour capture.
        return null;
    }
}
