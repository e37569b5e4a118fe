/*
 * Computes color-difference scores between two Lab colors with the 1976, 1994, 2000 and CMC
 * formulas. Each formula has two overloads. The LabColor overload first converts the target to the
 * source's illuminant and leaves the source as is. The raw-component overload does the arithmetic
 * on plain doubles. The Types enum names the algorithms a caller can pick, and elementCompare
 * returns signed per-axis differences instead of a single score.
 */
package com.welnemex.color;

/**
 * Class for calculating different types of difference between 2 Color space values
 */
@SuppressWarnings("WeakerAccess")
public class ColorDelta {
    private static final double sqrt(final double value) { return Math.sqrt(value); }
    private static final double pow(final double a, final double b) { return Math.pow(a, b); }

    /**
     * Example: source (50, 0, 0) and target (53, 4, 0) under the same illuminant give sqrt(9 + 16
     * + 0) = 5.
     */
    public static double delta1976(LabColor source, LabColor target) {
        if (!source.getIlluminant().equals(target.getIlluminant())) {
            target = target.toLab(source.getIlluminant());
        }
        return sqrt(pow(source.getL() - target.getL(), 2) +
                pow(source.getA() - target.getA(), 2) +
                pow(source.getB() - target.getB(), 2)
        );
    }
    /**
     * The original color difference formula, calculates the Euclidean distance
     * between two points in Lab color space
     */
    public static double delta1976(double L1, double a1, double b1, double L2, double a2, double b2) {
        return sqrt(pow(L1 - L2, 2) + pow(a1 - a2, 2) + pow(b1 - b2, 2));
    }

    public static final int CIE_1994_TEXTILES_TYPE = 1;
    public static final int CIE_1994_GRAPHIC_ARTS_TYPE = 2;

    /**
     * ΔE*94 formula.
     * @param kind one of {@code ColorDelta.CIE_1994_GRAPHIC_ARTS_TYPE, ColorDelta.CIE_1994_TEXTILES_TYPE}
     */
    public static double delta1994(
            int kind,
            double L1,double a1,double b1,
            double L2, double a2, double b2) {
        final double C2 = sqrt(pow(a2, 2) + pow(b2, 2));
        final double ΔL = L2 - L1;
        final double ΔC = C2 - sqrt(pow(a1, 2) + pow(b1, 2));
        final double Δa = a2 - a1;
        final double Δb = b2 - b1;
        // ΔH² is the part of the squared a/b distance not explained by the chroma change; abs
        // keeps rounding from producing a negative root argument. Example: a1 = b1 = 0, a2 = 3, b2
        // = 4 gives ΔC = 5 and ΔH = 0.
        final double ΔH = sqrt(Math.abs(pow(Δa, 2) + pow(Δb, 2) - pow(ΔC, 2)));
        double K1, K2, kL;
        if (kind == CIE_1994_TEXTILES_TYPE) {
            K1 = 0.048;
            K2 = 0.014;
            kL = 2.0;
        } else if (kind == CIE_1994_GRAPHIC_ARTS_TYPE) {
            K1 = 0.045;
            K2 = 0.015;
            kL = 1.0;
        } else {
            K1= K2 = 0;
            kL = 1.0;
        }
        final double kC = 1.0;
        final double kH = 1.0;

        final double SL = 1.0;
        // Weights scale with the second color's chroma only; continuing the example with graphic
        // arts, SC = 1 + 0.045 * 5 = 1.225 and the score is 5 / 1.225 ≈ 4.08.
        final double SC = 1.0 + K1 * C2;
        final double SH = 1.0 + K2 * C2;
        final double ΔE1994 =
            sqrt(
                + pow(ΔL/(kL * SL), 2)
                + pow(ΔC/(kC * SC), 2)
                + pow(ΔH/(kH * SH), 2)
            );
        return ΔE1994;
    }
    /**
     * ΔE*94 formula. One of:
     * <ul>
     *     <li>{@code ColorDelta.CIE_1994_GRAPHIC_ARTS_TYPE}</li>
     *     <li>{@code ColorDelta.CIE_1994_TEXTILES_TYPE}</li>
     * </ul>
     * @param kind one of {@code ColorDelta.CIE_1994_GRAPHIC_ARTS_TYPE, ColorDelta.CIE_1994_TEXTILES_TYPE}
     */
    public static double delta1994(
            int kind,
            LabColor source,
            LabColor target) {
        if (source.getIlluminant() != target.getIlluminant()) {
            target = target.toLab(source.getIlluminant());
        }
        return delta1994(kind, target.getL(),
                target.getA(), target.getB(), source.getL(), source.getA(), source.getB());
    }

