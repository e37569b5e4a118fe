/*
 * Drives a tristimulus colour instrument that reports X, Y and Z directly over Bluetooth LE.
 * Calibration and scan requests both trigger a read of the scan characteristic, and the resulting
 * ScanEvent becomes a reading for the listener stored by the request. While no white-point ratio
 * is set, readings carry the values as measured; validateAndCalibrate derives per-channel ratios
 * from such a reading. Later readings are scaled by those ratios and offset by the factory black
 * point, both taken from module data that getChromaModuleInfo reads from Realm afresh on each use.
 * Scans are refused until a ratio exists, and mode-specific scans always fail.
 */
package com.welnemex.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.welnemex.RealmManager;
import com.welnemex.color.ColorScan;
import com.welnemex.color.Observer;
import com.welnemex.error.OnErrorListener;
import com.welnemex.error.VariableException;
import com.welnemex.therma.controllers.BlueGeckoController;
import com.welnemex.therma.controllers.BluetoothLeService;
import com.welnemex.therma.events.bluetooth.ConnectionStateChangedEvent;
import com.welnemex.therma.events.bluetooth.ScanEvent;
import com.welnemex.util.ThreadMarshaller;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.Collection;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TristimulusColorInstrument extends AbstractColorInstrument {

    /**
     * Per-channel factors from the last successful calibration; null means uncalibrated, and
     * requestCalibration resets it.
     */
    private double[] whitePointRatio;
    /**
     * Single pending listener, cleared once a ScanEvent has been delivered to it.
     */
    private OnColorCaptureListener mOnColorCaptureEventListener;

    TristimulusColorInstrument(BluetoothDevice peripheral, BluetoothLeService controller) {
        super(peripheral, controller);
    }


    @Override
    public void requestCalibration(OnColorCaptureListener listener, OnErrorListener errorListener) {
        // Clearing the ratio first makes the next ScanEvent deliver unscaled values.
        whitePointRatio = null;
        mOnColorCaptureEventListener = listener;
        mService.readCharacteristic(getPeripheral(), BlueGeckoController.SCAN_UUID);
    }

    @Override
    public void requestColorScan(OnColorCaptureListener listener, OnErrorListener errorListener) {

        // Without a ratio the scan is refused with 9008 on the marshalled thread and nothing is
        // sent to the device; with no error listener it is refused silently.
        if(whitePointRatio == null) {
            if(errorListener != null) {
                Log.e("Variable-SDK", "requestColorScan must be called after calibration");
                ThreadMarshaller.dispatch(() -> {
                    errorListener.onError(new VariableException(9008, "Device not calibrated"));
                });
            }
            return;
        }

        mOnColorCaptureEventListener = listener;
        mService.readCharacteristic(getPeripheral(), BlueGeckoController.SCAN_UUID);
    }

    @Override
    public void requestColorScan(ColorInstrument.MeasurementModes measurementMode, OnColorCaptureListener listener, OnErrorListener errorListener) {
        // Measurement modes are not supported here; every call fails with INCOMPATIBLE_MODE and
        // sends nothing.
        if(errorListener != null) {
            ThreadMarshaller.dispatch(() -> errorListener.onError(VariableException.INCOMPATIBLE_MODE));
        }
    }

    private ChromaModuleInfo getChromaModuleInfo() {

        try (Realm realm = Realm.getInstance(RealmManager.newDeviceConfiguration())) {

            // Looks up the module by this instrument's serial number and returns null when nothing
            // is stored.
            ChromaModuleInfo chroma = realm.where(ChromaModuleInfo.class)
                    .equalTo("serialNumber", this.getSerial()).findFirst();

            if(chroma == null) return null;

            chroma.applyCalibrationItemFix();

            // An unmanaged copy is returned so callers can use it after the Realm instance closes.
            return realm.copyFromRealm(chroma);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ConnectionStateChangedEvent event) {
        super.onEvent(event);
    }

    @Override
    protected int getCalibrationScanCount() {
        // MUST be 1 as we capture whitepoint ratio with first scan
        return 1;
    }

    @Override
    public boolean isCalibrated() {
        return whitePointRatio != null;
    }

    @Override
    protected <T extends ColorScan> void validateAndCalibrate(Collection<T> scans) throws VariableException {

        // This gets called when calibrating the white point ratio from first scan
        final ChromaModuleInfo chroma = getChromaModuleInfo();

        if(chroma == null) {
            throw new VariableException(9009, "missing locally stored data");
        }

        // Only the first scan is used; with a calibration count of 1 it is the only one.
        T refScan = scans.iterator().next();
        double[] rawColor = refScan.getRawColor();

        // When a ratio is already set, the reading is adjusted by the factory black point and that
        // ratio before the new ratio is derived.
        if(whitePointRatio != null) {
            rawColor[0] = (rawColor[0] - chroma.getFactoryBlackPoint().get(0)) / whitePointRatio[0];
            rawColor[1] = (rawColor[1] - chroma.getFactoryBlackPoint().get(1)) / whitePointRatio[1];
            rawColor[2] = (rawColor[2] - chroma.getFactoryBlackPoint().get(2)) / whitePointRatio[2];
        }

        final RealmList<Double> whitePoint = getChromaModuleInfo().getFactoryWhitePoint();

        final double[] calibrated = new double[rawColor.length];

        for (int i = 0; i < rawColor.length; i++) {

            // Each ratio is factory white over the measured value: a white of 95 against a reading
            // of 80 gives 1.1875.
            calibrated[i] = whitePoint.get(i) / rawColor[i];

            // A ratio outside 0.1 to 2.0 rejects the whole calibration and leaves the instrument
            // uncalibrated; a zero reading under a positive white gives an infinite ratio and is
            // rejected too.
            if(calibrated[i] < 0.1 || calibrated[i] > 2.0) {
                whitePointRatio = null;
                throw new VariableException(9009, "failed white point calibration");
            }
        }

        // The ratio is stored only after every channel has passed.
        whitePointRatio = calibrated;
    }

    @Override
    public void init(String mac, DeviceConnectionListener listener, OnErrorListener errorListener) {

        // Every failure reaches errorListener; one not caused by a VariableException as code 9000.
        ColorScanUtility.getChromaModuleInfo(mac).handle((module, ex) -> {
            if (ex != null) {
                Log.e("Variable-SDK", "init failed " + mac, ex);
                ThreadMarshaller.dispatch(() -> {
                    Throwable cause = ex.getCause();
                    if (cause instanceof VariableException) {
                        errorListener.onError((VariableException) cause);
                    } else {
                        errorListener.onError(new VariableException(9000, "init failed: " + cause));
                    }
                });
            } else {
                // The loaded module is not kept here; later steps read it from Realm again through
                // getChromaModuleInfo.
                ThreadMarshaller.dispatch(() -> {
                    listener.onStateChange(5, 6, null);
                    listener.onDeviceReady(this);
                });
            }
            return module;
        });
    }

    /**
     * Runs on the main thread and reads module data from Realm for each event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanEvent scanEvent) {

        Log.d("Variable-SDK", "Got ScanEvent");

        ChromaModuleInfo info = this.getChromaModuleInfo();

        double x = scanEvent.getX();
        double y = scanEvent.getY();
        double z = scanEvent.getZ();

        double[] tristimulus = null;
        if(whitePointRatio == null) {
            tristimulus = new double[] { x, y, z };
        } else {

            // Each channel is scaled by its ratio, less the factory black point, and clamped at
            // zero: x = 50 with ratio 1.2 and black 2 gives 58, while a negative result becomes 0.
            tristimulus = new double[]{
                    Math.max(x * whitePointRatio[0] - info.getFactoryBlackPoint().get(0), 0.0),
                    Math.max(y * whitePointRatio[1] - info.getFactoryBlackPoint().get(1), 0.0),
                    Math.max(z * whitePointRatio[2] - info.getFactoryBlackPoint().get(2), 0.0)
            };
        }

        if(this.mOnColorCaptureEventListener != null) {

            // Only model "4.0" yields a reading; any other model gets a null capture.
            switch(info.getModel()) {
                case "4.0":
                    mOnColorCaptureEventListener.onColorCapture(this, new ChromaReading.Radius(tristimulus, Observer.TWO_DEGREE, info, lastBatteryLevel));
                    break;
                default:
                    System.out.print("Cannot build Color Reading from scan over bluetooth");
                    mOnColorCaptureEventListener.onColorCapture(this, null);
            }

            // The listener is cleared after one delivery, so each request receives at most one
            // capture.
            mOnColorCaptureEventListener = null;
        }
    }
}
