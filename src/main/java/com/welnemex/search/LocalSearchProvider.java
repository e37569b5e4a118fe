package com.welnemex.search;

import java.util.Collection;
import java.util.Map;

/**
 * Reads the filters of a package from the product realm.
 */
public class LocalSearchProvider implements SearchProvider {
    private final long packageId;

    public LocalSearchProvider(long packageId) {
        this.packageId = packageId;
    }

    @Override
    public Collection<SearchFilter> fetchAllFilters(boolean inspirations, Collection<SearchFilter> selection) {
        throw new UnsupportedOperationException("issue 6");
    }

    @Override
    public Map<String, Collection<String>> fetchFilters(boolean inspirations, Collection<SearchFilter> selection) {
        throw new UnsupportedOperationException("issue 6");
    }
}
