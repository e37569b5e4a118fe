/*
 * Stores a reflectance spectrum sampled at evenly spaced wavelengths, both as the raw double array
 * and as a list of wavelength/value points, tagged with a batch name. The points supply start, end
 * and step; the raw array feeds averaging, map export and conversion to Lab. That conversion
 * weights the samples by an illuminant and the observer's matching functions and normalises to XYZ
 * before handing off to XYZ.toLab.
 */
package com.welnemex.color;

import com.welnemex.bluetooth.spectro.SpectralConstants;
import com.welnemex.bluetooth.spectro.SpectralPoint;
import com.welnemex.util.Matrix;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpectralCurve extends ArrayList<SpectralPoint> implements BatchedColor {
    private final double[] spectrum;
    private final String batch;

    public SpectralCurve(String batch, double[] data, int start, int step) {
        // end is the last sample. Example: start 400 with 31 values at step 10 gives end 700.
        // start must be 340–830, and start > end only happens with a negative step.
        int end = start + ((data.length - 1) * step);

        if (start < 340 || start > 830 || start > end)
            throw new IllegalArgumentException("Invalid Starting Wavelength");
        else if (end > 830)
            throw new IllegalArgumentException("Invalid Ending Wavelength");

        this.spectrum = data;
        this.batch = batch;

        for (int i = 0; i < spectrum.length; i++) {
            // Points store the value as a float, while the raw array keeps full doubles for the
            // calculations.
            add(new SpectralPoint((i * step)+start, (float)spectrum[i]));
        }
    }

    public int getWavelengthStart() {
        return get(0).getWavelength();
    }

    public int getWavelengthEnd() {
        return get(size() - 1).getWavelength();
    }

    /**
     * Needs at least two points, and takes the spacing of the first pair as the spacing of the
     * whole curve.
     */
    public int getStep() {
        return get(1).getWavelength() - get(0).getWavelength();
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();

        map.put("start", getWavelengthStart());
        map.put("step", getStep());
        map.put("curve", getRawData());

        return map;
    }

    /**
     * Length, batch, start and step come from the first curve, so every other curve needs at least
     * as many samples; two curves with 0.2 and 0.4 at a wavelength give 0.3 there.
     */
    public static SpectralCurve average(List<SpectralCurve> curves) {
        if (curves.size() == 0)
            return null;

        SpectralCurve curve = curves.get(0);
        double[] newCurve = new double[curve.spectrum.length];
        for (int i = 0; i < newCurve.length; i++) {
            double val = 0;
            for (SpectralCurve c : curves) {
                val += c.spectrum[i];
            }
            newCurve[i] = val / curves.size();
        }

        return new SpectralCurve(curve.batch, newCurve, curve.getWavelengthStart(), curve.getStep());
    }

    /**
     * Doubles resolution for newSize = 2n − 1: even slots copy the input and odd slots take the
     * midpoint of their neighbours, so [1, 3, 5] becomes [1, 2, 3, 4, 5].
     */
    private static double[] interpolate(double[] input, int newSize) {

        int i;
        double[] output = new double[newSize];

        for (i = 0; i < output.length; i++) {
            if (i % 2 == 0)
                output[i] = input[i / 2];
            else
                output[i] = (input[(i - 1) / 2] + input[(i + 1) / 2]) / 2.;
        }

        return output;
    }


    public LabColor toLab(Illuminants refIlluminant, Observer observer) {
        double[] data = spectrum;
        int count, offset;
        int start = get(0).getWavelength();
        int step = get(1).getWavelength() - start;

        // F2, F7 and F11 samples are interpolated to twice the density, and the step is fixed at
        // 5, which matches the new spacing when the measured step is 10.
        switch (refIlluminant) {
            case F2:
            case F7:
            case F11:
                //Double the resolution for this
                data = interpolate(data, spectrum.length * 2 - 1);
                step = 5;
                break;
        }

        count = data.length;
        // Index of the first sample counted from 340 nm in units of step: start 400 with step 10
        // gives 6, or 12 once the step is 5.
        offset = (start - 340) / step;

        double[] ref = SpectralConstants.getReferenceIlluminant(refIlluminant, offset, count);
        double[] x = SpectralConstants.xBar(0, observer, offset, count, step);
        double[] y = SpectralConstants.xBar(1, observer, offset, count, step);
        double[] z = SpectralConstants.xBar(2, observer, offset, count, step);
        double k;
        double xx, yy, zz;

        // k is the illuminant weighted by the Y matching function, so each tristimulus value is
        // the sum of sample × illuminant × matching function divided by k, and a sample of 1 at
        // every wavelength gives Y = 1, scaled to 100 below.
        double[] ky = Matrix.multiply(y, ref);
        double[] tempX, tempY, tempZ;

        tempX = Matrix.multiply(data, ref);
        tempY = Matrix.multiply(data, ref);
        tempZ = Matrix.multiply(data, ref);

        tempX = Matrix.multiply(tempX, x);
        tempY = Matrix.multiply(tempY, y);
        tempZ = Matrix.multiply(tempZ, z);

        k = Matrix.sum(ky);
        xx = Matrix.sum(tempX) / k;
        yy = Matrix.sum(tempY) / k;
        zz = Matrix.sum(tempZ) / k;

        return new XYZ(xx * 100., yy * 100., zz * 100., refIlluminant, observer).toLab();
    }

    public String getBatch() {
        return batch;
    }

    public LabColor getLabColor() {
        return null;
    }

    public double[] getRawData() {
        return spectrum;
    }

    public SpectralCurve getSpectralCurve() {
        return this;
    }
}
