/*
 * Supplies a search's target color in two forms: one adjusted Lab, and per-batch Lab colors for a
 * requested illuminant and observer.
 */
package com.welnemex.search;

import com.welnemex.color.BatchedLabColor;
import com.welnemex.color.Illuminants;
import com.welnemex.color.LabColor;
import com.welnemex.color.Observer;

import java.util.List;

/**
 * The color a product search compares against.
 */
public interface ColorSearchTerm {
    LabColor getAdjustedLabColor();

    List<BatchedLabColor> getBatchedLabColors(Illuminants illuminant, Observer observerAngle);
}
