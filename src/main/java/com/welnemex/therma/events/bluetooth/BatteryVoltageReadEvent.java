/*
 * Turns a raw battery ADC reading into volts and a whole-number percentage. The count is scaled
 * against 4096 steps of 3300 mV and multiplied by a per-product scaling factor. The result is then
 * mapped linearly between a version-dependent minimum and a fixed 4.0 V maximum. The second
 * constructor takes millivolts and a percentage that were already computed.
 */
package com.welnemex.therma.events.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.welnemex.therma.util.ByteUtilities;

public class BatteryVoltageReadEvent extends BluetoothBusEvent {

  private final double voltage;
  private final double percent;
  private final double scalingFactor;

  public double getScalingFactor() {
    return scalingFactor;
  }

  /**
   * A firmware-supplied factor takes precedence. Otherwise products 2, 3 and 4 use 2.06, product 7
   * uses 3.364, and every other product uses 2.
   */
  private static double getScalingFactor(Float fwScalingFactor, int productId, int silabsHwVersion){
    double scalingFactor = 2;

    if(fwScalingFactor != null)
      scalingFactor = fwScalingFactor;
    else if(productId == 2 || productId == 4 || productId == 3)
      scalingFactor = 2.06;
    else if(productId == 7)
      scalingFactor = 3.364;

    return scalingFactor;
  }

  public BatteryVoltageReadEvent(byte[] value, BluetoothDevice device, Float fwScalingFactor, int productId, int silabsHwVersion, int silabsFwVersion) {
    super(device);
    int reading = ByteUtilities.byteArrayToIntLE(value, 0);
    double maximum = 4.0;
    double minimum = 3.85;
    scalingFactor = getScalingFactor(fwScalingFactor, productId, silabsHwVersion);

    // Example: reading 2400 with factor 2.06 gives 2400 × 3300 / 4096 × 2.06 / 1000 ≈ 3.983 V.
    this.voltage = reading * 3300.0 / 4096.0 * scalingFactor / 1000.0;

    if (voltage >= maximum) {
      this.percent = 100d;
    }
    else {
      // The empty-battery threshold depends on product and radio versions
      if (productId == 0) {
        minimum = 3.5;
      } else if (silabsHwVersion == 107) {
        minimum = 3.8;
      }
      else if (productId == 7 && silabsFwVersion > 39) {
        minimum = 3.6;
      }
      else if(silabsFwVersion >= 100) {
        minimum = 3.6;
      }

      if (voltage < minimum) {
        this.percent = 0d;
      }
      else {
        // The result is floored to a whole number. For example, 3.983 V with minimum 3.85 gives
        // floor((3.983 − 3.85) / 0.15 × 100) = floor(88.8) = 88.
        this.percent = (int) Math.floor((voltage - minimum) / (maximum - minimum) * 100.0);
      }
    }
  }

  public BatteryVoltageReadEvent(BluetoothDevice device, double mvoltage, double percentage) {
    super(device);
    // Input is in millivolts. Events built this way report a scalingFactor of 0.
    this.voltage = mvoltage / 1000.0;
    this.percent = percentage;
    this.scalingFactor = 0.0d;
  }

  public double getMilliVoltage() {
    return voltage * 1000.0;
  }

  public double getPercent() {
    return percent;
  }

  public double getVoltage() {
    return voltage;
  }
}
