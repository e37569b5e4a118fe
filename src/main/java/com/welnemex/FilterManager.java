/*
 * Builds SearchFilterSet objects for React Native bridge calls, each inside a
 * CompletableFuture.supplyAsync task. fetchFilterSet starts from an empty set and returns the set
 * handed to its initialize callback. performFilterOperation rebuilds a set from the three filter
 * lists in the bridge state, adds or removes one attribute, and returns that same set. Both
 * methods pick online mode the same way and pass subscription and package IDs only when both keys
 * are present. Each task blocks on a one-count latch until the set's callback fires, so the future
 * completes only after the set's own asynchronous work.
 */
package com.welnemex;

import com.facebook.react.bridge.ReadableMap;
import com.welnemex.search.SearchFilter;
import com.welnemex.search.SearchFilterSet;

import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import java8.util.concurrent.CompletableFuture;

public class FilterManager {
  static final boolean D = false;
  static final String TAG = "Variable-SDK";
  /**
   * Created eagerly; the class keeps no per-instance state, so instance() always hands out this
   * one shared object.
   */
  private static final FilterManager INSTANCE = new FilterManager();

  public CompletableFuture<SearchFilterSet> fetchFilterSet(
      boolean isInspirationFilterSet, ReadableMap searchOpts) {
    return CompletableFuture.supplyAsync(
        () -> {
          // The callback counts the latch down after storing its result; if the waiting thread is
          // interrupted first, the task returns whatever the reference holds, which may still be
          // null.
          final CountDownLatch latch = new CountDownLatch(1);
          final AtomicReference<SearchFilterSet> filterSet = new AtomicReference<>();
          final SearchFilterSet searchFilterSet =
              new SearchFilterSet()
                  .isInspirationsFilterSet(isInspirationFilterSet);

          if (searchOpts != null) {
            // The inspiration flag sets the default, and only the exact strings "online" and
            // "offline" override it. For example, inspiration true with "offline" gives false, and
            // any other mode string keeps true.
            boolean shouldQueryOnline = isInspirationFilterSet;
            if (searchOpts.hasKey("online_mode")) {
              switch (searchOpts.getString("online_mode")) {
                case "online":
                  shouldQueryOnline = true;
                  break;
                case "offline":
                  shouldQueryOnline = false;
                  break;
              }
            }
            // The IDs arrive as strings; Long.parseLong throws NumberFormatException on bad input,
            // which completes the returned future exceptionally.
            if (searchOpts.hasKey("subscription_id") && searchOpts.hasKey("package_id")) {
              searchFilterSet.preferOnline(
                  shouldQueryOnline,
                  Long.parseLong(searchOpts.getString("subscription_id")),
                  Long.parseLong(searchOpts.getString("package_id")));
            } else {
              searchFilterSet.preferOnline(shouldQueryOnline);
            }

          } else {
            // With no options at all, online is preferred whatever the inspiration flag says.
            searchFilterSet.preferOnline(true);
          }
          searchFilterSet.initialize(
              searchFilters -> {
                filterSet.set(searchFilters);
                latch.countDown();
              });

          try {
            latch.await();
          } catch (InterruptedException ignored) {
          }

          return filterSet.get();
        });
  }

  public CompletableFuture<SearchFilterSet> performFilterOperation(
      ReadableMap attr, ReadableMap state, boolean add) {
    return CompletableFuture.supplyAsync(
        () -> {
          final Collection<SearchFilter> availableFilters =
              JSONUtility.parseSearchFilters(state, "availableFilters");

          final Collection<SearchFilter> selectedFilters =
              JSONUtility.parseSearchFilters(state, "selectedFilters");

          final Collection<SearchFilter> allFilters =
              JSONUtility.parseSearchFilters(state, "allFilters");

          // Only the translated key and value are passed to add or remove; the raw "k" and "v" are
          // not read from attr.
          final String key = attr.getString("kt");
          final String val = attr.getString("vt");
          final boolean inspirationFilterSet = state.getBoolean("isInspirationsFilterSet");

          // Same rule as in fetchFilterSet: the inspiration flag is the default, and only "online"
          // or "offline" override it.
          boolean onlineMode = inspirationFilterSet;
          if (state.hasKey("online_mode")) {
            switch (state.getString("online_mode")) {
              case "online":
                onlineMode = true;
                break;
              case "offline":
                onlineMode = false;
                break;
            }
          }

          final CountDownLatch latch = new CountDownLatch(1);

          final SearchFilterSet set =
              new SearchFilterSet(allFilters, availableFilters, selectedFilters)
                  .isInspirationsFilterSet(inspirationFilterSet);
          if (state.hasKey("subscription_id") && state.hasKey("package_id")) {
            set.preferOnline(
                onlineMode,
                Long.parseLong(state.getString("subscription_id")),
                Long.parseLong(state.getString("package_id")));
          } else {
            set.preferOnline(onlineMode);
          }

          if (add) {
            // The callback result is ignored; the mutated set itself is what the future yields.
            set.add(
                key,
                val,
                (searchFilters) -> {
                  latch.countDown();
                });
          } else {
            set.remove(key, val, (searchFilters) -> latch.countDown());
          }

          try {
            latch.await();
          } catch (InterruptedException ignored) {
          }
          return set;
        });
  }

  public static FilterManager instance() {
    return INSTANCE;
  }
}
