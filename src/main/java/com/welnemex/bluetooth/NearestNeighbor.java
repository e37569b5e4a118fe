/*
 * Corrects a Lab color by subtracting a correction taken from a table of reference colors, each
 * carrying a deltaL, deltaA and deltaB. For each measurement it finds the five table entries with
 * the smallest CIEDE2000 difference. Depending on how close the nearest entry is, it then
 * subtracts that entry's deltas, subtracts a weighted average of all five, or leaves the color as
 * it is. Only the Lab-and-observer form of adjust does this; the array form throws.
 */
package com.welnemex.bluetooth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.welnemex.color.ColorDelta;
import com.welnemex.color.Lab;
import com.welnemex.color.Observer;

import java.util.List;

@Deprecated
class NearestNeighbor implements ColorAdjuster {

    /**
     * A nearest deltaE above this value leaves the measurement unchanged; exactly 10.0 still uses
     * the weighted average.
     */
    private final static double MINIMUM_LUT_PROXIMITY = 10.0;

    private final List<LookupTableItem> lookupTable;

    static private void searchLUT_DeltaEs(
            double[] currentMeasurementLab, double[] nearest5NearestDeltaEs, int[] nearest5NearestNeighbors, List<LookupTableItem> lookupTable
    ) {
        // Each slot starts at 100 with index 0, so an empty table leaves the nearest deltaE at 100
        // and applyLookupTable returns the measurement unchanged. Slots that no entry beats keep
        // these start values.
        double[] deltaEs = new double[]      { 100, 100, 100, 100, 100 };
        int[] lookupTableIndices = new int[] {   0,   0,   0,   0,   0 };
        double deltaE;
        int index = 0;
        for( LookupTableItem lookupTableItem : lookupTable ){
            // index counts entries in iteration order, so it matches lookupTable.get positions.
            deltaE = ColorDelta.delta2000(
                    currentMeasurementLab[0],
                    currentMeasurementLab[1],
                    currentMeasurementLab[2],
                    lookupTableItem.L,
                    lookupTableItem.a,
                    lookupTableItem.b
            );
            fitDeltaE(deltaEs, lookupTableIndices, index, deltaE);
            index++;
        }
        for ( int i = 0; i < 5; i++ ){
            nearest5NearestDeltaEs[i] = deltaEs[i];
            nearest5NearestNeighbors[i] = lookupTableIndices[i];
        }
    }

    // keeps the five smallest deltaEs sorted ascending, shifting larger entries down
    static private void fitDeltaE(
            double[] deltaEs, int[] lookupTableIndices, int index, double deltaE
    ) {
        // The comparisons are strict, so an entry equal to one already kept is placed after it,
        // and earlier entries win ties. Example: with deltaEs {1, 3, 5, 7, 9}, a new deltaE of 4
        // fails the first two tests and lands at slot 2, giving {1, 3, 4, 5, 7}; the 9 and its
        // index are dropped.
        if ( deltaE < deltaEs[0] ){
            deltaEs[4] = deltaEs[3];
            deltaEs[3] = deltaEs[2];
            deltaEs[2] = deltaEs[1];
            deltaEs[1] = deltaEs[0];
            deltaEs[0] = deltaE;
            lookupTableIndices[4] = lookupTableIndices[3];
            lookupTableIndices[3] = lookupTableIndices[2];
            lookupTableIndices[2] = lookupTableIndices[1];
            lookupTableIndices[1] = lookupTableIndices[0];
            lookupTableIndices[0] = index;
        } else if (deltaE<deltaEs[1]){
            deltaEs[4] = deltaEs[3];
            deltaEs[3] = deltaEs[2];
            deltaEs[2] = deltaEs[1];
            deltaEs[1] = deltaE;
            lookupTableIndices[4] = lookupTableIndices[3];
            lookupTableIndices[3] = lookupTableIndices[2];
            lookupTableIndices[2] = lookupTableIndices[1];
            lookupTableIndices[1] = index;
        } else if (deltaE<deltaEs[2]) {
            deltaEs[4] = deltaEs[3];
            deltaEs[3] = deltaEs[2];
            deltaEs[2] = deltaE;
            lookupTableIndices[4] = lookupTableIndices[3];
            lookupTableIndices[3] = lookupTableIndices[2];
            lookupTableIndices[2] = index;
        } else if( deltaE<deltaEs[3] ) {
            deltaEs[4]=deltaEs[3];
            deltaEs[3] = deltaE;
            lookupTableIndices[4] = lookupTableIndices[3];
            lookupTableIndices[3] = index;
        } else if ( deltaE<deltaEs[4] ){
            deltaEs[4] = deltaE;
            lookupTableIndices[4] = index;
        }
    }

    public NearestNeighbor(List<LookupTableItem> lookupTable) {
        this.lookupTable = lookupTable;
    }

