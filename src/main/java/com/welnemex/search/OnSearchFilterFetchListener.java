/*
 * Callback interface that receives a set of search filters once fetched.
 */
package com.welnemex.search;

public interface OnSearchFilterFetchListener {
    void onFilterFetch(SearchFilterSet filterSet);
}
