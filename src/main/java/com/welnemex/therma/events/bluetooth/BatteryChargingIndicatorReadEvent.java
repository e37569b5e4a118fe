package com.welnemex.therma.events.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BatteryChargingIndicatorReadEvent extends BluetoothBusEvent {

  private final boolean isCharging;
  private final boolean isChargeComplete;

  public BatteryChargingIndicatorReadEvent(byte[] getBatteryChargeIndicatorValue, BluetoothDevice device) {
    super(device);
    byte chargeConnectedLong = getBatteryChargeIndicatorValue[1];
    if (chargeConnectedLong == 0) {
      isChargeComplete = false;
      isCharging = false;
    }
    else if (chargeConnectedLong == 1 && getBatteryChargeIndicatorValue[0] == 0) {
      isChargeComplete = false;
      isCharging = true;
    }
    else {
      isChargeComplete = true;
      isCharging = true;
    }
  }

  public boolean isCharging() {
    return isCharging;
  }

  public boolean isChargingComplete() {
    return isChargeComplete;
  }
}
