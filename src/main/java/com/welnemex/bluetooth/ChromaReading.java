package com.welnemex.bluetooth;

import com.welnemex.color.BLC;
import com.welnemex.color.Illuminants;
import com.welnemex.color.Lab;
import com.welnemex.color.Observer;
import com.welnemex.color.XYZ;

/**
 * Readings of tristimulus instruments.
 */
public class ChromaReading {

    /**
     * A reading computed from the module's calibration set: the sense-to-XYZ matrix is fitted to
     * the set, the sense goes through it to the instrument's light, then to D50, and the module's
     * correction adjusts the Lab.
     */
    public static class Radius extends VTRGBCReading {
        private final ChromaModuleInfo info;

        public Radius(double[] sense, Observer observer, ChromaModuleInfo info, float volts) {
            super(sense, volts, info);
            this.info = info;
            ColorAdjuster adjuster = info.getColorAdjuster();
            adjustedLabColor = adjuster.adjust(read(sense, observer), observer);
            adjusted10DegreeLabColor = adjuster.adjust(read(sense, Observer.TEN_DEGREE), Observer.TEN_DEGREE);
            batchedLabColors.add(new BLC(batch, adjustedLabColor));
        }

        @Override
        protected int getColorSetSize() {
            return info.getCalibrationSetSize();
        }

        @Override
        protected int getLinearFitScanSize() {
            return info.getCalibrationSetSize();
        }

        @Override
        protected double[] getChromaReferenceLight() {
            return info.getReferenceLight();
        }

        private Lab read(double[] sense, Observer observer) {
            double[][] matrix = sense2XYZ(nonLinearSenseToXYZ(info.getCalibrationSense(), null),
                    info.getCalibrationXYZ(observer));
            double[] chroma = sense2ChromaXYZ(sense, matrix);
            return new XYZ(chroma2newLight(chroma[0], chroma[1], chroma[2], false), Illuminants.D50, observer).toLab();
        }
    }
}
