package com.welnemex.color;

import java.util.Map;

/**
 * A Lab color under an illuminant and observer.
 */
public interface LabColor extends Colorable {
    double getL();

    double getA();

    double getB();

    Illuminants getIlluminant();

    Observer getObserverAngle();

    LabColor toLab(Illuminants illuminant);

    Map<String, Object> toMap();

    double compare(ColorDelta.Types deltaType, LabColor sample);

    /**
     * Reads the keys Lab.toMap writes: "L", "a", "b", "illuminant" and "observer".
     */
    static LabColor create(Map<String, Object> map) {
        return new Lab(((Number) map.get("L")).doubleValue(),
                ((Number) map.get("a")).doubleValue(),
                ((Number) map.get("b")).doubleValue(),
                Illuminants.fromString(map.get("illuminant").toString()),
                Observer.fromString(map.get("observer").toString()));
    }
}
