package com.welnemex;

import com.facebook.react.bridge.ReadableMap;
import com.welnemex.color.BatchedLabColor;
import com.welnemex.color.Illuminants;
import com.welnemex.color.LabColor;
import com.welnemex.color.Observer;
import com.welnemex.search.ColorSearchTerm;

import java.util.ArrayList;
import java.util.List;

/**
 * The color term of a search as the JavaScript side sends it: a Lab in Lab.toMap's keys.
 */
class ColorSearch implements ColorSearchTerm {
    private final LabColor labColor;

    ColorSearch(ReadableMap map) {
        labColor = LabColor.create(JSONUtility.recursivelyDeconstructReadableMap(map));
    }

    @Override
    public LabColor getAdjustedLabColor() {
        return labColor;
    }

    @Override
    public List<BatchedLabColor> getBatchedLabColors(Illuminants illuminant, Observer observerAngle) {
        return new ArrayList<>();
    }
}
