/*
 * Connects to InstrumentStandIn devices through the ConnectionManager that InstrumentHost binds,
 * then calibrates, scans, recomputes readings and applies network and look-up table corrections.
 * Listener callbacks record each state change and the ready instrument, and tests wait on those
 * fields or on errors. discover and idle come from BluetoothTest and run discovery and drain the
 * main looper. JUnit creates a new instance for each test, so states, ready and errors start empty
 * every time.
 */
package com.welnemex;

import static com.welnemex.BluetoothTest.discover;
import static com.welnemex.BluetoothTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.welnemex.bluetooth.AbstractColorInstrument;
import com.welnemex.bluetooth.ChromaReading;
import com.welnemex.bluetooth.ColorInstrument;
import com.welnemex.bluetooth.ColorScanUtility;
import com.welnemex.bluetooth.DeviceConnectionListener;
import com.welnemex.bluetooth.NeuralNetworkData;
import com.welnemex.color.ColorScan;
import com.welnemex.color.Illuminants;
import com.welnemex.color.Lab;
import com.welnemex.color.LabColor;
import com.welnemex.color.Observer;
import com.welnemex.error.ServiceDiscoveryException;
import com.welnemex.error.VariableException;
import com.welnemex.standin.InstrumentStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Connection, the tristimulus instrument, recalculation and colour correction.
 */
@RunWith(RobolectricTestRunner.class)
public class InstrumentTest extends InstrumentHost {
    /**
     * The module BBAA99887766's white tile, and a sample of Lab 52, 18, -22 (D50).
     */
    static final int[] WHITE = {30200, 32210, 28190};
    /**
     * Also used with 200, 210 and 190 subtracted from its channels as the raw input of the look-up
     * table test.
     */
    static final int[] SAMPLE = {7846, 7570, 10791};

    /**
     * One entry per state change, written as "previous>new".
     */
    private final List<String> states = new ArrayList<>();
    /**
     * Set by onDeviceReady and null until then, so a null here after waiting means the connection
     * failed.
     */
    private ColorInstrument ready;

    private final DeviceConnectionListener connection = new DeviceConnectionListener() {
        @Override
        public void onStateChange(int prevState, int state, Object data) {
            states.add(prevState + ">" + state);
        }

        @Override
        public void onDeviceReady(ColorInstrument instrument) {
            ready = instrument;
        }
    };

    /**
     * The tests expect this address to report the serial BBAA99887766, which is its six bytes in
     * reverse order.
     */
    static InstrumentStandIn tristimulus() {
        InstrumentStandIn instrument = new InstrumentStandIn("66:77:88:99:AA:BB", InstrumentStandIn.TRISTIMULUS, -50, false);
        instrument.advertise();
        return instrument;
    }

    /**
     * Discovery must run before connect. The wait ends on whichever comes first, a ready
     * instrument or an error, so the result is null when the connection fails.
     */
    private AbstractColorInstrument connect(InstrumentStandIn instrument) throws Exception {
        discover(manager, errors);
        manager.connect(instrument.getDevice(), connection, errors::add);
        waitFor(() -> ready != null || !errors.isEmpty());
        return (AbstractColorInstrument) ready;
    }

    /**
     * A successful connection moves through states 1>3, 3>4, 4>5 and 5>6 in that order. When the
     * link drops, the manager forgets the peripheral.
     */
    @Test
    public void connectingGoesThroughEachStateToAReadyInstrument() throws Exception {
        InstrumentStandIn instrument = tristimulus();
        AbstractColorInstrument connected = connect(instrument);
        assertEquals(List.of("1>3", "3>4", "4>5", "5>6"), states);
        assertSame(connected, manager.getConnectedPeripheral());
        assertEquals("BBAA99887766", connected.getSerial());
        instrument.dropLink();
        idle();
        assertNull(manager.getConnectedPeripheral());
    }

