package com.welnemex.color;

import java.util.Locale;

/**
 * Reference illuminants a color can be expressed under.
 */
public enum Illuminants {
    A, B, C, D50, D65, E, F2, F7, F11;

    /**
     * Reads what toString and name() write, in any case; an unknown name throws
     * IllegalArgumentException.
     */
    public static Illuminants fromString(String name) {
        return valueOf(name.trim().toUpperCase(Locale.ROOT));
    }
}
