package com.welnemex;

import com.welnemex.product.LocalProductAttribute;
import com.welnemex.product.LocalProductImage;
import com.welnemex.product.OfflineSpectralColor;
import com.welnemex.search.LocalProductDetail;
import com.welnemex.search.OfflineBatchedLabColor;

import io.realm.annotations.RealmModule;

/**
 * The product realm's model classes; io.realm.ProductRealmModuleMediator serves them.
 */
@RealmModule(classes = {LocalProductDetail.class, LocalProductAttribute.class, OfflineSpectralColor.class,
        LocalProductImage.class, OfflineBatchedLabColor.class})
public class ProductRealmModule {
}
