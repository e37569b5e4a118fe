/*
 * Pairs a batch name with a Lab color and answers every color query by delegating to that wrapped
 * color, adding only the batch accessor. The JSON constructor builds the wrapped Lab itself, while
 * the other constructor takes a ready color as given. No field changes after construction.
 */
package com.welnemex.color;

import com.google.gson.JsonObject;

public class BLC implements BatchedLabColor, BatchedColor {
    private final String batch;
    private final LabColor labColor;

    public BLC(String batch, LabColor rawColor) {
        this.batch = batch;
        this.labColor = rawColor;
    }

    /**
     * Reads the d50-prefixed keys when "d50L" is present, otherwise the plain "L", "a" and "b"
     * keys; if one of the chosen three is missing, get returns null and the getAsDouble call
     * throws.
     */
    public BLC(String batch, JsonObject labColor) {
        final double L, a, b;
        Illuminants illuminant = Illuminants.D50;
        Observer observer = Observer.TWO_DEGREE;
        if (labColor.has("d50L")) {
            L = labColor.get("d50L").getAsDouble();
            a =  labColor.get("d50a").getAsDouble();
            b =  labColor.get("d50b").getAsDouble();
        } else {
            L = labColor.get("L").getAsDouble();
            a = labColor.get("a").getAsDouble();
            b = labColor.get("b").getAsDouble();
        }
        // Both keys must be present to override the D50 and two-degree defaults; a lone illuminant
        // or observer entry is ignored.
        if (labColor.has("illuminant") && labColor.has("observer")) {
            illuminant = Illuminants.fromString(labColor.get("illuminant").getAsString());
            observer = Observer.fromString(labColor.get("observer").getAsString());
        }
        this.labColor = new Lab(L, a, b, illuminant, observer);
        this.batch = batch;
    }

    @Override
    public double getL() {
        return labColor.getL();
    }

    @Override
    public double getA() {
        return labColor.getA();
    }

    @Override
    public double getB() {
        return labColor.getB();
    }

    @Override
    public Illuminants getIlluminant() {
        return labColor.getIlluminant();
    }

    @Override
    public Observer getObserverAngle() {
        return labColor.getObserverAngle();
    }

    @Override
    public double compare(ColorDelta.Types types, LabColor to) {
        return labColor.compare(types, to);
    }

    @Override
    public LabColor toLab(Illuminants toIlluminant) {
        return labColor.toLab(toIlluminant);
    }

    @Override
    public LabColor toLab(Illuminants toIlluminant, Observer observerAngle) {
        // Only same-observer conversions are supported: for a matching observer this reduces to
        // the illuminant-only conversion, otherwise the result is null.
        if (labColor.getObserverAngle() == observerAngle) {
            return toLab(toIlluminant);
        }
        return null;
    }

    @Override
    public int toColor() {
        return labColor.toColor();
    }

    @Override
    public String toHex() {
        return labColor.toHex();
    }

    @Override
    public String getBatch() {
        return batch;
    }

    @Override
    public LabColor getLabColor() {
        return labColor;
    }

    /**
     * Always returns null, so callers must handle a missing curve.
     */
    @Override
    public SpectralCurve getSpectralCurve() {
        return null;
    }
}
