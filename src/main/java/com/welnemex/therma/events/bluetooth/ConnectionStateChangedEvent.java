/*
 * Reports a device's connection state change together with the GATT status and the
 * BlueGeckoController involved. Both codes are stored exactly as given, and the constants name a
 * few app-specific values for them. The device type is not stored; it is read from the controller
 * each time it is requested.
 */
package com.welnemex.therma.events.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.welnemex.therma.controllers.BlueGeckoController;

public class ConnectionStateChangedEvent extends BluetoothBusEvent{
  public static final int STATE_FAILED_INITIALIZATION = -1;
  public static final int STATE_CONNECTED_WITH_SERVICES = 6;
  public static final int STATUS_FAILED_MINIMUM_MTU_SIZE = -10;

  private final int connectionState;
  private final int gattStatus;
  private final BlueGeckoController blueGeckoController;

  public ConnectionStateChangedEvent(BluetoothDevice device, int connectionState, int gattStatus, BlueGeckoController blueGeckoController) {
    super(device);
    this.connectionState = connectionState;
    this.gattStatus = gattStatus;
    this.blueGeckoController = blueGeckoController;
  }

  @Override
  public BluetoothDevice getBluetoothDevice() {
    return this.getDevice();
  }

  public int getDeviceType() {
    // Reads through the controller on every call, so the value reflects the controller's current
    // type and a null controller throws here.
    return this.blueGeckoController.getDeviceType();
  }

  public BlueGeckoController getBlueGeckoController() {
    return blueGeckoController;
  }

  public int getConnectionState() {
    return connectionState;
  }

  public int getGattStatus() {
    return gattStatus;
  }
}