    /**
     * ΔE2000
     */
    public static double delta2000(
            LabColor source,
            LabColor target) {
        if (target.getIlluminant() != source.getIlluminant()) {
            target = target.toLab(source.getIlluminant());
        }
        return delta2000(
                source.getL(),
                source.getA(),
                source.getB(),
                target.getL(),
                target.getA(),
                target.getB());
    }

    public static double delta2000(
            double L1, double a1, double b1,
            double L2, double a2, double b2) {
        final double LBar = (L1 + L2) / 2.0;
        final double C1 = sqrt(pow(a1, 2) + pow(b1, 2));
        final double C2 = sqrt(pow(a2, 2) + pow(b2, 2));
        final double CBar = (C1 + C2) / 2.0;
        // g boosts the a axis for low-chroma pairs: at CBar = 0 it is 0.5, scaling a by 1.5, and
        // it falls toward 0 as CBar grows well past 25.
        final double g = 0.5
                * (1.0 - sqrt(pow(CBar, 7) / (pow(CBar, 7) + pow(25, 7))));
        final double ap1 = (1.0 + g) * a1;
        final double ap2 = (1.0 + g) * a2;
        final double Cp1 = sqrt(pow(ap1, 2) + pow(b1, 2));
        final double Cp2 = sqrt(pow(ap2, 2) + pow(b2, 2));
        final double CpBar = (Cp1 + Cp2) / 2.0;
        // Hue angles are normalized into 0 to 360 degrees so the averaging and difference rules
        // below can compare them.
        double hp1 = Math.toDegrees(Math.atan2(b1, ap1));
        if (hp1 < 0.0)
            hp1 = hp1 + 360.0;
        double hp2 = Math.toDegrees(Math.atan2(b2, ap2));
        if (hp2 < 0.0)
            hp2 = hp2 + 360.0;
        // Averages across the 0/360 wrap when the hues are more than 180 degrees apart: hp1 = 350
        // and hp2 = 10 give (350 + 10 + 360) / 2 = 360 rather than 180.
        double hpBar = (Math.abs(hp1 - hp2) > 180.0) ? (hp1 + hp2 + 360.0) / 2.0 : (hp1 + hp2) / 2.0;
        final double t = 1.0 - 0.17 * Math.cos(Math.toRadians(hpBar - 30.0))
                + 0.24 * Math.cos(Math.toRadians(2.0 * hpBar)) + 0.32
                * Math.cos(Math.toRadians(3.0 * hpBar + 6.0)) - 0.20
                * Math.cos(Math.toRadians(4.0 * hpBar - 63.0));
        // Takes the short way around the circle: hp1 = 350 and hp2 = 10 give 10 - 350 = -340, and
        // since hp2 <= hp1, adding 360 yields 20.
        double dhp = hp2 - hp1;
        if (Math.abs(dhp) > 180.0) {
            if (hp2 <= hp1) {
                dhp = dhp + 360.0;
            } else {
                dhp = dhp - 360.0;
            }
        }
        final double dLp = L2 - L1;
        final double dCp = Cp2 - Cp1;
        final double dHp = 2.0 * sqrt(Cp1 * Cp2) * Math.sin(Math.toRadians(dhp) / 2.0);
        final double SL = 1.0 + ((0.015 * pow(LBar - 50.0, 2.0)) / sqrt(20.0 + pow(LBar - 50.0, 2.0)));
        final double SC = 1.0 + 0.045 * CpBar;
        final double SH = 1.0 + 0.015 * CpBar * t;
        final double dTheta = 30.0 * Math.exp(-(pow((hpBar - 275.0) / 25.0, 2.0)));
        // RT couples the chroma and hue differences; dTheta peaks at 30 degrees when hpBar = 275
        // and fades away from it.
        final double RC = 2.0 * sqrt(Math.pow(CpBar, 7.0) / (Math.pow(CpBar, 7.0) + Math.pow(25.0, 7.0)));
        final double RT = -RC * Math.sin(Math.toRadians(2.0 * dTheta));
        final double kL = 1.0;
        final double kC = 1.0;
        final double kH = 1.0;
        return sqrt(
                pow(dLp / (SL * kL), 2.0) + pow(dCp / (SC * kC), 2.0)
                + pow(dHp / (SH * kH), 2.0) + 1.0 * RT * (dCp / (SC * kC)) * (dHp / (SH * kH)));
    }

