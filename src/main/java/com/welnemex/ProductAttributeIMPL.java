/*
 * Holds a product attribute's key, value and their translated display forms as four final strings.
 * The constructor sets them once and the ProductAttribute getters return them unchanged.
 */
package com.welnemex;

import com.welnemex.product.ProductAttribute;

/**
 * A product attribute as the JavaScript side sends it ("k", "v", "kt", "vt").
 */
public class ProductAttributeIMPL implements ProductAttribute {
    private final String key;
    private final String value;
    private final String translatedKey;
    private final String translatedValue;

    /**
     * No argument is checked: a null is stored and later returned as null by its getter.
     */
    public ProductAttributeIMPL(String key, String value, String translatedKey, String translatedValue) {
        this.key = key;
        this.value = value;
        this.translatedKey = translatedKey;
        this.translatedValue = translatedValue;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getTranslatedKey() {
        return translatedKey;
    }

    @Override
    public String getTranslatedValue() {
        return translatedValue;
    }
}