    private double[] applyLookupTable(double[] currentMeasurementLab) {

        int nNeighbors = 5;
        double[] nearest5NearestDeltaEs = new double[nNeighbors];
        int[] nearest5IndicesOfLookupTable = new int[nNeighbors];
        searchLUT_DeltaEs(currentMeasurementLab, nearest5NearestDeltaEs, nearest5IndicesOfLookupTable, lookupTable);

        double nearestNeighborProximity = nearest5NearestDeltaEs[0];

        double L, a, b;
        // Below 0.5 the measurement is treated as a match for its nearest entry, and only that
        // entry's deltas are subtracted.
        if (nearestNeighborProximity < 0.5) {

            int nearestNeighborIndex = nearest5IndicesOfLookupTable[0];
            LookupTableItem nearestNeighborDelta = lookupTable.get(nearestNeighborIndex);

            L = currentMeasurementLab[0] - nearestNeighborDelta.deltaL;
            a = currentMeasurementLab[1] - nearestNeighborDelta.deltaA;
            b = currentMeasurementLab[2] - nearestNeighborDelta.deltaB;
        } else if (nearestNeighborProximity > MINIMUM_LUT_PROXIMITY) {
            L = currentMeasurementLab[0];
            a = currentMeasurementLab[1];
            b = currentMeasurementLab[2];
        } else {
            // This branch is reached only when the nearest deltaE is between 0.5 and 10.0
            // inclusive. All five kept values are at least the nearest one, so none of the
            // inverses below divides by zero.
            LookupTableItem nearestNeighborDelta0 = lookupTable.get(nearest5IndicesOfLookupTable[0]);
            LookupTableItem nearestNeighborDelta1 = lookupTable.get(nearest5IndicesOfLookupTable[1]);
            LookupTableItem nearestNeighborDelta2 = lookupTable.get(nearest5IndicesOfLookupTable[2]);
            LookupTableItem nearestNeighborDelta3 = lookupTable.get(nearest5IndicesOfLookupTable[3]);
            LookupTableItem nearestNeighborDelta4 = lookupTable.get(nearest5IndicesOfLookupTable[4]);
            // Weights are inverse deltaEs, so closer entries count more. Example: deltaEs {1, 2,
            // 4, 4, 4} give weights 1, 0.5, 0.25, 0.25 and 0.25, summing to 2.25. With deltaL
            // values {2, 4, 0, 0, 0} the numerator is 4, the average is about 1.78, and L drops by
            // that amount.
            double inverseOfDeltaE00 = 1 / nearest5NearestDeltaEs[0];
            double inverseOfDeltaE01 = 1 / nearest5NearestDeltaEs[1];
            double inverseOfDeltaE02 = 1 / nearest5NearestDeltaEs[2];
            double inverseOfDeltaE03 = 1 / nearest5NearestDeltaEs[3];
            double inverseOfDeltaE04 = 1 / nearest5NearestDeltaEs[4];
            double weightedAverageDenominator =
                    inverseOfDeltaE00 + inverseOfDeltaE01 + inverseOfDeltaE02 + inverseOfDeltaE03 + inverseOfDeltaE04;
            double LweightedAverageNumerator =
                    inverseOfDeltaE00 * nearestNeighborDelta0.deltaL + inverseOfDeltaE01 * nearestNeighborDelta1.deltaL
                            + inverseOfDeltaE02 * nearestNeighborDelta2.deltaL + inverseOfDeltaE03 * nearestNeighborDelta3.deltaL + inverseOfDeltaE04 * nearestNeighborDelta4.deltaL;
            double LweightedAverage = LweightedAverageNumerator / weightedAverageDenominator;
            L = currentMeasurementLab[0] - LweightedAverage;
            double anumerator =
                    inverseOfDeltaE00 * nearestNeighborDelta0.deltaA + inverseOfDeltaE01 * nearestNeighborDelta1.deltaA
                            + inverseOfDeltaE02 * nearestNeighborDelta2.deltaA + inverseOfDeltaE03 * nearestNeighborDelta3.deltaA + inverseOfDeltaE04 * nearestNeighborDelta4.deltaA;
            double avg = anumerator / weightedAverageDenominator;
            a = currentMeasurementLab[1] - avg;
            double bnumerator =
                    inverseOfDeltaE00 * nearestNeighborDelta0.deltaB + inverseOfDeltaE01 * nearestNeighborDelta1.deltaB
                            + inverseOfDeltaE02 * nearestNeighborDelta2.deltaB + inverseOfDeltaE03 * nearestNeighborDelta3.deltaB + inverseOfDeltaE04 * nearestNeighborDelta4.deltaB;
            b = currentMeasurementLab[2] - (bnumerator / weightedAverageDenominator);
        }
        return new double[]{L, a, b};
    }

    @Override
    public Lab adjust(Lab toAdjust, Observer observer) {
        double[] scanLab = toAdjust.toArray();
        double[] correctedLab = applyLookupTable(scanLab);
        // The corrected values keep the input's illuminant and are tagged with the given observer.
        return new Lab(correctedLab, toAdjust.getIlluminant(), observer);
    }

    @Override
    public double[] adjust(double[] toAdjust) {
        throw new RuntimeException("Method not implemented for Nearest Neighbor. Dev Error???");
    }

    // nested-classes
    /**
     * Entry of the nearest neighbor lookup table, parsed from JSON.
     */
    @Deprecated
    public static class LookupTableItem {
        /**
         * L, a and b locate the reference color in Lab. The three delta fields hold the correction
         * subtracted from measurements near it, read from the JSON keys dL, da and db.
         */
        @Expose
        private Float a, b, L;

        @SerializedName("db")
        @Expose
        private Float deltaB;

        @SerializedName("da")
        @Expose
        private Float deltaA;

        @SerializedName("dL")
        @Expose
        private Float deltaL;

        /**
         * The empty constructor lets Gson create entries before it fills the exposed fields.
         */
        public LookupTableItem() {}

        public LookupTableItem(Float L, Float a, Float b, Float deltaL, Float deltaA, Float deltaB) {
            this.L = L;
            this.a = a;
            this.b = b;
            this.deltaL = deltaL;
            this.deltaA = deltaA;
            this.deltaB = deltaB;
        }
    }
} // NearestNeighbor
