/*
 * Builds a package's search filters from the local product realm. fetchAllFilters reads the
 * package's products of the requested inspiration kind and keeps those that satisfy the current
 * selection. It then groups every attribute of the kept products by key, one SearchFilter per key.
 * SearchFilter.add drops repeated values, and keys keep the order in which they were first seen.
 */
package com.welnemex.search;

import com.welnemex.RealmManager;
import com.welnemex.product.LocalProductAttribute;

import io.realm.Realm;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the filters of a package from the product realm.
 */
public class LocalSearchProvider implements SearchProvider {
    private final long packageId;

    public LocalSearchProvider(long packageId) {
        this.packageId = packageId;
    }

    /**
     * A product matches when, for every selected key, it has one of that key's selected values.
     */
    @Override
    public Collection<SearchFilter> fetchAllFilters(boolean inspirations, Collection<SearchFilter> selection) {
        // LinkedHashMap keeps keys in the order they are first met among the products.
        Map<String, SearchFilter> filters = new LinkedHashMap<>();
        try (Realm realm = Realm.getInstance(RealmManager.newProductConfiguration())) {
            for (LocalProductDetail product : realm.where(LocalProductDetail.class)
                    .equalTo("packageId", packageId).equalTo("inspiration", inspirations).findAll()) {
                if (matches(product, selection)) {
                    for (LocalProductAttribute attribute : product.getAttributes()) {
                        filters.computeIfAbsent(attribute.getKey(), SearchFilter::new).add(attribute);
                    }
                }
            }
        }
        return filters.values();
    }

    private static boolean matches(LocalProductDetail product, Collection<SearchFilter> selection) {
        // A null selection places no restriction, so every product of the package is kept.
        if (selection == null) {
            return true;
        }
        // Each selected key must be met (AND across keys), and any one of its values suffices (OR
        // within a key). With selection color:[red, blue] and size:[L], a product with color blue
        // and size M fails on size; an empty selection keeps everything.
        for (SearchFilter filter : selection) {
            boolean found = false;
            for (LocalProductAttribute attribute : product.getAttributes()) {
                // |= keeps scanning, and once true the flag stays true.
                found |= attribute.getKey().equals(filter.getKey()) && filter.getValues().contains(attribute.getValue());
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}