    /**
     * A device that fails its connections ends with ServiceDiscoveryException and no instrument.
     * Connecting and then calling multiConnectStop before the looper runs stops at 1>3. A later
     * connect to the known device still makes it ready.
     */
    @Test
    public void failedCancelledAndAutomaticConnections() throws Exception {
        InstrumentStandIn instrument = tristimulus();
        instrument.failConnections();
        assertTrue(connect(instrument) == null && errors.get(0) instanceof ServiceDiscoveryException);

        InstrumentStandIn other = new InstrumentStandIn("66:77:88:99:AA:BC", InstrumentStandIn.TRISTIMULUS, -50, false);
        other.advertise();
        states.clear();
        discover(manager, errors);
        manager.connect(other.getDevice(), connection, errors::add);
        manager.multiConnectStop();
        idle();
        assertNull(ready);
        assertEquals(List.of("1>3"), states);

        manager.connect(other.getDevice(), connection, errors::add);
        InstrumentStandIn known = tristimulus();
        manager.connect(known.getDevice(), connection, errors::add);
        waitFor(() -> ready != null);
        assertEquals("BBAA99887766", ready.getSerial());
        // Counted since states was cleared: only one connection got past state 3 in that span.
        assertEquals(1, states.stream().filter("3>4"::equals).count());

        known.dropLink();
        idle();
        // A reconnect made directly on BluetoothLeService is still picked up by the manager as the
        // connected peripheral.
        manager.getBluetoothLEService().connectDevice(known.getDevice());
        waitFor(() -> manager.getConnectedPeripheral() != null);
        assertEquals("BBAA99887766", manager.getConnectedPeripheral().getSerial());
    }

    /**
     * A scan before calibration fails with 9008. Calibrating on the white tile calls the success
     * callback once, after which the sample reads as a ChromaReading.Radius. Recalculating from
     * the scan's raw values with the same model and batch reproduces its L to within 1e-9.
     */
    @Test
    public void tristimulusInstrumentCalibratesAndReadsASample() throws Exception {
        InstrumentStandIn instrument = tristimulus();
        AbstractColorInstrument tristimulus = connect(instrument);
        tristimulus.requestColorScan(capture, errors::add);
        idle();
        assertEquals(9008, errors.get(0).getCode());

        instrument.setTristimulusSample(WHITE[0], WHITE[1], WHITE[2]);
        List<ColorInstrument> calibrated = new ArrayList<>();
        tristimulus.calibrate(calibrated::add, errors::add);
        idle();
        assertTrue(tristimulus.isCalibrated());
        assertEquals(1, calibrated.size());

        instrument.setTristimulusSample(SAMPLE[0], SAMPLE[1], SAMPLE[2]);
        tristimulus.requestColorScan(capture, errors::add);
        idle();
        assertTrue(capture.scan instanceof ChromaReading.Radius);
        // The module's network adds 0.4 to L for 2° and takes 0.3 from it for 10°.
        assertLab(52.4, 18, -22, capture.scan.getAdjustedLabColor(Illuminants.D50, Observer.TWO_DEGREE));
        assertLab(51.7, 18, -22, capture.scan.getAdjustedLabColor(Illuminants.D50, Observer.TEN_DEGREE));
        Map<String, Object> map = capture.scan.toMap();
        assertEquals("4.0", map.get("model"));
        assertEquals("chroma_d50", map.get("batch"));
        assertEquals("BBAA99887766", map.get("serial"));
        assertTrue((Float) map.get("battery") > 3);

        List<ColorScan> recomputed = new ArrayList<>();
        ColorScan.calculate("4.0", "chroma_d50", capture.scan.getRawColor(), recomputed::add, errors::add);
        idle();
        assertEquals(capture.scan.getAdjustedLabColor().getL(), recomputed.get(0).getAdjustedLabColor().getL(), 1e-9);

        tristimulus.requestColorScan(ColorInstrument.MeasurementModes.m1, capture, errors::add);
        idle();
        // Mode m1 is refused with the shared INCOMPATIBLE_MODE instance, which is the last error
        // recorded.
        assertSame(VariableException.INCOMPATIBLE_MODE, errors.get(errors.size() - 1));
    }

