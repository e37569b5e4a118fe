package com.welnemex.color;

/**
 * Anything that can be shown as a screen color.
 */
public interface Colorable {
    int toColor();

    String toHex();
}
