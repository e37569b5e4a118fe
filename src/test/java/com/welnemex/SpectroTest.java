package com.welnemex;

import static com.welnemex.BluetoothTest.discover;
import static com.welnemex.BluetoothTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnemex.bluetooth.AbstractColorInstrument;
import com.welnemex.bluetooth.ChromaModuleInfo;
import com.welnemex.bluetooth.ColorInstrument;
import com.welnemex.bluetooth.ColorInstrumentColorScan;
import com.welnemex.bluetooth.ColorScanUtility;
import com.welnemex.bluetooth.DeviceConnectionListener;
import com.welnemex.bluetooth.SpectroPrintColorInstrument;
import com.welnemex.color.ColorScan;
import com.welnemex.color.GlossMeasurement;
import com.welnemex.error.VariableException;
import com.welnemex.standin.InstrumentStandIn;
import com.welnemex.therma.controllers.BlueGeckoController;
import com.welnemex.therma.events.bluetooth.SpectralScanEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * The spectro-print instrument and gloss.
 */
@RunWith(RobolectricTestRunner.class)
public class SpectroTest extends InstrumentHost {
    /**
     * Set by the connection listener once the instrument reports ready; the test polls it for
     * non-null before using it.
     */
    private AbstractColorInstrument ready;

    /**
     * Builds an arithmetic series of count floats starting at first; for example values(4, 0.3f,
     * 0.01f) gives 0.30, 0.31, 0.32, 0.33.
     */
    private static float[] values(int count, float first, float step) {
        float[] values = new float[count];
        for (int i = 0; i < count; i++) {
            values[i] = first + step * i;
        }
        return values;
    }

    @Test
    public void spectroInstrumentCalibratesAndScans() throws Exception {
        InstrumentStandIn instrument = new InstrumentStandIn("00:11:22:33:44:55", InstrumentStandIn.SPECTRO_PRINT, -40, true);
        instrument.advertise();
        discover(manager, errors);
        manager.connect(instrument.getDevice(), new DeviceConnectionListener() {
            @Override
            public void onStateChange(int prevState, int state, Object data) {
            }

            @Override
            public void onDeviceReady(ColorInstrument instrument) {
                ready = (AbstractColorInstrument) instrument;
            }
        }, errors::add);
        // Connection completes asynchronously; waitFor blocks until the listener has stored the
        // ready instrument.
        waitFor(() -> ready != null);
        assertEquals(5000, ready.getScanCounts().getLifetimeScanCount());
        assertTrue(ready.isCalibrated());

        // 32 white-tile readings run from 0.65 to 0.898 in steps of 0.008, and four extra values
        // from 0.30 to 0.33 go in as the second sample argument.
        float[] white = values(32, 0.65f, 0.008f);
        instrument.setSpectralSample(white, values(4, 0.3f, 0.01f));
        ready.requestColorScan(capture, errors::add);
        waitFor(() -> capture.scan != null);
        // A single scan is enough to make the instrument report uncalibrated, as the assertion
        // message records.
        assertFalse("1001 scans since calibration", ready.isCalibrated());

        List<ColorInstrument> calibrated = new ArrayList<>();
        ready.calibrate(calibrated::add, errors::add);
        waitFor(() -> !calibrated.isEmpty());
        assertTrue(ready.isCalibrated());
        // The count is now four above the starting 5000, after one scan and one calibration.
        assertEquals(5004, ready.getScanCounts().getLifetimeScanCount());
        // ByteBuffer.wrap reads big-endian, and each written 16-bit value is (reading − 0.2) ×
        // 65535. The loop inverts that, so 0.65 must have been written near 29491.
        ByteBuffer written = ByteBuffer.wrap(instrument.written(BlueGeckoController.CALIBRATION_SENSE_UUID));
        for (float value : white) {
            assertEquals(value, written.getChar() / 65535f + 0.2f, 1e-4);
        }

        // Halving every white reading simulates a sample that reflects half as much as the
        // calibration tile.
        float[] sample = white.clone();
        for (int i = 0; i < sample.length; i++) {
            sample[i] *= 0.5f;
        }
        instrument.setSpectralSample(sample, values(4, 0.3f, 0.01f));
        capture.scan = null;
        ready.requestColorScan(ColorInstrument.MeasurementModes.m2, capture, errors::add);
        waitFor(() -> capture.scan != null);
        assertTrue(capture.scan instanceof ColorInstrumentColorScan);
        assertSame(ColorInstrument.MeasurementModes.m2, capture.scan.getMeasurementMode());
        // Half the white tile reads as half of the module's 90 % white, at every wavelength.
        double[] flat = new double[31];
        // The curve holds 31 points, one fewer than the 32 white readings sent.
        java.util.Arrays.fill(flat, 0.45);
        assertArrayEquals(flat, capture.scan.getSpectralCurve().getRawData(), 1e-3);
        assertEquals(400, capture.scan.getSpectralCurve().getWavelengthStart());

        // Asking for m1 after an m2 scan fails with INCOMPATIBLE_MODE, and the scan-request
        // characteristic still holds the single byte 1.
        ready.requestColorScan(ColorInstrument.MeasurementModes.m1, capture, errors::add);
        waitFor(() -> !errors.isEmpty());
        assertSame(VariableException.INCOMPATIBLE_MODE, errors.remove(0));
        assertArrayEquals(new byte[]{1}, instrument.written(BlueGeckoController.SCAN_REQUEST_UUID));

        // With no sample set, the pending request is ended by the error characteristic's
        // notification, and the listener receives code 9016.
        instrument.setSpectralSample(null, null);
        ready.requestColorScan(capture, errors::add);
        instrument.notify(BlueGeckoController.ERROR_CODE_UUID, new byte[]{1});
        waitFor(() -> !errors.isEmpty());
        assertEquals(9016, errors.remove(0).getCode());
        // A scan that arrives when no request waits for it reaches no listener.
        ((SpectroPrintColorInstrument) ready).onEvent(new SpectralScanEvent(instrument.getDevice(), new byte[64], 0f));
        idle();

        ready.requestColorScan(capture, errors::add);
        // Dropping the link while a scan is pending reports 9900 to the error callback.
        instrument.dropLink();
        waitFor(() -> !errors.isEmpty());
        // The removes above emptied errors, so index 0 is the link-loss error.
        assertEquals(9900, errors.get(0).getCode());
    }

