/*
 * Decodes spectral sensor bytes into float arrays. Thirty-two spectral values are read from the
 * start. Ambient values are read from offset 64 only when the payload is longer than twice the
 * spectral count. The first constructor also keeps an extra ambient value it is passed, while the
 * second decodes a UV array instead, so each event fills at most one of these two.
 */
package com.welnemex.therma.events.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.welnemex.therma.util.ByteUtilities;

import java.util.Objects;

public class SpectralScanEvent extends BluetoothBusEvent {

  private final float[] senseValues;
  private final float[] ambientSenseValues;
  private final float[] uvSenseValues;
  private final Float additionalAmbientSenseValue;

  // Ambient values are only present when the payload extends past the spectral values.
  public SpectralScanEvent(BluetoothDevice device, byte[] spectra, Float additionalAmbientSenseValue) {
    super(device);

    senseValues = ByteUtilities.byteArrayToSpectralSense(spectra, 0, 32);
    // Example: a 72-byte payload exceeds 32 × 2 = 64, so ambient values are read starting at
    // offset 64, while a 64-byte payload leaves them null.
    ambientSenseValues = (senseValues.length * 2 < spectra.length) ? ByteUtilities.byteArrayToAmbientSense(spectra, 64, 4) : null;
    uvSenseValues = null;
    this.additionalAmbientSenseValue = additionalAmbientSenseValue;
  }

  public SpectralScanEvent(byte[] uvSenseBytes, byte[] senseBytes, BluetoothDevice device) {
    super(device);

    senseValues = ByteUtilities.byteArrayToSpectralSense(senseBytes, 0, 32);
    ambientSenseValues = (senseValues.length * 2 < senseBytes.length) ? ByteUtilities.byteArrayToAmbientSense(senseBytes, 64, 4) : null;
    // The count is half the byte length, so a 20-byte array asks for 10 values and an odd trailing
    // byte is dropped by the integer division.
    uvSenseValues = ByteUtilities.byteArrayToSpectralSense(uvSenseBytes, 0, (uvSenseBytes.length / 2));
    additionalAmbientSenseValue = null;
  }

  public float[] requireAmbientSenseValues() {
    // Throws NullPointerException when the payload had no ambient section; getAmbientSenseValues
    // returns null in that case instead.
    return Objects.requireNonNull(ambientSenseValues);
  }

  public Float getAdditionalAmbientSenseValue() {
    return additionalAmbientSenseValue;
  }

  public float[] getAmbientSenseValues() {
    return ambientSenseValues;
  }

  public float[] getSenseValues() {
    return senseValues;
  }

  public float[] getUvSenseValues() {
    return uvSenseValues;
  }
}
