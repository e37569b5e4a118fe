/*
 * Checks the colour model's conversions and difference formulas against fixed values. Lab is
 * round-tripped through XYZ, LCH and LUV, then adapted between illuminants, turned into xyY, hex
 * and RGB, averaged and compared by every delta type, and illuminant and observer names are
 * parsed. Every Lab comparison goes through assertLab, which SpectralAndScanTest also imports.
 */
package com.welnemex.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.util.Arrays;

/**
 * Colour conversions and colour differences.
 */
public class ColorModelTest {

    @Test
    public void labRoundTripsThroughXyzLchAndLuvUnderEveryIlluminantAndObserver() {
        // Covers every illuminant and observer pair; the LCH path is held to 1e-9, while paths
        // through XYZ are held to 1e-6.
        for (Illuminants illuminant : Illuminants.values()) {
            for (Observer observer : Observer.values()) {
                Lab lab = new Lab(52.3, 18.4, -27.9, illuminant, observer);
                LabColor fromXyz = lab.toXYZ().toLab();
                assertLab(lab, fromXyz, 1e-6);
                assertLab(lab, lab.toLCH().toLAB(), 1e-9);
                assertLab(lab, lab.toXYZ().toLUV().toXYZ().toLab(), 1e-6);
                assertSame(illuminant, fromXyz.getIlluminant());
                assertSame(observer, fromXyz.getObserverAngle());
            }
        }
    }

    @Test
    public void lchHueIsInDegrees() {
        // a = 0 and b = −20 lie on the negative b axis, so the hue of −90 degrees is reported as
        // 270, and the chroma is sqrt(0² + 20²) = 20.
        LCH lch = new Lab(50, 0, -20, Illuminants.D50).toLCH();
        assertEquals(270, lch.getHue(), 1e-9);
        assertEquals(20, lch.getChroma(), 1e-9);
    }

    @Test
    public void whiteAdaptsBetweenIlluminantsAndBack() {
        Lab white = new Lab(100, 0, 0, Illuminants.D50);
        // White adapted to D65 must stay at L 100, a 0, b 0 under D65, and adapting it back
        // restores the D50 value within 1e-3.
        LabColor d65 = white.toLab(Illuminants.D65);
        assertLab(new Lab(100, 0, 0, Illuminants.D65), d65, 1e-3);
        assertLab(white, d65.toLab(Illuminants.D50), 1e-3);
        Lab colour = new Lab(40, 30, 20, Illuminants.D50);
        assertLab(colour, colour.toLab(Illuminants.A).toLab(Illuminants.D50), 1e-3);
    }

    @Test
    public void chromaticityOfWhiteIsItsWhitePoint() {
        // The sum is 95.047 + 100 + 108.883 = 303.93, so x = 95.047 / 303.93 ≈ 0.3127 and y = 100
        // / 303.93 ≈ 0.3290, and Y passes through unchanged.
        double[] xyY = new XYZ(95.047, 100, 108.883, Illuminants.D65).toXyY();
        assertEquals(0.3127, xyY[0], 1e-4);
        assertEquals(0.3290, xyY[1], 1e-4);
        assertEquals(100, xyY[2], 1e-9);
    }

    @Test
    public void greyGoesToAGreyHexAndBack() {
        Lab grey = new Lab(50, 0, 0, Illuminants.D50);
        // A neutral Lab must give #RRGGBB with three equal channel pairs.
        String hex = grey.toHex();
        assertEquals(7, hex.length());
        assertEquals(hex.substring(1, 3), hex.substring(3, 5));
        assertEquals(hex.substring(1, 3), hex.substring(5, 7));
        // The round trip through the raw RGB channels is held only to a loose 0.5.
        RGB rgb = grey.toRGB(RGB.ColorSpace.sRGB);
        assertLab(grey, new RGB(rgb.getRawRed(), rgb.getRawGreen(), rgb.getRawBlue(), Illuminants.D50,
                Observer.TWO_DEGREE, RGB.ColorSpace.sRGB).toLAB(), 0.5);
    }

    @Test
    public void averageConvertsEntriesToThisIlluminant() {
        Lab a = new Lab(40, 10, -10, Illuminants.D50);
        Lab b = new Lab(60, 30, 10, Illuminants.D50);
        // The mean of (40, 10, −10) and (60, 30, 10) is (50, 20, 0) for both the single and the
        // list overloads.
        assertLab(new Lab(50, 20, 0, Illuminants.D50), a.average(b), 1e-9);
        assertLab(new Lab(50, 20, 0, Illuminants.D50), a.average(Arrays.asList(b)), 1e-9);
        // An entry under D65 is adapted back to D50 before averaging, so the result stays near
        // (50, 20, 0).
        Lab other = (Lab) b.toLab(Illuminants.D65);
        assertLab(new Lab(50, 20, 0, Illuminants.D50), a.average(other), 1e-3);
    }