    /**
     * Parses the resource anew on every call, so each edit in the gloss test acts on its own copy.
     */
    private static JsonObject moduleJson() {
        return new Gson().fromJson(new InputStreamReader(SpectroTest.class.getResourceAsStream(
                "/standin/devices/554433221100.json")), JsonObject.class);
    }

    /**
     * Returns the first entry in spectroInfo.outputSpaces whose batch matches, or null when none
     * does; callers edit the returned object, which changes the module in place.
     */
    private static JsonObject space(JsonObject module, String batch) {
        for (var space : module.getAsJsonObject("spectroInfo").getAsJsonArray("outputSpaces")) {
            if (space.getAsJsonObject().get("batch").getAsString().equals(batch)) {
                return space.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Builds a synthetic spectral scan event from the module's field-calibration sense values and
     * runs GlossMeasurement.create on it. The values are halved and packed little-endian as 16-bit
     * fractions of 65535 into 64 bytes. With ambient set, four more values from 0.20 to 0.23
     * follow, making 72 bytes. 0.6f is the event's third argument.
     */
    private static GlossMeasurement gloss(JsonObject module, boolean ambient) {
        float[] field = new Gson().fromJson(module, ChromaModuleInfo.class).copyFieldCalibrationSenseValues();
        ByteBuffer bytes = ByteBuffer.allocate(ambient ? 72 : 64).order(ByteOrder.LITTLE_ENDIAN);
        for (float value : field) {
            // For example, a field value of 0.8 is stored as round(0.4 × 65535) = 26214.
            bytes.putChar((char) Math.round(0.5f * value * 65535));
        }
        // Only the ambient flag decides whether the four trailing values exist; without them
        // create returns null in the test below.
        for (int i = 0; ambient && i < 4; i++) {
            bytes.putChar((char) Math.round((0.2f + 0.01f * i) * 65535));
        }
        SpectralScanEvent event = new SpectralScanEvent(new InstrumentStandIn("00:11:22:33:44:55",
                InstrumentStandIn.SPECTRO_PRINT, -40, true).getDevice(), bytes.array(), 0.6f);
        return GlossMeasurement.create(event, new Gson().fromJson(module, ChromaModuleInfo.class));
    }

    @Test
    public void glossThroughEachGlossOutputSpace() throws Exception {
        // Fetches the module info for this serial first and blocks on get() until it is done.
        ColorScanUtility.getChromaModuleInfo("554433221100").get();
        JsonObject module = moduleJson();
        // The unedited module gives about 39.14, while a scan without the trailing ambient values
        // gives no measurement.
        assertEquals(39.1431, gloss(module, true).getGloss(), 0.01);
        assertNull(gloss(module, false));

        // Setting the gloss space's priority to 3 changes the result to about 227.62.
        space(module, "gloss").addProperty("priority", 3);
        assertEquals(227.6177, gloss(module, true).getGloss(), 0.05);

        // Renaming the gloss_v2 batch to an unknown name leaves no measurement at all.
        space(module, "gloss_v2").addProperty("batch", "gloss_v9");
        assertNull(gloss(module, true));

        JsonObject noGloss = moduleJson();
        JsonArray spaces = noGloss.getAsJsonObject("spectroInfo").getAsJsonArray("outputSpaces");
        // Removing index 2 before index 1 keeps the second removal aimed at the original second
        // entry; with both gone there is no gloss.
        spaces.remove(2);
        spaces.remove(1);
        assertNull(gloss(noGloss, true));

        JsonObject broken = moduleJson();
        JsonArray fieldCalibration = broken.getAsJsonArray("fieldCalibration");
        // Zeroing field-calibration entries 32 to 35 and setting the gloss coefficients to [0, 1]
        // drives the reading to exactly −100.
        for (int i = 32; i < 36; i++) {
            fieldCalibration.set(i, new com.google.gson.JsonPrimitive(0));
        }
        JsonArray coefficients = new JsonArray();
        coefficients.add(0);
        coefficients.add(1);
        space(broken, "gloss").add("glossCoefficients", coefficients);
        assertEquals(-100, gloss(broken, true).getGloss(), 0);
    }
}
