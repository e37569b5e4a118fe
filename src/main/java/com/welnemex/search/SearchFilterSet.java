package com.welnemex.search;

import android.util.Log;

import com.welnemex.Configuration;
import com.welnemex.Variable;
import com.welnemex.product.ProductAttribute;
import com.welnemex.util.ThreadMarshaller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import java8.util.concurrent.CompletableFuture;
import java8.util.function.Predicate;
import java8.util.stream.Collectors;
import java8.util.stream.StreamSupport;

public final class SearchFilterSet {
    private SearchProvider provider;
    private boolean isInspirationSet = false;
    /**
     * All three maps compare keys ignoring case, so "Color" and "color" share one entry.
     */
    private final Map<String, SearchFilter> selectedFilters = new TreeMap<>(String::compareToIgnoreCase);
    private final Map<String, SearchFilter> availableSearchFilters = new TreeMap<>(String::compareToIgnoreCase);
    private final Map<String, SearchFilter> allFilters = new TreeMap<>(String::compareToIgnoreCase);

    public SearchFilterSet() {
        preferOnline(false);
    }

    public SearchFilterSet(final Collection<SearchFilter> all, final Collection<SearchFilter> available, final Collection<SearchFilter> selected) {
        this.preferOnline(false);
        // Fills the three maps at once and joins, so every map is loaded when the constructor
        // returns.
        CompletableFuture.allOf(
                CompletableFuture.supplyAsync(() -> addAll(all, allFilters)),
                CompletableFuture.supplyAsync(() -> addAll(available, availableSearchFilters)),
                CompletableFuture.supplyAsync(() -> addAll(selected, selectedFilters))
        ).join();
    }

    private static boolean addAll(final Collection<SearchFilter> filters, final Map<String, SearchFilter> destination) {
        StreamSupport.stream(filters)
                .map(filter -> CompletableFuture.supplyAsync(() -> add(destination, filter)))
                .forEach(CompletableFuture::join);
        return true;
    }

    /**
     * A key already present is merged into the existing filter rather than replaced, so duplicate
     * keys in the input add their attributes to one filter.
     */
    private static boolean add(final Map<String, SearchFilter> destination, final SearchFilter filter) {
        final var existing = destination.get(filter.getKey());
        if (existing == null) {
            destination.put(filter.getKey(), filter);
        } else {
            existing.addAll(filter.getAttributes());
        }
        return true;
    }

    /**
     * Passing true also switches to a remote provider. Passing false leaves the current provider
     * as it is.
     */
    public SearchFilterSet isInspirationsFilterSet(boolean inspirationSet) {
        isInspirationSet = inspirationSet;
        if (inspirationSet) {
            this.preferOnline(true);
        }
        return this;
    }

    public synchronized Collection<SearchFilter> getSelectedFilters() {
        return new ArrayList<>(selectedFilters.values());
    }

    public synchronized Collection<String> getSelectedValues(String key) {
        final var value = selectedFilters.get(key);
        return value == null ? new ArrayList<>() : value.getValues();
    }

    /**
     * With prefer true, a remote provider is built with the session token from the current
     * configuration. With false, a local provider is built and subscriptionId is not used.
     */
    public SearchFilterSet preferOnline(boolean prefer, long subscriptionId, long packageId) {
        if (prefer) {
            final var configuration = Variable.instance().getConfiguration();
            provider = new RemoteSearchProvider(configuration.getSessionToken(), subscriptionId, packageId);
        } else {
            provider = new LocalSearchProvider(packageId);
        }
        return this;
    }

    public SearchFilterSet preferOnline(boolean prefer) {
        final var configuration = Variable.instance().getConfiguration();
        return preferOnline(prefer, configuration.getSubscriptionID(), configuration.getPackageId());
    }

    public synchronized SearchFilter getAvailableSearchFilter(String key) {
        return find(availableSearchFilters, key);
    }

    public synchronized Collection<SearchFilter> getAvailableFilters() {
        return new ArrayList<>(availableSearchFilters.values());
    }

    public synchronized Collection<SearchFilter> getAllFilters() {
        return new ArrayList<>(allFilters.values());
    }

