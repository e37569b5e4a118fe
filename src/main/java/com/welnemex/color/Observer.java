package com.welnemex.color;

import java.util.Locale;

/**
 * CIE standard observers: the 1931 2° and the 1964 10° observer.
 */
public enum Observer {
    TWO_DEGREE, TEN_DEGREE;

    /**
     * Reads what toString and name() write, in any case; an unknown name throws
     * IllegalArgumentException.
     */
    public static Observer fromString(String name) {
        return valueOf(name.trim().toUpperCase(Locale.ROOT));
    }
}
