/*
 * Callbacks for an instrument connection's state changes and for the initialized instrument.
 */
package com.welnemex.bluetooth;

public interface DeviceConnectionListener {
    void onStateChange(int prevState, int state, Object data);

    void onDeviceReady(ColorInstrument initializedPeripheral);
}
