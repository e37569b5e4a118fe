package com.welnemex.error;

/**
 * A Bluetooth LE scan failed; the scan error is the platform's ScanCallback error code.
 */
public class BluetoothDiscoveryException extends VariableException {

    private final int scanError;

    public BluetoothDiscoveryException(int scanError) {
        super(9001, "bluetooth discovery failed");
        this.scanError = scanError;
    }

    public int getScanError() {
        return scanError;
    }
}
