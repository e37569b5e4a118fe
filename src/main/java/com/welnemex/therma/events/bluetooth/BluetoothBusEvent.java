/*
 * Base for bus events tied to one Bluetooth device; it stores the device and derives a serial
 * string from the device address.
 */
package com.welnemex.therma.events.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.welnemex.therma.events.BusEvent;

public abstract class BluetoothBusEvent implements BusEvent {
  private final BluetoothDevice device;

  public static String toSerial(BluetoothDevice device) {
    // Joins the colon-separated address groups in reverse order, so AA:BB:CC:DD:EE:FF becomes
    // FFEEDDCCBBAA.
    String[] deviceAddressString = device.getAddress().split(":");
    StringBuilder serialBuilder = new StringBuilder();
    for (int i = deviceAddressString.length - 1; i >= 0; i--) {
      serialBuilder.append(deviceAddressString[i]);
    }
    return serialBuilder.toString();
  }

  protected BluetoothBusEvent(BluetoothDevice device) {
    this.device = device;
  }

  public String getSerial() {
    return BluetoothBusEvent.toSerial(device);
  }

  public BluetoothDevice getBluetoothDevice() {
    return device;
  }

  public BluetoothDevice getDevice() {
    return this.device;
  }
}