    @Test
    public void namesReadBackInAnyCaseAndUnknownNamesAreRefused() {
        for (Illuminants illuminant : Illuminants.values()) {
            // Names are looked up in any case, so the lowercase toString output maps back to the
            // same constant.
            assertSame(illuminant, Illuminants.fromString(illuminant.toString().toLowerCase()));
        }
        assertSame(Observer.TEN_DEGREE, Observer.fromString("ten_degree"));
        assertThrows(IllegalArgumentException.class, () -> Illuminants.fromString("D75"));
        assertThrows(IllegalArgumentException.class, () -> Observer.fromString("FIVE_DEGREE"));
    }

    @Test
    public void everyDeltaTypeMatchesItsReferenceValue() {
        Lab reference = new Lab(60.2574, -34.0099, 36.2677, Illuminants.D50);
        Lab sample = new Lab(60.4626, -34.1751, 39.4387, Illuminants.D50);
        assertEquals(1.2644, reference.compare(ColorDelta.Types.DeltaE2000, sample), 1e-4);
        // DeltaE 1976 is the plain Euclidean distance: the differences 0.2052, −0.1652 and 3.171
        // give sqrt(0.0421 + 0.0273 + 10.0552) ≈ 3.1819.
        assertEquals(3.1819, reference.compare(ColorDelta.Types.DeltaE_1976, sample), 1e-4);
        assertEquals(1.3897, reference.compare(ColorDelta.Types.DeltaE_1994_Textiles, sample), 1e-4);
        assertEquals(1.3910, reference.compare(ColorDelta.Types.Delta_1994_GraphicArts, sample), 1e-4);
        assertEquals(1.4282, reference.compare(ColorDelta.Types.DeltaCMC_1_1, sample), 1e-4);
        assertEquals(1.4205, reference.compare(ColorDelta.Types.DeltaCMC_2_1, sample), 1e-4);
        // Sharma's first and seventh reference pairs
        assertEquals(2.0425, ColorDelta.delta2000(50, 2.6772, -79.7751, 50, 0, -82.7485), 1e-4);
        // The arguments are the L, a and b of the first colour followed by those of the second.
        assertEquals(2.3669, ColorDelta.delta2000(50, 0, 0, 50, -1, 2), 1e-4);
    }

    @Test
    public void cmcOfColoursOfOneHueIsANumber() {
        // Both colours have the same L and the same 45-degree hue, with the chroma doubled. The
        // lightness weight therefore plays no part, and both CMC variants agree at 10.107.
        Lab reference = new Lab(60, 10, 10, Illuminants.D50, Observer.TWO_DEGREE);
        Lab sample = new Lab(60, 20, 20, Illuminants.D50, Observer.TWO_DEGREE);
        assertEquals(10.10702, reference.compare(ColorDelta.Types.DeltaCMC_1_1, sample), 1e-4);
        assertEquals(10.10702, reference.compare(ColorDelta.Types.DeltaCMC_2_1, sample), 1e-4);
        // Here L differs by 5, so the 2:1 variant, which divides the lightness term by twice the
        // weight, gives the smaller 4.002.
        Lab lighter = new Lab(55, 24, 36, Illuminants.D50, Observer.TWO_DEGREE);
        Lab darker = new Lab(50, 20, 30, Illuminants.D50, Observer.TWO_DEGREE);
        assertEquals(5.64334, darker.compare(ColorDelta.Types.DeltaCMC_1_1, lighter), 1e-4);
        assertEquals(4.00211, darker.compare(ColorDelta.Types.DeltaCMC_2_1, lighter), 1e-4);
    }

    @Test
    public void rgbUnderIlluminantEIsAdaptedToItsWhite() {
        // Under illuminant E, grey at L 50 gives #777777, and decoding 0x777777 gives equal X, Y
        // and Z of about 18.45.
        assertEquals("#777777", new Lab(50, 0, 0, Illuminants.E, Observer.TWO_DEGREE).toHex());
        assertEquals("#CD6252", new Lab(55, 40, 30, Illuminants.E, Observer.TWO_DEGREE).toHex());
        XYZ xyz = new RGB(0x777777, Illuminants.E, Observer.TWO_DEGREE).toXYZ();
        assertEquals(18.45, xyz.getX(), 0.01);
        assertEquals(18.45, xyz.getY(), 0.01);
        assertEquals(18.45, xyz.getZ(), 0.01);
    }

    @Test
    public void differencesAreMeasuredUnderTheSourceIlluminant() {
        // Comparing with the same colour adapted to D65 gives 0, so the second colour is brought
        // back under the source's illuminant before the difference is taken.
        Lab source = new Lab(50, 10, 10, Illuminants.D50);
        LabColor same = source.toLab(Illuminants.D65);
        assertEquals(0, source.compare(ColorDelta.Types.DeltaE2000, same), 1e-3);
        assertEquals(0, source.compare(ColorDelta.Types.DeltaE_1976, same), 1e-3);
    }

    /**
     * Compares L, a and b within delta and requires the same illuminant object, but does not check
     * the observer.
     */
    static void assertLab(LabColor expected, LabColor actual, double delta) {
        assertEquals("L", expected.getL(), actual.getL(), delta);
        assertEquals("a", expected.getA(), actual.getA(), delta);
        assertEquals("b", expected.getB(), actual.getB(), delta);
        assertSame(expected.getIlluminant(), actual.getIlluminant());
    }
}
