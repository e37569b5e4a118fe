/*
 * Wraps the result of a field ice calibration as a single status byte, which three predicates test
 * for 0, -1 and -2.
 */
package com.welnemex.therma.events;

import android.bluetooth.BluetoothDevice;

import com.welnemex.therma.events.bluetooth.BluetoothBusEvent;

public class ProbeFieldIceCalibrationEvent extends BluetoothBusEvent {
  private final byte errorCode;

  public ProbeFieldIceCalibrationEvent(BluetoothDevice device, byte[] value) {
    super(device);
    // Only value[0] is read; an empty array throws here.
    errorCode = value[0];
  }

  public boolean didCalibrate() {
    return errorCode == 0;
  }

  public boolean isDeviceActivelyStreamingError() {
    return errorCode == -1;
  }

  public boolean isIceCalibrationOutsizeOfTolerance() {
    return errorCode == -2;
  }
}
