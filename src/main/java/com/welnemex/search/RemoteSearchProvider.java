/*
 * Fetches a package's search filters from the server. fetchAllFilters sends a POST to /filters
 * with the session token in the X-Session-Token header. The JSON body carries the package and
 * subscription ids, the inspiration flag, and the selected values for each key. The returned array
 * of attribute objects is folded into one SearchFilter per key, in first-seen order.
 */
package com.welnemex.search;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnemex.ProductAttributeIMPL;
import com.welnemex.bluetooth.ChromaMinerService;
import com.welnemex.error.VariableException;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Asks the server for the filters of a package and subscription.
 */
public class RemoteSearchProvider implements SearchProvider {
    /**
     * Fixed when the provider is built and sent with every request.
     */
    private final String sessionToken;
    private final long subscriptionId;
    private final long packageId;

    public RemoteSearchProvider(String sessionToken, long subscriptionId, long packageId) {
        this.sessionToken = sessionToken;
        this.subscriptionId = subscriptionId;
        this.packageId = packageId;
    }

    /**
     * A refused or failed request throws IllegalStateException with the VariableException as
     * cause.
     */
    @Override
    public Collection<SearchFilter> fetchAllFilters(boolean inspirations, Collection<SearchFilter> selection) {
        JsonObject request = new JsonObject();
        request.addProperty("package_id", packageId);
        request.addProperty("subscription_id", subscriptionId);
        request.addProperty("inspirations", inspirations);
        // selected is always sent, as an empty object when selection is null, for example
        // {"package_id":5,"subscription_id":7,"inspirations":false,"selected":{"color":["red"]}}.
        JsonObject selected = new JsonObject();
        if (selection != null) {
            for (SearchFilter filter : selection) {
                JsonArray values = new JsonArray();
                filter.getValues().forEach(values::add);
                // JsonObject.add replaces an existing key, so with two filters of the same key
                // only the last one's values are sent.
                selected.add(filter.getKey(), values);
            }
        }
        request.add("selected", selected);
        Map<String, SearchFilter> filters = new LinkedHashMap<>();
        try {
            // The response must be a JSON array; getAsJsonArray throws IllegalStateException on
            // anything else.
            for (JsonElement element : ChromaMinerService.requestJson("POST", "/filters", "X-Session-Token",
                    sessionToken, request.toString()).getAsJsonArray()) {
                JsonObject attribute = element.getAsJsonObject();
                // Every element needs the string fields k, v, kt and vt; an absent one makes get
                // return null and getAsString throw NullPointerException.
                String key = attribute.get("k").getAsString();
                // SearchFilter.add drops a value the key already holds, so repeated rows from the
                // server collapse.
                filters.computeIfAbsent(key, SearchFilter::new).add(new ProductAttributeIMPL(key,
                        attribute.get("v").getAsString(), attribute.get("kt").getAsString(),
                        attribute.get("vt").getAsString()));
            }
        } catch (VariableException e) {
            throw new IllegalStateException(e);
        }
        return filters.values();
    }
}
