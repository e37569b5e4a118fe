/*
 * Checked exception that carries a numeric code beside its message, for example 9000, 9001, 9002,
 * 9009 or 9017.
 */
package com.welnemex.error;

/**
 * An SDK error with a numeric code.
 */
public class VariableException extends Exception {

    /**
     * A single shared instance, so its stack trace is the one captured at class load, not where it
     * is thrown.
     */
    public static final VariableException INCOMPATIBLE_MODE =
            new VariableException(9017, "measurement mode not supported by this device");

    private final int code;

    public VariableException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
