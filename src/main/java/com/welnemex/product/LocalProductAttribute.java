/*
 * Realm record of one product attribute, exposed read-only through ProductAttribute.
 * LocalSearchProvider groups these by key into SearchFilter values.
 */
package com.welnemex.product;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A product's key and value (VRLMProductKV).
 */
public class LocalProductAttribute extends RealmObject implements ProductAttribute {
    /**
     * Primary key, so ids must be unique within the product realm.
     */
    @PrimaryKey
    private String id;
    private String key;
    private String value;
    private String translatedKey;
    private String translatedValue;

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
