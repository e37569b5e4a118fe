package com.welnemex.product;

/**
 * A key and value of a product, raw and translated for display.
 */
public interface ProductAttribute {
    String getKey();

    String getValue();

    String getTranslatedKey();

    String getTranslatedValue();
}
