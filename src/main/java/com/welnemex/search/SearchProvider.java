package com.welnemex.search;

import java.util.Collection;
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
    Map<String, Collection<String>> fetchFilters(boolean inspirations, Collection<SearchFilter> selection);
}
