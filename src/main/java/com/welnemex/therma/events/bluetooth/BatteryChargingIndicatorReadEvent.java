/*
 * Decodes a two-byte charging indicator into the charging and charge-complete flags.
 */
package com.welnemex.therma.events.bluetooth;

import android.bluetooth.BluetoothDevice;

public class BatteryChargingIndicatorReadEvent extends BluetoothBusEvent {

  private final boolean isCharging;
  private final boolean isChargeComplete;

  public BatteryChargingIndicatorReadEvent(byte[] value, BluetoothDevice device) {
    super(device);
    byte chargeConnected = value[1];
    // value[1] = 0 means not charging. value[1] = 1 with value[0] = 0 means charging but not
    // complete. Any other pair, such as value[1] = 2 or value[0] = 1, counts as both charging and
    // complete.
    if (chargeConnected == 0) {
      isChargeComplete = false;
      isCharging = false;
    }
    else if (chargeConnected == 1 && value[0] == 0) {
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
