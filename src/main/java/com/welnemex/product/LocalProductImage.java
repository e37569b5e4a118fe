package com.welnemex.product;

import io.realm.RealmObject;

/**
 * A product's image (VRLMProductImage).
 */
public class LocalProductImage extends RealmObject {
    private String url;
}
