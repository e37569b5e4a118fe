/*
 * Loads instrument module data and rebuilds scans from it. getChromaModuleInfo runs on a
 * background thread and first looks up the device realm by serial. Failing that, it fetches JSON
 * from the server, writes every model file named by the spectral output spaces into the app's
 * files directory, and stores the record. recompute finds only records already in that realm, such
 * as those getChromaModuleInfo inserts, looked up by model and batch. Its result or error reaches
 * the listeners through ThreadMarshaller.dispatch.
 */
package com.welnemex.bluetooth;

import com.google.gson.Gson;
import com.welnemex.RealmManager;
import com.welnemex.Variable;
import com.welnemex.bluetooth.spectro.VTensorFlow;
import com.welnemex.color.ColorScan;
import com.welnemex.color.Observer;
import com.welnemex.error.OnErrorListener;
import com.welnemex.error.VariableException;
import com.welnemex.util.ThreadMarshaller;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import java8.util.concurrent.CompletableFuture;
import java8.util.concurrent.CompletionException;

/**
 * Module data of instruments, and scans rebuilt from it.
 */
public class ColorScanUtility {
    /**
     * One Gson reused across calls to parse the server's module JSON into ChromaModuleInfo.
     */
    private static final Gson MODULE_GSON = new Gson();

    /**
     * Receives the scan recompute builds, delivered through ThreadMarshaller.dispatch.
     */
    public interface OnReCalculationCompleteListener {
        void onReCalculationComplete(ColorScan scan);
    }

    /**
     * The module data of the instrument with this serial: from the device realm, else from the
     * server, then stored. A failure completes the future with the VariableException as cause.
     */
    public static CompletableFuture<ChromaModuleInfo> getChromaModuleInfo(String mac) {
        // supplyAsync without an executor runs on the default async pool, so the realm is opened,
        // used and closed on that one thread, as Realm instances require.
        return CompletableFuture.supplyAsync(() -> {
            try (Realm realm = Realm.getInstance(RealmManager.newDeviceConfiguration())) {
                // The mac argument is compared with the stored serialNumber field.
                ChromaModuleInfo stored = realm.where(ChromaModuleInfo.class).equalTo("serialNumber", mac).findFirst();
                if (stored != null) {
                    // Detached copy, so the returned object stays readable after the try block
                    // closes the realm.
                    return realm.copyFromRealm(stored);
                }
                // fetchDeviceData may throw VariableException, which the catch below turns into
                // the future's failure.
                ChromaModuleInfo info = MODULE_GSON.fromJson(ChromaMinerService.fetchDeviceData(mac), ChromaModuleInfo.class);
                // Without spectral data there are no model files to fetch; the check also keeps
                // requireOutputSpaces from throwing on null.
                if (info.getSpectroInfo() != null) {
                    for (VTensorFlow.OutputSpace space : SpectroInfo.requireOutputSpaces(info.getSpectroInfo())) {
                        for (String model : space.getModels()) {
                            // Each model is saved under its own name in the files directory, where
                            // VTensorFlow.runInference loads it by that name; Files.write with
                            // default options replaces an existing file.
                            Files.write(new File(Variable.instance().getConfiguration().getApplicationContext().getFilesDir(),
                                    model).toPath(), ChromaMinerService.fetchModel(model));
                        }
                    }
                }
                // Runs only after every model file is written, so an IOException leaves nothing
                // stored and the next call fetches again.
                realm.executeTransaction(r -> r.insertOrUpdate(info));
                return info;
            } catch (VariableException e) {
                // Wrapping lets the exception escape the lambda; join rethrows the
                // CompletionException and get an ExecutionException, each with the
                // VariableException as cause.
                throw new CompletionException(e);
            } catch (IOException e) {
                // A failure writing a model file is reported as code 9000.
                throw new CompletionException(new VariableException(9000, "could not store model: " + e.getMessage()));
            }
        });
    }

    /**
     * Rebuilds the reading of a raw colour from the stored module data of that model and batch;
     * 9009 when none is stored.
     */
    public static void recompute(String model, String batch, double[] raw,
                                 OnReCalculationCompleteListener listener, OnErrorListener errorListener) {
        // Declared outside the try so the detached copy survives the realm's closing.
        ChromaModuleInfo info;
        try (Realm realm = Realm.getInstance(RealmManager.newDeviceConfiguration())) {
            info = realm.where(ChromaModuleInfo.class).equalTo("model", model).equalTo("batch", batch).findFirst();
            if (info != null) {
                // Detach before the realm closes; applyCalibrationItemFix then changes only this
                // copy, not the stored record.
                info = realm.copyFromRealm(info);
                info.applyCalibrationItemFix();
            }
        }
        // Report the error and return, so the completion listener is not called on this path.
        if (info == null) {
            VariableException error = new VariableException(9009, "missing locally stored data");
            ThreadMarshaller.dispatch(() -> errorListener.onError(error));
            return;
        }
        // Always uses the 2° observer, whatever observer the caller may want.
        ColorScan scan = new ChromaReading.Radius(raw, Observer.TWO_DEGREE, info, -1);
        ThreadMarshaller.dispatch(() -> listener.onReCalculationComplete(scan));
    }

    /**
     * The mode a batch name ends with, as in "spectro_m1", else null.
     */
    public static ColorInstrument.MeasurementModes extractMeasurementMode(String model, String batch) {
        // A null batch yields null instead of a NullPointerException.
        if (batch == null) {
            return null;
        }
        // Modes are tried in declaration order and the first match wins; the comparison is
        // case-sensitive against name() and needs the underscore, so "spectro_m1" matches a mode
        // named m1 but "spectrom1" does not.
        for (ColorInstrument.MeasurementModes mode : ColorInstrument.MeasurementModes.values()) {
            if (batch.endsWith("_" + mode.name())) {
                return mode;
            }
        }
        return null;
    }
}
