/*
 * Carries the same device, connection state, GATT status and controller as
 * ConnectionStateChangedEvent, with identical constant values, but under a separate event type.
 * The state and status are kept as passed in, and the device type is fetched from the controller
 * on demand.
 */
package com.welnemex.therma.events.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.welnemex.therma.controllers.BlueGeckoController;

public class InternalConnectionStateChangedEvent extends BluetoothBusEvent {
  public static final int STATE_FAILED_INITIALIZATION = -1;
  public static final int STATE_CONNECTED_WITH_SERVICES = 6;
  public static final int STATUS_FAILED_MINIMUM_MTU_SIZE = -10;

  private final int connectionState;
  private final int gattStatus;
  private final BlueGeckoController blueGeckoController;

  public InternalConnectionStateChangedEvent(BluetoothDevice device, int connectionState, int gattStatus, BlueGeckoController blueGeckoController) {
    super(device);
    this.connectionState = connectionState;
    this.gattStatus = gattStatus;
    this.blueGeckoController = blueGeckoController;
  }

  @Override
  public BluetoothDevice getBluetoothDevice() {
    // Returns the same object as getDevice() and getBluetoothDevice() in the base class.
    return this.getDevice();
  }

  public int getDeviceType() {
    // Fetched live from the controller rather than captured at construction, so a null controller
    // throws here.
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
