package com.welnemex.search;

import com.welnemex.product.ProductAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Where the filter search gets its attribute values: the product realm or the server.
 */
public interface SearchProvider {
    /**
     * Every attribute key with the values it takes among the products matching the selection
     * (null: all products).
     */
    Collection<SearchFilter> fetchAllFilters(boolean inspirations, Collection<SearchFilter> selection);

    /**
     * For each key, the translated values still present among the products matching the
     * selection; empty when no product matches.
     */
    default Map<String, Collection<String>> fetchFilters(boolean inspirations, Collection<SearchFilter> selection) {
        Map<String, Collection<String>> values = new HashMap<>();
        for (SearchFilter filter : fetchAllFilters(inspirations, selection)) {
            Collection<String> translated = new ArrayList<>();
            for (ProductAttribute attribute : filter.getAttributes()) {
                translated.add(attribute.getTranslatedValue());
            }
            values.put(filter.getKey(), translated);
        }
        return values;
    }
}