    @Test
    public void lookUpTableCorrectsTheReadingOfItsModule() throws Exception {
        // Loads the module info for CCBBAA998877 and waits for it before the chroma_lut batch is
        // used.
        ColorScanUtility.getChromaModuleInfo("CCBBAA998877").get();
        List<ColorScan> recomputed = new ArrayList<>();
        double[] raw = {SAMPLE[0] - 200, SAMPLE[1] - 210, SAMPLE[2] - 190};
        ColorScan.calculate("4.0", "chroma_lut", raw, recomputed::add, errors::add);
        idle();
        // The table's entry at the sample moves it by -1, 0.5, -0.5.
        assertLab(51, 18.5, -22.5, recomputed.get(0).getAdjustedLabColor(Illuminants.D50, Observer.TWO_DEGREE));
    }

    /**
     * Input 0.5 goes through linear weight 2 to 1.0. tanh gives about 0.7616, the Gaussian
     * exp(-x²) about 0.5599, and the sigmoid of 3 × 0.5599 about 0.8429. The first linear layer
     * passes its input on, and every bias is zero.
     */
    @Test
    public void networkLayersApplyTheirTransferFunctions() {
        NeuralNetworkData network = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(
                "{\"layerTypes\":[\"LinearLayer\",\"TanhLayer\",\"GaussianLayer\",\"SigmoidLayer\"],\"shape\":[1,1,1,1],"
                        + "\"weights\":[[[2]],[[1]],[[3]]],\"biasWeights\":[[0],[0],[0]]}", NeuralNetworkData.class);
        double tanh = Math.tanh(2 * 0.5);
        double gauss = Math.exp(-tanh * tanh);
        assertEquals(1 / (1 + Math.exp(-3 * gauss)), network.adjust(new double[]{0.5})[0], 1e-12);

        // Without a 2° network the root network serves both observers.
        NeuralNetworkData root = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(
                "{\"layerTypes\":[\"LinearLayer\",\"LinearLayer\"],\"shape\":[3,3],"
                        + "\"weights\":[[[1,0,0],[0,1,0],[0,0,1]]],\"biasWeights\":[[0,0,0]]}", NeuralNetworkData.class);
        // With identity weights and no 2° network given, the root network handles the 2° observer:
        // Lab 50, -128, 0 is expected to come back as 0.5, 0, 0.5.
        assertLab(0.5, 0, 0.5, root.adjust(new Lab(50, -128, 0, Illuminants.D50), Observer.TWO_DEGREE));
    }

    /**
     * An unknown batch fails with 9009, an unknown device with 404 and unreadable device data with
     * 9000, each leaving no ready instrument. A white scan whose first channel is twenty times the
     * tile's value fails calibration with 9009.
     */
    @Test
    public void unknownModulesAndBadWhiteScansAreRefused() throws Exception {
        ColorScan.calculate("4.0", "nope", new double[]{1, 2, 3}, s -> { }, errors::add);
        idle();
        assertEquals(9009, errors.remove(0).getCode());

        InstrumentStandIn unknown = new InstrumentStandIn("01:02:03:04:05:06", InstrumentStandIn.TRISTIMULUS, -50, false);
        unknown.advertise();
        assertNull(connect(unknown));
        assertEquals(404, errors.remove(0).getCode());
        // Device data that cannot be read fails the connection too, instead of leaving it waiting.
        InstrumentStandIn unreadable = new InstrumentStandIn("88:99:AA:BB:CC:DD", InstrumentStandIn.TRISTIMULUS, -50, false);
        unreadable.advertise();
        assertNull(connect(unreadable));
        assertEquals(9000, errors.remove(0).getCode());

        InstrumentStandIn instrument = tristimulus();
        AbstractColorInstrument tristimulus = connect(instrument);
        instrument.setTristimulusSample(WHITE[0] * 20, 100, 100);
        tristimulus.calibrate(i -> { }, errors::add);
        idle();
        assertEquals(9009, errors.get(0).getCode());
        assertFalse(tristimulus.isCalibrated());
    }

    /**
     * Each component must match within 0.05, and the failure message names the component that
     * differed.
     */
    static void assertLab(double l, double a, double b, LabColor lab) {
        assertEquals("L", l, lab.getL(), 0.05);
        assertEquals("a", a, lab.getA(), 0.05);
        assertEquals("b", b, lab.getB(), 0.05);
    }
}
