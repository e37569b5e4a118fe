/*
 * Holds the parameters of one product search, with defaults of D50, the 2° observer, DeltaE2000,
 * an empty filter list and an empty sort order. preferOnline chooses the SearchProvider and
 * returns this for chaining. The remote provider carries the configuration's session token, and
 * the local one reads the product realm. Until preferOnline is called, getProvider returns null.
 * Every other member is a setter or getter that stores or returns a value without checks.
 */
package com.welnemex.search;

import com.welnemex.Variable;
import com.welnemex.color.ColorDelta;
import com.welnemex.color.Illuminants;
import com.welnemex.color.Observer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * The parameters of a product search, as JSONUtility.parseSearchParams fills them.
 */
public class ProductSearch {
    /**
     * limit and skip start at 0 and are stored unchecked, so negative values pass through.
     */
    private int limit;
    private int skip;
    /**
     * Null until set; there is no default color.
     */
    private ColorSearchTerm colorSearchTerm;
    private Illuminants targetIlluminant = Illuminants.D50;
    private Observer targetObserver = Observer.TWO_DEGREE;
    private ColorDelta.Types colorDeltaType = ColorDelta.Types.DeltaE2000;
    /**
     * Starts at 0.0 until set.
     */
    private double maximumAcceptableDeltaE;
    private String searchTerm;
    /**
     * setSearchFilters stores the caller's collection itself, not a copy, so the caller's later
     * changes show here; null is accepted too.
     */
    private Collection<SearchFilter> searchFilters = new ArrayList<>();
    private boolean inspirationSearch;
    private SearchProvider provider;
    /**
     * Iteration follows insertion order, which gives the order of the sort keys; nothing checks
     * the keys against allSortKeys.
     */
    private LinkedHashMap<String, Boolean> sortOrder = new LinkedHashMap<>();

    /**
     * The product fields a search can sort by.
     */
    public static String[] allSortKeys() {
        // A new array on each call, so a caller that changes it affects no one else.
        return new String[]{"id", "package_id", "is_inspiration"};
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public void setColorSearchTerm(ColorSearchTerm colorSearchTerm) {
        this.colorSearchTerm = colorSearchTerm;
    }

    public void setTargetIlluminant(Illuminants targetIlluminant) {
        this.targetIlluminant = targetIlluminant;
    }

    public void setTargetObserver(Observer targetObserver) {
        this.targetObserver = targetObserver;
    }

    public void setColorDeltaType(ColorDelta.Types colorDeltaType) {
        this.colorDeltaType = colorDeltaType;
    }

    public void setMaximumAcceptableDeltaE(double maximumAcceptableDeltaE) {
        this.maximumAcceptableDeltaE = maximumAcceptableDeltaE;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public void setSearchFilters(Collection<SearchFilter> searchFilters) {
        this.searchFilters = searchFilters;
    }

    /**
     * Setter that overloads the getter's name and differs only by its parameter.
     */
    public void isInspirationSearch(boolean inspirationSearch) {
        this.inspirationSearch = inspirationSearch;
    }

    /**
     * With prefer true, a remote provider is built with the session token from the current
     * configuration. With false, a local provider is built and subscriptionId is not used.
     */
    public ProductSearch preferOnline(boolean prefer, long subscriptionId, long packageId) {
        // The session token is read once here, so the provider keeps the old token if the
        // configuration changes later; calling preferOnline again picks up the new one.
        if (prefer) {
            provider = new RemoteSearchProvider(Variable.instance().getConfiguration().getSessionToken(),
                    subscriptionId, packageId);
        } else {
            provider = new LocalSearchProvider(packageId);
        }
        return this;
    }

    public ProductSearch preferOnline(boolean prefer) {
        final var configuration = Variable.instance().getConfiguration();
        // Both ids come from the current configuration; the overload then reads the session token
        // from the configuration again.
        return preferOnline(prefer, configuration.getSubscriptionID(), configuration.getPackageId());
    }

    /**
     * Stored without copying, like the filter collection.
     */
    public void setSortOrder(LinkedHashMap<String, Boolean> sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getLimit() {
        return limit;
    }

    public int getSkip() {
        return skip;
    }

    public ColorSearchTerm getColorSearchTerm() {
        return colorSearchTerm;
    }

    public Illuminants getTargetIlluminant() {
        return targetIlluminant;
    }

    public Observer getTargetObserver() {
        return targetObserver;
    }

    public ColorDelta.Types getColorDeltaType() {
        return colorDeltaType;
    }

    public double getMaximumAcceptableDeltaE() {
        return maximumAcceptableDeltaE;
    }

    public String getSearchTerm() {
        return searchTerm;
    }

    /**
     * Returns the stored collection itself, not a copy.
     */
    public Collection<SearchFilter> getSearchFilters() {
        return searchFilters;
    }

    public boolean isInspirationSearch() {
        return inspirationSearch;
    }

    public SearchProvider getProvider() {
        return provider;
    }

    public LinkedHashMap<String, Boolean> getSortOrder() {
        return sortOrder;
    }
}
