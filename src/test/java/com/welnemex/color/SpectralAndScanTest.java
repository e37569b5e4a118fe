/*
 * Tests spectral curves and the parsing of scan records. Curves are checked for conversion to Lab,
 * their allowed wavelength span, averaging and their map form. Scan JSON is parsed with
 * ColorScan.create, which returns a tristimulus or a spectral scan type depending on the record.
 * Each kind is written back through toMap and reparsed to check that nothing is lost. Batched Lab
 * entries are read from both maps and JSON.
 */
package com.welnemex.color;

import static com.welnemex.color.ColorModelTest.assertLab;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welnemex.bluetooth.ColorInstrument;
import com.welnemex.bluetooth.ColorInstrumentColorScan;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Spectral curves and scan records.
 */
public class SpectralAndScanTest {

    private static double[] flat(int count, double value) {
        double[] data = new double[count];
        Arrays.fill(data, value);
        return data;
    }

    @Test
    public void flatHalfReflectanceIsANeutralGreyUnderEachIlluminantAndObserver() {
        // 31 points from 400 nm at a 10 nm step end at 700. A flat 0.5 reflectance gives L = 116 ×
        // 0.5^(1/3) − 16 ≈ 76.07 under each illuminant and observer.
        SpectralCurve curve = new SpectralCurve("b", flat(31, 0.5), 400, 10);
        for (Illuminants illuminant : new Illuminants[]{Illuminants.D65, Illuminants.D50, Illuminants.A, Illuminants.F2,
                Illuminants.F11}) {
            for (Observer observer : Observer.values()) {
                LabColor lab = curve.toLab(illuminant, observer);
                assertEquals(illuminant + " " + observer, 76.07, lab.getL(), 0.01);
                assertEquals(illuminant + " " + observer, 0, lab.getA(), 1.0);
                assertEquals(illuminant + " " + observer, 0, lab.getB(), 1.0);
                assertSame(observer, lab.getObserverAngle());
            }
        }
    }

    @Test
    public void wavelengthRangeIs340To830() {
        // 50 points from 340 at a step of 10 end at 340 + 49 × 10 = 830; a start at 330, or one
        // point more, is refused.
        SpectralCurve full = new SpectralCurve("b", flat(50, 0.2), 340, 10);
        assertEquals(830, full.getWavelengthEnd());
        assertThrows(IllegalArgumentException.class, () -> new SpectralCurve("b", flat(31, 0.2), 330, 10));
        assertThrows(IllegalArgumentException.class, () -> new SpectralCurve("b", flat(51, 0.2), 340, 10));
    }

    @Test
    public void averageAndMap() {
        SpectralCurve a = new SpectralCurve("b", flat(31, 0.2), 400, 10);
        SpectralCurve b = new SpectralCurve("b", flat(31, 0.6), 400, 10);
        // The mean is taken point by point, so (0.2 + 0.6) / 2 = 0.4; an empty list gives null
        // rather than throwing.
        SpectralCurve mean = SpectralCurve.average(Arrays.asList(a, b));
        assertArrayEquals(flat(31, 0.4), mean.getRawData(), 1e-12);
        Map<String, Object> map = mean.toMap();
        assertEquals(400, map.get("start"));
        assertEquals(10, map.get("step"));
        assertNull(SpectralCurve.average(Arrays.asList()));
    }

    /**
     * A tristimulus record holding adjusted Labs for both observers and batched Labs in two forms,
     * one with an explicit illuminant and one with d50 keys. It also holds raw channel values and
     * a gloss block.
     */
    private static final String TRISTIMULUS_SCAN = "{\"batch\":\"chroma_d50\",\"serial\":\"0A0B0C0D0E0F\","
            + "\"model\":\"4.0\",\"battery\":3.9,\"raw_color\":[512,530,498],"
            + "\"adjusted_lab\":{\"L\":50,\"a\":10,\"b\":-5,\"illuminant\":\"D50\",\"observer\":\"TWO_DEGREE\"},"
            + "\"adjusted_lab_10_degree\":{\"L\":51,\"a\":11,\"b\":-6,\"illuminant\":\"D50\",\"observer\":\"TEN_DEGREE\"},"
            + "\"batched_labs\":[{\"batch\":\"paint_m1\",\"L\":40,\"a\":1,\"b\":2,\"illuminant\":\"D65\",\"observer\":\"TWO_DEGREE\"},"
            + "{\"batch\":\"paint_m2\",\"d50L\":45,\"d50a\":3,\"d50b\":4}],"
            + "\"gloss\":{\"sense_values\":[0.1,0.2],\"gloss_coefficients\":[2,1],\"gloss\":12.5}}";

