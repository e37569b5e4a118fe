/*
 * Drives a spectral colour instrument over Bluetooth LE. A scan request writes the measurement
 * mode to the device. The resulting SpectralScanEvent is turned into a spectrum by the module's
 * model for that mode and handed to the waiting listener. The request stores the listeners and
 * mode in fields that hold one pending capture, and the event handlers read and then clear them.
 * init must succeed first, since it loads the module data and scan counts that isCalibrated,
 * calibration and spectrum computation read. Calibration averages white-tile scans into field
 * calibration values, which are written to the device and persisted through Realm.
 */
package com.welnemex.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.welnemex.RealmManager;
import com.welnemex.Variable;
import com.welnemex.bluetooth.spectro.VTensorFlow;
import com.welnemex.color.ColorScan;
import com.welnemex.color.SpectralCurve;
import com.welnemex.error.OnErrorListener;
import com.welnemex.error.VariableException;
import com.welnemex.therma.controllers.BlueGeckoController;
import com.welnemex.therma.controllers.BluetoothLeService;
import com.welnemex.therma.events.BluetoothErrorCodeEvent;
import com.welnemex.therma.events.bluetooth.ConnectionStateChangedEvent;
import com.welnemex.therma.events.bluetooth.SpectralScanEvent;
import com.welnemex.util.ThreadMarshaller;

import io.realm.Realm;

import java.nio.ByteBuffer;
import java.util.Collection;