    /**
     * ΔE*CMC formula
     */
    public static double deltaCMC(
            double l,
            double c,
            LabColor source,
            LabColor target) {
        if (source.getIlluminant() != target.getIlluminant()) {
            target = target.toLab(source.getIlluminant());
        }
        return deltaCMC(
                l, c, 
                source.getL(),
                source.getA(),
                source.getB(),
                target.getL(),
                target.getA(),
                target.getB());
    }


    public static double deltaCMC(
            double l,
            double c,
            double L1, double a1, double b1,
            double L2,  double a2, double b2) {
        double C1 = sqrt(pow(a1, 2) + pow(b1, 2));
        final double C2 = sqrt(pow(a2, 2) + pow(b2, 2));
        final double dL = L1 - L2;
        final double dC = C1 - C2;
        // dH^2 = (a1 - a2)^2 + (b1 - b2)^2 - dC^2; abs keeps rounding from making it negative.
        double dH = sqrt(Math.abs(pow(a1 - a2, 2) + pow(b1 - b2, 2)
                - pow(dC, 2)));
        double h1 = Math.toDegrees(Math.atan2(b1, a1));
        if (h1 < 0)
            h1 += 360.0;
        else if (h1 >= 360.0)
            h1 -= 360.0;
        // Weights come from the first color only, so swapping source and target can change the
        // score; below L1 = 16 the lightness weight is fixed at 0.511.
        final double SL = (L1 < 16) ? 0.511 : ((0.040975 * L1) / (1 + 0.01765 * L1));
        final double SC = ((0.0638 * C1) / (1.0 + 0.0131 * C1)) + 0.638;
        final double F = sqrt(pow(C1, 4) / (pow(C1, 4.0) + 1900.0));
        // if (h1 – 164° < 0) then
        // T = 0.36 + abs(0.4 * cos((35 + h1)°))
        // else if (h1 – 164° > 0) && (h1 – 345° < 0) then
        // T = 0.56 + abs(0.2 * cos((168 + h1)°))
        // else if (h1 – 345° > 0) then
        // T = 0.36 + abs(0.4 * cos((35 + h1)°))
        // endif
        double T;
         // Hues from 164 to 345 degrees inclusive use the 168-degree term; all others use the
         // 35-degree term.
         if ((h1 >= 164) && (h1 <= 345))
            T = 0.56 + Math.abs(0.2 * Math.cos(Math.toRadians(168 + h1)));
        else
            T = 0.36 + Math.abs(0.4 * Math.cos(Math.toRadians(35 + h1)));
        final double SH = (F * T + 1 - F) * SC;
        // l and c divide the lightness and chroma terms, so larger values tolerate more
        // difference; zero for either gives Infinity or NaN.
        final double ΔE = sqrt(
                 + pow((dL / (l * SL)), 2)
                 + pow((dC / (c * SC)), 2)
                 + pow((dH / SH), 2));
        return ΔE;
    }
    /**
     * Returns signed source-minus-target differences in L, a and b without converting illuminants,
     * unlike the formulas above.
     */
    public double[] elementCompare(LabColor source, LabColor target) {
        //L1 - L2, a1 - a2, b1 - b2
        return new double[]{source.getL() - target.getL(), source.getA() - target.getA(),
                source.getB() - target.getB()};
    }
    /**
     * Types of color calculations available
     */
    public enum Types {
        DeltaE2000,
        DeltaCMC_2_1,
        DeltaCMC_1_1,
        DeltaE_1976,
        DeltaE_1994_Textiles,
        Delta_1994_GraphicArts
    }
}
