package com.welnemex.search;

import io.realm.RealmObject;

/**
 * A product's Lab for one batch (VRLMBatchedLab).
 */
public class OfflineBatchedLabColor extends RealmObject {
    private String batch;
    private double L;
    private double a;
    private double b;
    private String illuminant;
    private String observer;
}