import java8.util.function.Consumer;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpectroPrintColorInstrument extends AbstractColorInstrument {

    /**
     * Lifetime and last-calibration scan counts, null until init succeeds; isCalibrated reads them
     * and each spectral scan event increments the lifetime count.
     */
    private ScanCount scanCounts;
    private ChromaModuleInfo chromaModuleInfo;
    /**
     * Mode of the pending request; the scan event handler takes it and resets it to null, so a
     * later event with no new request finds no mode.
     */
    private ColorInstrument.MeasurementModes mCaptureMode;

    private static final boolean VERBOSE = true;

    protected OnErrorListener mOnColorCaptureErrorListener;
    protected OnColorCaptureListener mOnColorCaptureEventListener;

    /**
     * Option bits for computeSpectrum's options mask, with values 4, 8 and 16; only
     * FLAG_LED_CORRECTION is tested in this class.
     */
    public static int FLAG_LED_CORRECTION = 1 << 2;
    public static int FLAG_EXIT_TENSOR_FLOW_AFTER_CORRECTION = 1 << 3;
    public static int FLAG_EXIT_TENSOR_FLOW_BEFORE_CORRECTION = 1 << 4;

    private static void log(String message) {
       if(VERBOSE) Log.d("Variable-SDK", message);
    }

    SpectroPrintColorInstrument(BluetoothDevice peripheral, BluetoothLeService controller) {
        super(peripheral, controller);
    }

    @Override
    public void requestCalibration(OnColorCaptureListener listener, OnErrorListener errorListener) {
        requestColorScan(listener, errorListener);
    }

    @Override
    public boolean isCalibrated() {
        // Before init has loaded the counts, the instrument counts as uncalibrated.
        if(scanCounts == null) return false;
        // Calibration holds for 1000 scans: with 1500 lifetime scans and the last calibration at
        // 400, the gap is 1100, so this returns false.
        return scanCounts.getLifetimeScanCount() - scanCounts.getLastCalibrationScanCount() <= 1000;
    }

    @Override
    public void requestColorScan(OnColorCaptureListener listener, OnErrorListener errorListener) {
        // Defaults to mode m2.
        requestColorScan(ColorInstrument.MeasurementModes.m2, listener, errorListener);
    }

    @Override
    public void requestColorScan(ColorInstrument.MeasurementModes measurementMode, OnColorCaptureListener listener, OnErrorListener errorListener) {

        mOnColorCaptureEventListener = listener;
        mOnColorCaptureErrorListener = errorListener;
        mCaptureMode = measurementMode;

        // The device receives the enum's ordinal as a single byte, so reordering MeasurementModes
        // changes what is sent.
        byte mode = (byte) measurementMode.ordinal();
        mService.writeCharacteristic(getPeripheral(), BlueGeckoController.SCAN_REQUEST_UUID, new byte[] { mode });
    }

    private void writeCalibrationSenseValues(float[] values) {

        // Two bytes per channel: each value is stored as a 16-bit unsigned fraction offset by 0.2,
        // in ByteBuffer's default big-endian order.
        ByteBuffer buffer = ByteBuffer.wrap(new byte[values.length * 2]);
        for(float f : values) {
            // For example, 0.7 gives (0.7 - 0.2) × 65535 = 32767.5, rounded to 32768.
            long s = Math.round((f - 0.2) * 65535.0);
            buffer.putChar((char) s);
        }

        mService.writeCharacteristic(getPeripheral(), BlueGeckoController.CALIBRATION_SENSE_UUID, buffer.array());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BluetoothErrorCodeEvent event) {
        // Only scan errors end the pending capture; other error codes leave the listeners in
        // place.
        if(event.isScanError()) {
            if(mOnColorCaptureErrorListener != null) {
                mOnColorCaptureErrorListener.onError(new VariableException(9016, "failed to scan"));
            }
            mOnColorCaptureErrorListener = null;
            mOnColorCaptureEventListener = null;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionStateChangedEvent event) {
        super.onEvent(event);

        // Whatever the new state, a pending capture is failed with 9900 and both listeners are
        // dropped, after the base class has handled the event.
        if(mOnColorCaptureErrorListener != null) {
            mOnColorCaptureErrorListener.onError(new VariableException(9900, "device not connected"));
        }
        mOnColorCaptureErrorListener = null;
        mOnColorCaptureEventListener = null;
    }

    @Override
    protected int getCalibrationScanCount() {
        return 3;
    }

    @Override
    public ScanCount getScanCounts() { return scanCounts; }

    @Override
    protected <T extends ColorScan> void validateAndCalibrate(Collection<T> scans) throws VariableException {
        // The white tile's averaged sense values become the field calibration, on the device and
        // in the stored module data, and the 1000-scan window starts again.
        float[] average = new float[ChromaModuleInfo.SPECTRAL_CHANNELS];
        // Each channel accumulates raw / count per scan, so two scans reading 0.4 and 0.6 on a
        // channel average to 0.2 + 0.3 = 0.5. The raw values are the uncorrected sense values that
        // createColorScan stores.
        for (T scan : scans) {
            double[] raw = scan.getRawColor();
            for (int i = 0; i < average.length; i++) {
                average[i] += raw[i] / scans.size();
            }
        }
        writeCalibrationSenseValues(average);
        chromaModuleInfo.setFieldCalibrationSenseValues(average);
        scanCounts.setScanCounts(scanCounts.getLifetimeScanCount(), scanCounts.getLifetimeScanCount());
        // The Realm instance is closed by try-with-resources once chromaModuleInfo has been
        // inserted or updated.
        try (Realm realm = Realm.getInstance(RealmManager.newDeviceConfiguration())) {
            realm.executeTransaction(r -> r.insertOrUpdate(chromaModuleInfo));
        }
    }

    @Override
    void init(String mac, DeviceConnectionListener connectionListener, OnErrorListener errorListener) {
        // Ready once the module data, and with it the scan counts, is at hand.
        ColorScanUtility.getChromaModuleInfo(mac).handle((module, ex) -> {
            // The cause of the reported exception is checked: a VariableException is passed on as
            // is, and anything else becomes code 9000, all on the marshalled thread.
            if (ex != null) {
                Log.e("Variable-SDK", "init failed " + mac, ex);
                ThreadMarshaller.dispatch(() -> {
                    if (ex.getCause() instanceof VariableException) {
                        errorListener.onError((VariableException) ex.getCause());
                    } else {
                        errorListener.onError(new VariableException(9000, "init failed: " + ex.getCause()));
                    }
                });
            } else {
                // The fields are set before the ready callbacks are dispatched, so they are filled
                // by the time onDeviceReady runs.
                chromaModuleInfo = module;
                scanCounts = module.getScanCounts();
                ThreadMarshaller.dispatch(() -> {
                    connectionListener.onStateChange(5, 6, null);
                    connectionListener.onDeviceReady(this);
                });
            }
            // Failures are reported through errorListener and not rethrown from the handler.
            return module;
        });
    }

    /**
     * The module's output space whose batch names the mode, or null.
     */
    private VTensorFlow.OutputSpace outputSpace(ColorInstrument.MeasurementModes mode) {
        // Returns the first space whose batch maps to the mode for this model; a null mode never
        // matches, so it returns null.
        for (VTensorFlow.OutputSpace space : SpectroInfo.requireOutputSpaces(chromaModuleInfo.getSpectroInfo())) {
            if (mode != null && mode == ColorScanUtility.extractMeasurementMode(chromaModuleInfo.getModel(), space.getBatch())) {
                return space;
            }
        }
        return null;
    }

    protected ColorInstrumentColorScan createColorScan(float[] senseValues, ColorInstrument.MeasurementModes mode, Consumer<float[]> writeCalibrationSenseValues, long options) throws VariableException {
        // A mode without an output space gives INCOMPATIBLE_MODE, which onEvent reports.
        double[] spectrum = computeSpectrum(senseValues, mode, writeCalibrationSenseValues, options);
        if (spectrum == null) {
            throw VariableException.INCOMPATIBLE_MODE;
        }
        // Not null here: computeSpectrum has already found a space for this mode.
        VTensorFlow.OutputSpace space = outputSpace(mode);
        // The scan keeps the uncorrected sense values, widened to double, as its raw colour;
        // validateAndCalibrate later averages these.
        double[] raw = new double[senseValues.length];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = senseValues[i];
        }
        return new ColorInstrumentColorScan(new SpectralCurve(space.getBatch(), spectrum, space.getWavelengthStart(),
                space.getWavelengthStep()), getSerial(), chromaModuleInfo.getModel(), raw, null, mode);
    }

    protected double[] computeSpectrum(final float[] senseValues, final ColorInstrument.MeasurementModes mode, final Consumer<float[]> writeCalibrationSense, long options) {
        // The mode's output space runs on the sense values; FLAG_LED_CORRECTION first scales them by
        // the factory white over the field calibration. Null when the mode has no output space.
        VTensorFlow.OutputSpace space = outputSpace(mode);
        if (space == null) {
            return null;
        }
        // Works on a copy, so the caller's array, which createColorScan stores as the raw colour,
        // keeps the uncorrected values.
        float[] input = senseValues.clone();
        if ((options & FLAG_LED_CORRECTION) != 0) {
            // The factor is built from this serial and the current field calibration, and each
            // channel is multiplied by its own factor, so 0.5 with a factor of 1.2 becomes 0.6.
            float[] correction = space.buildCorrectionFactor(getSerial(), chromaModuleInfo.copyFieldCalibrationSenseValues(), false);
            for (int i = 0; i < input.length; i++) {
                input[i] *= correction[i];
            }
        }
        // The space's models run with the application context taken from the SDK configuration;
        // the float outputs are then widened into the spectrum.
        float[] output = VTensorFlow.runInference(Variable.instance().getConfiguration().getApplicationContext(),
                space.getModels(), input, null, 0);
        double[] spectrum = new double[output.length];
        for (int i = 0; i < spectrum.length; i++) {
            spectrum[i] = output[i];
        }
        return spectrum;
    }

    protected void dispatch(ColorScan scan, VariableException error) {
        // Listeners are cleared inside the marshalled block, after the callback runs. A scan with
        // a spectral curve goes to onSpectrumCapture and any other scan goes to onColorCapture; a
        // result that no listener waits for is dropped.
        ThreadMarshaller.dispatch(() -> {
            // A scan takes precedence: the error is only reported when no scan was built.
            if(scan != null && mOnColorCaptureEventListener != null) {
                if(scan.getSpectralCurve() != null) {
                    mOnColorCaptureEventListener.onSpectrumCapture(this, scan);
                } else {
                    mOnColorCaptureEventListener.onColorCapture(this, scan);
                }
            } else if(error != null && mOnColorCaptureErrorListener != null) {
                mOnColorCaptureErrorListener.onError(error);
            }
            this.mOnColorCaptureErrorListener = null;
            this.mOnColorCaptureEventListener = null;
        });
    }

    /**
     * Runs on an EventBus background thread, so model inference stays off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEvent(SpectralScanEvent scanEvent) {

            // Every spectral event counts toward the lifetime total, including calibration scans
            // and events whose conversion then fails.
            if(this.scanCounts != null) this.scanCounts.incrementLifetimeScanCount();

        try {
            // The mode is taken and cleared, so a second event without a new request reaches
            // outputSpace with null and ends in INCOMPATIBLE_MODE.
            ColorInstrument.MeasurementModes mode = mCaptureMode;
            mCaptureMode = null;

            // LED correction is always applied to scans built here.
            ColorScan scan = createColorScan(scanEvent.getSenseValues(), mode, null, FLAG_LED_CORRECTION);
            dispatch(scan, null);
        } catch(VariableException err) {
            dispatch(null, err);
        }
    }
}
