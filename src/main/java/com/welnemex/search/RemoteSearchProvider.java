package com.welnemex.search;

import java.util.Collection;
import java.util.Map;

/**
 * Asks the server for the filters of a package and subscription.
 */
public class RemoteSearchProvider implements SearchProvider {
    private final String sessionToken;
    private final long subscriptionId;
    private final long packageId;

    public RemoteSearchProvider(String sessionToken, long subscriptionId, long packageId) {
        this.sessionToken = sessionToken;
        this.subscriptionId = subscriptionId;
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
