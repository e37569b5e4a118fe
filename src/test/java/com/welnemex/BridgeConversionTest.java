/*
 * Checks how JSONUtility moves data between Gson JSON, React Native bridge maps, SDK models and
 * ProductSearch objects, running under RobolectricTestRunner. The static map helper turns JSON
 * text into a WritableMap, so every test writes its input as a JSON string, and FilterSearchTest
 * imports the same helper. parseSearchParams returns a future, so its results are read through
 * get(), and a refused input only shows up as the ExecutionException that get() throws.
 */
package com.welnemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.welnemex.color.ColorDelta;
import com.welnemex.color.Illuminants;
import com.welnemex.color.Lab;
import com.welnemex.color.Observer;
import com.welnemex.color.SpectralCurve;
import com.welnemex.error.BluetoothDiscoveryException;
import com.welnemex.error.VariableException;
import com.welnemex.search.LocalSearchProvider;
import com.welnemex.search.ProductSearch;
import com.welnemex.search.SearchFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Conversions between SDK models and the bridge types, and search parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeConversionTest {

    /**
     * The text must be a JSON object, because Gson parses it into a JsonObject before
     * JSONUtility.convertJsonToMap builds the bridge map from it.
     */
    static WritableMap map(String json) {
        return JSONUtility.convertJsonToMap(new Gson().fromJson(json, JsonObject.class));
    }

    /**
     * Round trip through a bridge map and back to plain Java collections, showing how nulls and
     * numbers are handled.
     */
    @Test
    public void jsonBecomesBridgeMapsAndBack() {
        ReadableMap map = map("{\"n\":3,\"s\":\"x\",\"t\":true,\"gone\":null,\"o\":{\"a\":[1,null,\"y\",[2],{\"z\":false}]}}");
        // A member whose value is JSON null is left out of the map entirely rather than stored as
        // a null entry.
        assertFalse(map.hasKey("gone"));
        ReadableArray array = map.getMap("o").getArray("a");
        // The array a has five elements in the JSON; the null inside it is dropped as well,
        // leaving 4.
        assertEquals(4, array.size());
        // Deconstruction turns nested bridge maps into Maps and bridge arrays into Lists, so the
        // result can be compared with ordinary Java values.
        Map<String, Object> plain = JSONUtility.recursivelyDeconstructReadableMap(map);
        // Every number comes back as a Double: the integer 3 is read back as 3.0.
        assertEquals(3.0, plain.get("n"));
        assertEquals(true, plain.get("t"));
        List<?> list = (List<?>) ((Map<?, ?>) plain.get("o")).get("a");
        // The nested [2] becomes a List holding 2.0, and {"z":false} becomes a Map, with element
        // order kept.
        assertEquals(Arrays.asList(1.0, "y", Arrays.asList(2.0), Map.of("z", false)), list);
    }

    /**
     * Each SDK model gets its own bridge keys: Lab writes L with the illuminant and observer as
     * their names, and a product attribute puts its display texts under kt and vt.
     */
    @Test
    public void modelsBecomeBridgeMaps() {
        WritableMap lab = JSONUtility.convert(new Lab(50, 1, 2, Illuminants.D65, Observer.TEN_DEGREE));
        assertEquals(50, lab.getDouble("L"), 0);
        assertEquals("D65", lab.getString("illuminant"));
        assertEquals("TEN_DEGREE", lab.getString("observer"));

        WritableMap attribute = JSONUtility.convert(new ProductAttributeIMPL("c", "r", "Colour", "Red"));
        assertEquals("Red", attribute.getString("vt"));
        assertEquals("Colour", attribute.getString("kt"));

        // The curve is handed over as a lambda that yields it; start 400 and step 20 come out as
        // ints, and index 2 of curve holds the third sample, 0.3.
        WritableMap spectrum = JSONUtility.convert(() -> new SpectralCurve("b", new double[]{0.1, 0.2, 0.3}, 400, 20));
        assertEquals(400, spectrum.getInt("start"));
        assertEquals(20, spectrum.getInt("step"));
        assertEquals(0.3, spectrum.getArray("curve").getDouble(2), 1e-6);

        // A scan is built from the curve's own map plus batch and serial keys, serialised with
        // Gson and read back by ColorScan.create. convertSpectralScan is then expected to keep
        // both the serial and the two-sample curve.
        Map<String, Object> scan = new SpectralCurve("b", new double[]{0.1, 0.2}, 400, 10).toMap();
        scan.put("batch", "b");
        scan.put("serial", "01");
        WritableMap converted = (WritableMap) JSONUtility.convertSpectralScan(
                com.welnemex.color.ColorScan.create(new Gson().toJson(scan)));
        assertEquals("01", converted.getString("serial"));
        assertEquals(2, converted.getArray("curve").size());
    }

    /**
     * Error maps hold the numeric code as a string, such as "9009". An empty message is replaced
     * by "no-message-present". A data map is written only when the error carries extra values:
     * BluetoothDiscoveryException(2) puts 2 under data.android_error_code.
     */
    @Test
    public void errorsCarryCodeMessageAndScanError() {
        WritableMap plain = JSONUtility.convert(new VariableException(9009, ""));
        assertEquals("9009", plain.getString("code"));
        assertEquals("no-message-present", plain.getString("message"));
        assertFalse(plain.hasKey("data"));
        WritableMap discovery = JSONUtility.convert(new BluetoothDiscoveryException(2));
        assertEquals(2, discovery.getMap("data").getInt("android_error_code"));
    }

    /**
     * Descriptors are grouped by their raw key k: the two with k "c" become one filter holding 2
     * values, and "s" becomes a second filter with 1. The second argument names the array member
     * to read.
     */
    @Test
    public void searchFiltersAreGroupedByRawKey() {
        Collection<SearchFilter> filters = JSONUtility.parseSearchFilters(map("{\"f\":["
                + "{\"k\":\"c\",\"v\":\"r\",\"kt\":\"Colour\",\"vt\":\"Red\"},"
                + "{\"k\":\"c\",\"v\":\"b\",\"kt\":\"Colour\",\"vt\":\"Blue\"},"
                + "{\"k\":\"s\",\"v\":\"m\",\"kt\":\"Sheen\",\"vt\":\"Matt\"}]}"), "f");
        assertEquals(2, filters.size());
        for (SearchFilter filter : filters) {
            assertEquals(filter.getKey().equals("c") ? 2 : 1, filter.sizeOfValues());
        }
    }

    /**
     * A complete parameter map. The target illuminant and observer come from color_search_opts,
     * written in lower case ("d65", "ten_degree"), and not from the colour term's own D50 and
     * TWO_DEGREE. Search type products gives a product search, and online_mode offline picks
     * LocalSearchProvider.
     */
    @Test
    public void searchParametersFillAProductSearch() throws Exception {
        ProductSearch search = JSONUtility.parseSearchParams(map("{\"limit\":5,\"skip\":10,"
                + "\"color_term\":{\"L\":50,\"a\":1,\"b\":2,\"illuminant\":\"D50\",\"observer\":\"TWO_DEGREE\"},"
                + "\"color_search_opts\":{\"illuminant\":\"d65\",\"observer\":\"ten_degree\",\"delta_e\":\"de_cmc_21\","
                + "\"max_delta_e\":2.5,\"subscription_id\":\"3\",\"package_id\":\"44\"},"
                + "\"text_term\":\"red\",\"search_type\":\"products\",\"online_mode\":\"offline\","
                + "\"filter_descriptors\":[{\"k\":\"c\",\"v\":\"r\",\"kt\":\"Colour\",\"vt\":\"Red\"}],"
                + "\"sort_descriptors\":[{\"sort_key\":\"package_id\",\"sort_ascending\":false},"
                + "{\"sort_key\":\"nope\",\"sort_ascending\":true},{\"sort_key\":\"id\",\"sort_ascending\":true}]}")).get();
        assertEquals(5, search.getLimit());
        assertEquals(10, search.getSkip());
        assertEquals(50, search.getColorSearchTerm().getAdjustedLabColor().getL(), 0);
        assertSame(Illuminants.D65, search.getTargetIlluminant());
        assertSame(Observer.TEN_DEGREE, search.getTargetObserver());
        // The delta_e name de_cmc_21 selects DeltaCMC_2_1.
        assertSame(ColorDelta.Types.DeltaCMC_2_1, search.getColorDeltaType());
        assertEquals(2.5, search.getMaximumAcceptableDeltaE(), 0);
        assertEquals("red", search.getSearchTerm());
        assertEquals(1, search.getSearchFilters().size());
        assertFalse(search.isInspirationSearch());
        assertTrue(search.getProvider() instanceof LocalSearchProvider);
        // The sort descriptor with the unknown key "nope" is dropped. The remaining keys keep the
        // order they were sent in, so the sort order map has to preserve insertion order.
        assertEquals(Arrays.asList("package_id", "id"), Arrays.asList(search.getSortOrder().keySet().toArray()));
        // The map value is the sort_ascending flag, false for package_id.
        assertFalse(search.getSortOrder().get("package_id"));
    }

    @Test
    public void searchParametersRefuseMissingKeysAndKeepTheDefaultDelta() throws Exception {
        assertThrows(ExecutionException.class, () -> JSONUtility.parseSearchParams(map("{\"search_type\":\"products\"}")).get());
        assertThrows(ExecutionException.class, () -> JSONUtility.parseSearchParams(map(
                "{\"color_search_opts\":{\"subscription_id\":\"3\",\"package_id\":\"44\"}}")).get());
        ProductSearch search = JSONUtility.parseSearchParams(map("{\"search_type\":\"products\",\"online_mode\":\"offline\","
                + "\"color_search_opts\":{\"delta_e\":\"de_9999\",\"subscription_id\":\"3\",\"package_id\":\"44\"}}")).get();
        // de_9999 matches no name, so the default DeltaE2000 is kept; with no color_term the
        // colour search term stays null.
        assertSame(ColorDelta.Types.DeltaE2000, search.getColorDeltaType());
        assertNull(search.getColorSearchTerm());
        // names and types are parallel arrays: the name at index i must yield the type at the same
        // index.
        String[] names = {"de_cmc_11", "de_cmc_21", "de_94_gfx", "de_94_textiles", "de_1976", "de_2000"};
        ColorDelta.Types[] types = {ColorDelta.Types.DeltaCMC_1_1, ColorDelta.Types.DeltaCMC_2_1,
                ColorDelta.Types.Delta_1994_GraphicArts, ColorDelta.Types.DeltaE_1994_Textiles,
                ColorDelta.Types.DeltaE_1976, ColorDelta.Types.DeltaE2000};
        for (int i = 0; i < names.length; i++) {
            assertSame(types[i], JSONUtility.parseSearchParams(map("{\"search_type\":\"products\",\"online_mode\":\"offline\","
                    + "\"color_search_opts\":{\"delta_e\":\"" + names[i] + "\",\"subscription_id\":\"3\",\"package_id\":\"44\"}}"))
                    .get().getColorDeltaType());
        }
    }
}
