package com.welnemex.color;

import java.util.Map;

/**
 * A Lab color tied to the batch that produced it.
 */
public interface BatchedLabColor extends Colorable, BatchedColor  {
    /**
     * Calculate the difference to another color with the given algorithm
     * @param comparisonTarget The object to compare to
     * @param types One of the types of color comparison algorithms
     * @return the color difference
     */
    double compare(ColorDelta.Types types, LabColor comparisonTarget);

    double getA();

    double getB();

    String getBatch();

    Illuminants getIlluminant();

    double getL();

    Observer getObserverAngle();

    LabColor toLab(Illuminants illuminant);

    /**
     * Expects "batch" (stringified, so any type works) and "lab" as a nested map. A missing
     * "batch" throws NullPointerException.
     */
    static BatchedLabColor create(Map<String, Object> data) {
        return new BLC(data.get("batch").toString(),
                LabColor.create((Map<String, Object>) data.get("lab")));
    }
}
