/*
 * Drives FilterManager the way the JavaScript side does: it fetches a filter set, converts it with
 * JSONUtility, then sends back a state map with one filter to add or remove and reads the
 * converted result. Each test starts the server through Host.startCloud and the SDK through
 * Host.startSdk, and stops the server afterwards. The filter descriptors and the IDS fragment are
 * spliced into JSON strings given to BridgeConversionTest.map. The expected counts, such as seven
 * available filters, and which values drop out depend on the filter data the server and the local
 * product data provide.
 */
package com.welnemex;

import static com.welnemex.BridgeConversionTest.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.welnemex.bluetooth.ChromaMinerService;
import com.welnemex.error.VariableException;
import com.welnemex.search.ProductSearch;
import com.welnemex.search.RemoteSearchProvider;
import com.welnemex.search.SearchFilterSet;
import com.welnemex.standin.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Filter sets and filter operations, as the JavaScript side drives FilterManager.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterSearchTest {
    /**
     * Members only, not a whole object, so they can be spliced into other objects. The ids are
     * strings that must read as numbers: "three" is refused in badIdsAndMissingKeysAreRefused.
     */
    private static final String IDS = "\"subscription_id\":\"3\",\"package_id\":\"44\"";
    /**
     * k and v are the raw key and value, kt and vt the display texts that values() reads back. RED
     * and BLUE share the key color_family, so they belong to one category, while GLOSS is in
     * sheen.
     */
    private static final String RED = "{\"k\":\"color_family\",\"v\":\"red\",\"kt\":\"Colour family\",\"vt\":\"Red\"}";
    private static final String BLUE = "{\"k\":\"color_family\",\"v\":\"blue\",\"kt\":\"Colour family\",\"vt\":\"Blue\"}";
    private static final String GLOSS = "{\"k\":\"sheen\",\"v\":\"gloss\",\"kt\":\"Sheen\",\"vt\":\"Gloss\"}";
    /**
     * Started anew in setUp and stopped in tearDown, so every test gets its own server.
     */
    private CloudStandIn cloud;

    @Before
    public void setUp() throws Exception {
        // startCloud also points ChromaMinerService at this server and restores its API key, which
        // badIdsAndMissingKeysAreRefused sets to null.
        cloud = Host.startCloud();
        Host.startSdk();
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    /**
     * Collects the vt text of each entry in the named array, in array order, so tests can check
     * both the membership and the order of selections.
     */
    private static List<String> values(WritableMap converted, String list) {
        List<String> values = new ArrayList<>();
        ReadableArray array = converted.getArray(list);
        for (int i = 0; i < array.size(); i++) {
            values.add(array.getMap(i).getString("vt"));
        }
        return values;
    }

    /**
     * The state JS sends back: the set as JSONUtility gives it, with the first available filters as
     * all filters.
     */
    private static ReadableMap state(WritableMap converted, ReadableArray all, String mode) {
        // isInspirationsFilterSet is fixed to false. allFilters is always the list from the test's
        // first fetch, so the full list stays the same while the selected and available lists
        // change with each operation.
        WritableMap state = map("{\"isInspirationsFilterSet\":false,\"online_mode\":\"" + mode + "\"," + IDS + "}");
        state.putArray("selectedFilters", converted.getArray("selectedFilters"));
        state.putArray("availableFilters", converted.getArray("availableFilters"));
        state.putArray("allFilters", all);
        return state;
    }

    /**
     * The plain filter set, offline or online, as JSONUtility gives it to JS.
     */
    private static WritableMap fetch(String mode) throws Exception {
        // The false argument asks for the product filter set; passing true gives the inspiration
        // set, as the first test shows. Host.await runs the main looper until the future
        // completes.
        return JSONUtility.convert(Host.await(FilterManager.instance()
                .fetchFilterSet(false, map("{\"online_mode\":\"" + mode + "\"," + IDS + "}"))));
    }

    /**
     * json is the descriptor of the one filter to change; add true adds it to the selection and
     * false removes it.
     */
    private static WritableMap operation(ReadableMap state, String json, boolean add) throws Exception {
        return JSONUtility.convert(Host.await(FilterManager.instance().performFilterOperation(map(json), state, add)));
    }

    /**
     * Offline and online fetches should offer the same number of filters, 7, with nothing
     * selected. The inspiration set is fetched with null parameters, and an inspiration search
     * without online_mode is expected to use RemoteSearchProvider.
     */
    @Test
    public void filterSetsComeFromTheProductRealmOrTheServer() throws Exception {
        WritableMap offline = fetch("offline");
        assertEquals(7, values(offline, "availableFilters").size());
        assertEquals(0, values(offline, "selectedFilters").size());
        WritableMap online = fetch("online");
        assertEquals(values(offline, "availableFilters").size(), values(online, "availableFilters").size());

        // Inspiration sets are online by default; their single room value is not a filter.
        SearchFilterSet inspirations = Host.await(FilterManager.instance().fetchFilterSet(true, null));
        List<String> inspirationValues = values(JSONUtility.convert(inspirations), "availableFilters");
        assertEquals(4, inspirationValues.size());
        assertFalse(inspirationValues.contains("Living"));

        ProductSearch search = Host.await(JSONUtility.parseSearchParams(map(
                "{\"search_type\":\"inspirations\",\"color_search_opts\":{" + IDS + "}}")));
        assertTrue(search.isInspirationSearch());
        assertTrue(search.getProvider() instanceof RemoteSearchProvider);
    }

    /**
     * Selecting Blue drops Gloss, which no blue product has, but keeps Red because values in the
     * same category as the selection stay on offer. Six of the seven remain, and removing Blue
     * brings all seven back.
     */
    @Test
    public void addingNarrowsAndRemovingWidens() throws Exception {
        WritableMap first = fetch("offline");
        ReadableArray all = first.getArray("availableFilters");

        WritableMap added = operation(state(first, all, "offline"), BLUE, true);
        assertEquals(List.of("Blue"), values(added, "selectedFilters"));
        List<String> narrowed = values(added, "availableFilters");
        assertFalse(narrowed.contains("Gloss"));
        assertTrue(narrowed.contains("Red"));
        assertEquals(6, narrowed.size());

        WritableMap removed = operation(state(added, all, "offline"), BLUE, false);
        assertTrue(values(removed, "selectedFilters").isEmpty());
        assertEquals(7, values(removed, "availableFilters").size());
    }

    /**
     * Run in both modes. After Red and Kitchen are chosen, removing Red must recompute
     * availability from Kitchen alone, so Red, Blue, Matt and Satin are offered again while Gloss
     * stays out.
     */
    @Test
    public void removingACategoryLetsTheOtherSelectionWidenIt() throws Exception {
        for (String mode : List.of("offline", "online")) {
            WritableMap first = fetch(mode);
            ReadableArray all = first.getArray("availableFilters");
            WritableMap withRed = operation(state(first, all, mode), RED, true);
            WritableMap withKitchen = operation(state(withRed, all, mode),
                    "{\"k\":\"room\",\"v\":\"kitchen\",\"kt\":\"Room\",\"vt\":\"Kitchen\"}", true);
            WritableMap removed = operation(state(withKitchen, all, mode), RED, false);
            assertEquals(List.of("Kitchen"), values(removed, "selectedFilters"));
            List<String> available = values(removed, "availableFilters");
            assertTrue(mode, available.containsAll(List.of("Red", "Blue", "Matt", "Satin")));
            assertFalse(mode, available.contains("Gloss"));
        }
    }

    /**
     * A selection that would match no product is undone, an add of a value that is already
     * selected changes nothing, and a removal stands even when the remaining selection matches
     * nothing.
     */
    @Test
    public void aSelectionMatchingNoProductIsUndone() throws Exception {
        WritableMap first = fetch("online");
        ReadableArray all = first.getArray("availableFilters");
        WritableMap blue = operation(state(first, all, "online"), BLUE, true);
        // JS still offers gloss, which no blue product has.
        WritableMap stale = map("{}");
        stale.putArray("selectedFilters", blue.getArray("selectedFilters"));
        stale.putArray("availableFilters", all);
        WritableMap gloss = operation(state(stale, all, "online"), GLOSS, true);
        assertEquals(List.of("Blue"), values(gloss, "selectedFilters"));
        // Adding a value already chosen leaves the set as it was.
        assertEquals(List.of("Blue"), values(operation(state(gloss, all, "online"), BLUE, true), "selectedFilters"));

        // Red or Blue with Gloss matches one red product; taking Red away matches none, and the
        // removal stands without losing Blue.
        WritableMap red = operation(state(first, all, "online"), RED, true);
        WritableMap redBlue = operation(state(red, all, "online"), BLUE, true);
        WritableMap withGloss = operation(state(redBlue, all, "online"), GLOSS, true);
        // The selection keeps the order in which the values were added.
        assertEquals(List.of("Red", "Blue", "Gloss"), values(withGloss, "selectedFilters"));
        WritableMap removed = operation(state(withGloss, all, "online"), RED, false);
        assertEquals(List.of("Blue", "Gloss"), values(removed, "selectedFilters"));
    }

    /**
     * Ids that are not numeric fail the future, so Host.await throws ExecutionException. A
     * RemoteSearchProvider created with null throws IllegalStateException wrapping a
     * VariableException with code 401. With API_KEY null, fetchDeviceData throws code 401
     * directly.
     */
    @Test
    public void badIdsAndMissingKeysAreRefused() {
        assertThrows(ExecutionException.class, () -> Host.await(FilterManager.instance()
                .fetchFilterSet(false, map("{\"subscription_id\":\"three\",\"package_id\":\"44\"}"))));
        IllegalStateException noSession = assertThrows(IllegalStateException.class,
                () -> new RemoteSearchProvider(null, 3, 44).fetchAllFilters(false, null));
        assertEquals(401, ((VariableException) noSession.getCause()).getCode());
        ChromaMinerService.Session.API_KEY = null;
        VariableException noKey = assertThrows(VariableException.class, () -> ChromaMinerService.fetchDeviceData("01"));
        assertEquals(401, noKey.getCode());
    }
}
