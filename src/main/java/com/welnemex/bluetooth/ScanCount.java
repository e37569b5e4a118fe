/*
 * Holds a lifetime scan count and the scan count recorded at the last calibration, which Gson maps
 * to lifetime_scan_count and last_calibrated_at_scan_count.
 */
package com.welnemex.bluetooth;

import com.google.gson.annotations.SerializedName;

public class ScanCount {

    @SerializedName("lifetime_scan_count")
    private long lifetimeScanCount;

    @SerializedName("last_calibrated_at_scan_count")
    private long lastCalibrationScanCount;

    public ScanCount(long lifetimeScanCount, long lastCalibrationScanCount) {
        this.lifetimeScanCount = lifetimeScanCount;
        this.lastCalibrationScanCount = lastCalibrationScanCount;
    }

    /**
     * Gives Gson a no-argument constructor that starts both counts at zero.
     */
    private ScanCount() {
        this(0, 0);
    }


    public long getLastCalibrationScanCount() {
        return lastCalibrationScanCount;
    }

    public long getLifetimeScanCount() {
        return lifetimeScanCount;
    }

    /**
     * Only the lifetime count grows here; setScanCounts replaces both.
     */
    public void incrementLifetimeScanCount() {
        this.lifetimeScanCount++;
    }

    public void setScanCounts(long lifetimeScanCount, long lastCalibrationScanCount) {
        this.lifetimeScanCount = lifetimeScanCount;
        this.lastCalibrationScanCount = lastCalibrationScanCount;
    }

}