    public synchronized Collection<String> getAvailableKeys() {
        return new ArrayList<>(availableSearchFilters.keySet());
    }

    /**
     * Returns at once and fetches off the calling thread, holding the set's lock while it fills
     * the maps. Only filters with more than one value are kept. The listener is called on the main
     * thread when the fetch is done.
     */
    public void initialize(final OnSearchFilterFetchListener listener) {
        CompletableFuture.runAsync(() -> {
            synchronized (this) {
                for (SearchFilter filter : provider.fetchAllFilters(isInspirationSet, null)) {
                    if (filter.sizeOfValues() > 1) {
                        allFilters.put(filter.getKey(), filter);
                        availableSearchFilters.put(filter.getKey(), filter);
                    }
                }
            }
            // notify on the main thread
            ThreadMarshaller.dispatch(() -> listener.onFilterFetch(this));
        });
    }

    /**
     * The attribute matches key and either the raw or the translated value. For a key that is
     * already selected, a value with the same translated value (ignoring case) is ignored, as is a
     * key no longer available. In both cases the set stays as it is and the listener gets it.
     */
    public synchronized void add(String key, String value, final OnSearchFilterFetchListener listener) {
        final var item = find(allFilters, key, value);
        final var selectedFilter = find(selectedFilters, key);

        if (selectedFilter == null) {
            final var filter = new SearchFilter(item.getKey(), Arrays.asList(item));
            selectedFilters.put(item.getKey(), filter);
        } else {
            if (selectedFilter.containsValue(selectedFilterItem -> selectedFilterItem.getTranslatedValue().equalsIgnoreCase(item.getTranslatedValue()))) {
                ThreadMarshaller.dispatch(() -> listener.onFilterFetch(this));
                return; // don't add the same filter twice
            }

            if (!availableSearchFilters.containsKey(item.getKey())) { // don't add invalid filters
                ThreadMarshaller.dispatch(() -> listener.onFilterFetch(this));
                return;
            }

            selectedFilter.add(item);
        }

        // Narrowing runs off the calling thread under the set's lock, and the listener fires on the
        // main thread after it.
        CompletableFuture.runAsync(() -> {
            update(item, true);
            // notify on the main thread
            ThreadMarshaller.dispatch(() -> listener.onFilterFetch(this));
        });

    }

    /**
     * Rebuilds the available filters from the provider's answer for the whole current selection.
     * An empty answer after adding means the selection matches nothing, so the item is deselected,
     * which runs this update again. After a removal the empty answer stands.
     */
    private synchronized void update(final ProductAttribute item, final boolean isAdding) {
        Map<String, SearchFilter> map = new HashMap<>();

        long startingTime = System.currentTimeMillis();
        Map<String, Collection<String>> filteredFilter = provider.fetchFilters(isInspirationSet, selectedFilters.values());
        Log.d("Variable-SDK", "fetchFilters took " + (System.currentTimeMillis() - startingTime) + " ms");

        if (filteredFilter.size() == 0 && isAdding) { // the current selection yields no results
            // log the occurrence
            Log.d("Variable-SDK", "invalid filter set configuration. deselecting until valid");
            // undo the selection of this attribute
            deselect(item.getKey(), item.getTranslatedValue());
            return;
        }

        // Map to iterate through the keys of the filter and the values.
        for (Map.Entry<String, Collection<String>> entry : filteredFilter.entrySet()) {
            // This finds the reference to the filter object using the key.
            final var filter = find(allFilters, entry.getKey());

            if (filter == null) {
                continue;
            }
            // this code is run in parallel and finds the intersection of the two lists
            var attributes = StreamSupport.parallelStream(filter.getAttributes())
                    .filter(val -> entry.getValue().contains(val.getTranslatedValue()))
                    .collect(Collectors.toSet());
            map.put(filter.getKey(), new SearchFilter(filter.getKey(), attributes));  // add that value in for that key
        }

        // While the chosen attribute's category is still selected, it keeps its values from before
        // the update, so its other values stay selectable. Once it is deselected, the provider's
        // answer stands.
        if (selectedFilters.containsKey(item.getKey())) {
            final var searchFilter = availableSearchFilters.get(item.getKey());
            map.put(item.getKey(), searchFilter);  // keep the chosen attribute's category as it was available
        }

        // if we only have one selected filter, then we need to return all values from that category
        if (selectedFilters.size() == 1) {
            final var filterKey = selectedFilters.keySet().iterator().next();
            final var filter = find(allFilters, filterKey);

            if (filter == null) {
                Log.wtf("Variable-SDK", "did not find search filter (code 100)");
            }

            map.put(filterKey, new SearchFilter(filterKey, filter.getAttributes()));
        }

        // The map is replaced whole. Categories missing from the provider's answer stop being
        // available.
        availableSearchFilters.clear();
        availableSearchFilters.putAll(map);
    }

