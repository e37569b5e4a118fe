package com.welnemex.color;

/**
 * A color measured or stored for one batch, as a Lab color or as a spectral curve.
 */
public interface BatchedColor {
    String getBatch();

    LabColor getLabColor();

    SpectralCurve getSpectralCurve();

    LabColor toLab(Illuminants illuminant, Observer observer);
}