    @Test
    public void tristimulusScanReadsAndRoundTripsThroughItsMap() {
        ColorScan scan = ColorScan.create(TRISTIMULUS_SCAN);
        assertTrue(scan instanceof ColorScanImpl);
        // The ten-degree value comes straight from adjusted_lab_10_degree.
        assertLab(new Lab(51, 11, -6, Illuminants.D50), scan.getAdjustedLabColor(Illuminants.D50, Observer.TEN_DEGREE), 1e-9);
        // For D65, the two-degree D50 Lab is adapted, matching Lab.toLab(D65).
        assertLab(new Lab(50, 10, -5, Illuminants.D50).toLab(Illuminants.D65),
                scan.getAdjustedLabColor(Illuminants.D65, Observer.TWO_DEGREE), 1e-9);
        // Only paint_m1 is stored under D65; paint_m2 carries only d50 keys and is left out of the
        // D65 list.
        List<BatchedLabColor> d65 = scan.getBatchedLabColors(Illuminants.D65, Observer.TWO_DEGREE);
        assertEquals(1, d65.size());
        assertEquals("paint_m1", d65.get(0).getBatch());
        assertEquals(12.5, scan.getGloss().getGloss(), 1e-9);
        assertSame(ColorInstrument.MeasurementModes.m2,
                com.welnemex.bluetooth.ColorScanUtility.extractMeasurementMode("4.0", "paint_m2"));

        // Serialising toMap and reparsing keeps the same keys, both batched entries, the adjusted
        // Lab and the raw colour.
        ColorScan again = ColorScan.create(new Gson().toJson(scan.toMap()));
        assertEquals(scan.toMap().keySet(), again.toMap().keySet());
        assertEquals(2, again.getBatchedColors().size());
        assertLab(scan.getAdjustedLabColor(Illuminants.D50, Observer.TWO_DEGREE),
                again.getAdjustedLabColor(Illuminants.D50, Observer.TWO_DEGREE), 1e-9);
        assertArrayEquals(scan.getRawColor(), again.getRawColor(), 1e-9);
    }

    @Test
    public void batchedLabsReadFromMapsAndJson() {
        Map<String, Object> data = new HashMap<>();
        // An integer batch is read back as the string "7", and the nested lab map carries its own
        // illuminant and observer.
        data.put("batch", 7);
        data.put("lab", new Lab(30, 5, 6, Illuminants.D65, Observer.TEN_DEGREE).toMap());
        BatchedLabColor blc = BatchedLabColor.create(data);
        assertEquals("7", blc.getBatch());
        assertLab(new Lab(30, 5, 6, Illuminants.D65), blc.getLabColor(), 1e-9);
        assertSame(Observer.TEN_DEGREE, blc.getObserverAngle());

        // The d50 keys give a D50 Lab although the JSON names illuminant A, and toLab for D50 with
        // the ten-degree observer returns null.
        JsonObject json = new Gson().fromJson("{\"d50L\":20,\"d50a\":1,\"d50b\":2,\"illuminant\":\"A\"}", JsonObject.class);
        BLC fromJson = new BLC("x", json);
        assertLab(new Lab(20, 1, 2, Illuminants.D50), fromJson.getLabColor(), 1e-9);
        assertNull(fromJson.toLab(Illuminants.D50, Observer.TEN_DEGREE));
    }

    @Test
    public void spectralScanReadsItsCurveAndRoundTrips() {
        // The curve's own map supplies the data, with batch, serial and measurement_mode added.
        // ColorScan.create then yields a spectral scan whose D65 ten-degree L is the 76.07 of a
        // flat 0.5 curve.
        Map<String, Object> map = new SpectralCurve("spectro_m2", flat(31, 0.5), 400, 10).toMap();
        map.put("batch", "spectro_m2");
        map.put("serial", "0A0B0C0D0E0F");
        map.put("measurement_mode", "m2");
        ColorScan scan = ColorScan.create(new Gson().toJson(map));
        assertTrue(scan instanceof ColorInstrumentColorScan);
        assertEquals(76.07, scan.getAdjustedLabColor(Illuminants.D65, Observer.TEN_DEGREE).getL(), 0.01);
        assertSame(ColorInstrument.MeasurementModes.m2, scan.getMeasurementMode());
        ColorScan again = ColorScan.create(new Gson().toJson(scan.toMap()));
        assertArrayEquals(scan.getSpectralCurve().getRawData(), again.getSpectralCurve().getRawData(), 1e-12);
        assertEquals(400, again.getSpectralCurve().getWavelengthStart());
    }

    @Test
    public void scanJsonWithoutARequiredKeyIsRefused() {
        JsonObject json = new Gson().fromJson(TRISTIMULUS_SCAN, JsonObject.class);
        // Without adjusted_lab the tristimulus record is refused, and bare curve data with no
        // batch or serial is refused too.
        json.remove("adjusted_lab");
        assertThrows(RuntimeException.class, () -> ColorScan.create(json.toString()));
        assertThrows(RuntimeException.class, () -> ColorScan.create("{\"curve\":[0.5,0.5],\"start\":400,\"step\":10}"));
    }
}