    /**
     * Removes one value, or the whole key when it held the last value. When nothing is left
     * selected, every filter becomes available again without asking the provider. Otherwise the
     * available set is recomputed.
     */
    private synchronized void deselect(String key, String value) {
        final var item = find(allFilters, key, value);
        final var currentSelectedFilter = selectedFilters.get(item.getKey());
        if (currentSelectedFilter == null) return;
        if (currentSelectedFilter.sizeOfValues() == 1) {
            selectedFilters.remove(item.getKey());
            availableSearchFilters.put(item.getKey(), availableSearchFilters.get(item.getKey()));
        } else {
            currentSelectedFilter.remove(valueItem -> Objects.equals(valueItem.getValue(), item.getValue()));
        }
        if (selectedFilters.size() == 0) {
            availableSearchFilters.clear();
            availableSearchFilters.putAll(allFilters);
            return;
        }
        update(item, false);
    }

    /**
     * Returns at once. The listener runs on the main thread only after deselect completes. If
     * deselect throws, the thenApply stage is skipped and the listener is not called.
     */
    public void remove(String key, String value, final OnSearchFilterFetchListener listener) {
        CompletableFuture
                .runAsync(() -> deselect(key, value))
                .thenApply((v) -> {
                    // notify on the main thread
                    ThreadMarshaller.dispatch(() -> listener.onFilterFetch(this));
                    return null;
                });
    }

    /**
     * Looks up the map key first, ignoring case. If that fails, it finds an attribute whose raw or
     * translated key equals key and returns the filter under its translated key, falling back to
     * its raw key. Returns null when nothing matches.
     */
    private static SearchFilter find(Map<String, SearchFilter> in, String key) {
        final var found = in.get(key);
        if (found != null) {
            return found;
        }
        ProductAttribute attribute = null;

        for (var filter : in.values()) {
            if (filter == null) {
                continue;
            }
            attribute = filter.getAttribute(x -> Objects.equals(x.getKey(), key) || Objects.equals(x.getTranslatedKey(), key));
            if (attribute != null) {
                break;
            }
        }

        if (attribute == null) {
            return null;
        }
        final var foundByTranslatedKey = in.get(attribute.getTranslatedKey());
        return foundByTranslatedKey == null ? in.get(attribute.getKey()) : foundByTranslatedKey;
    }


    /**
     * Searches only that filter when key is a map key. Otherwise it takes the first attribute in
     * any filter whose translated key equals key. Returns null when nothing matches.
     */
    private static ProductAttribute find(Map<String, SearchFilter> where, String key, String value) {

        // matches either the translated or the raw value
        Predicate<ProductAttribute> valuePredicate = attribute -> Objects.equals(attribute.getTranslatedValue(), value) || Objects.equals(attribute.getValue(), value);

        if (where.containsKey(key)) {
            return Objects.requireNonNull(where.get(key)).getAttribute(valuePredicate);
        } else {
            Predicate<ProductAttribute> item = attribute -> Objects.equals(attribute.getTranslatedKey(), key) && valuePredicate.test(attribute);
            for (SearchFilter searchFilter : where.values()) {
                var attribute = searchFilter.getAttribute(item);
                if (attribute != null) {
                    return attribute;
                }
            }

            return null;
        }
    }
}
