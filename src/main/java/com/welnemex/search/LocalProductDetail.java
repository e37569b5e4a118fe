/*
 * Realm record of one product. LocalSearchProvider selects these by packageId and inspiration and
 * reads their attributes to build filters.
 */
package com.welnemex.search;

import com.welnemex.product.LocalProductAttribute;
import com.welnemex.product.LocalProductImage;
import com.welnemex.product.OfflineSpectralColor;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A product of a package, as the product realm keeps it (VRLMOfflineProduct).
 */
public class LocalProductDetail extends RealmObject {
    /**
     * Primary key; ids are unique within the product realm.
     */
    @PrimaryKey
    private long id;
    /**
     * Queried by name as "packageId" in LocalSearchProvider, so renaming it breaks that string
     * query.
     */
    private long packageId;
    /**
     * Queried by name as "inspiration", which separates inspiration products from ordinary ones.
     */
    private boolean inspiration;
    /**
     * The lists start empty rather than null on unmanaged instances.
     */
    private RealmList<LocalProductAttribute> attributes = new RealmList<>();
    private OfflineSpectralColor spectrum;
    private RealmList<LocalProductImage> images = new RealmList<>();
    private RealmList<OfflineBatchedLabColor> batchedLabs = new RealmList<>();

    public RealmList<LocalProductAttribute> getAttributes() {
        return attributes;
    }

    public OfflineSpectralColor getSpectrum() {
        return spectrum;
    }
}
