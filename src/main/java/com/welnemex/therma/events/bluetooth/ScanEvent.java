/*
 * Holds three unsigned 16-bit readings, x, y and z, either decoded from a payload or given
 * directly.
 */
package com.welnemex.therma.events.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ScanEvent extends BluetoothBusEvent {

  private final int x;
  private final int y;
  private final int z;

  public ScanEvent(byte[] value, BluetoothDevice device) {
    super(device);
    ByteBuffer byteBuffer = ByteBuffer.wrap(value, 0, value.length);
    byteBuffer.order(ByteOrder.BIG_ENDIAN);
    // getChar reads two bytes big-endian as an unsigned value: 0x01 0x02 gives 258 and 0xFF 0xFF
    // gives 65535, never a negative number. A payload shorter than six bytes throws
    // BufferUnderflowException.
    x = byteBuffer.getChar();
    y = byteBuffer.getChar();
    z = byteBuffer.getChar();
  }

  public ScanEvent(int x,
                   int y,
                   int z,
                   BluetoothDevice device) {
    super(device);
    this.x = x;
    this.y = y;
    this.z = z;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getZ() {
    return z;
  }
}
