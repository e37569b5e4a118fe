package com.welnemex.product;

import com.welnemex.color.SpectralCurve;

/**
 * A product color stored as a reflectance spectrum.
 */
public interface SpectralProductColor {
    SpectralCurve getSpectralCurve();
}
