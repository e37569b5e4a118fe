/*
 * Receives failures as a VariableException, whose code tells them apart, such as 9009 from
 * recompute.
 */
package com.welnemex.error;

public interface OnErrorListener {
    void onError(VariableException error);
}
