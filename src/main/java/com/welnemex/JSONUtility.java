/*
 * Converts between React Native bridge types, Gson trees and SDK models. Gson objects and arrays
 * become WritableMaps and WritableArrays recursively. ReadableMaps and ReadableArrays become plain
 * Java maps and lists. Bridge filter lists become SearchFilters grouped by key. A family of
 * convert overloads flattens colors, attributes, Bluetooth devices, filter sets and exceptions
 * into maps for the bridge. parseSearchParams builds a ProductSearch from bridge options off the
 * calling thread and mirrors FilterManager's online-mode rule.
 */
package com.welnemex;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.welnemex.bluetooth.ConnectionManager;
import com.welnemex.bluetooth.spectro.SpectralPoint;
import com.welnemex.color.ColorDelta;
import com.welnemex.color.ColorScan;
import com.welnemex.color.Illuminants;
import com.welnemex.color.LabColor;
import com.welnemex.color.Observer;
import com.welnemex.color.SpectralCurve;
import com.welnemex.error.BluetoothDiscoveryException;
import com.welnemex.error.VariableException;
import com.welnemex.product.ProductAttribute;
import com.welnemex.product.SpectralProductColor;
import com.welnemex.search.ProductSearch;
import com.welnemex.search.SearchFilter;
import com.welnemex.search.SearchFilterSet;
import com.welnemex.therma.controllers.BlueGeckoController;
import com.welnemex.util.VariableUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import java8.util.concurrent.CompletableFuture;

/**
 * Class for deconstructing SDK models into React Native bridge types.
 *
 * <p>Deconstruction of models into native objects is required for transferring over the bridge in
 * React Native.
 */
public class JSONUtility {

  /**
   * Recurses into nested objects and arrays. JSON null values match no branch, so their keys are
   * simply absent from the result. Every number becomes a double, so 3 arrives as 3.0.
   */
  public static WritableMap convertJsonToMap(JsonObject jsonObject) {
    WritableMap map = new WritableNativeMap();

    Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
    for (Map.Entry<String, JsonElement> entry : entrySet) {
      JsonElement value = entry.getValue();
      if (value.isJsonObject()) {
        map.putMap(entry.getKey(), convertJsonToMap(value.getAsJsonObject()));
      } else if (value.isJsonArray()) {
        // The cast holds because isJsonArray has just confirmed the element type.
        map.putArray(entry.getKey(), convertJsonToArray((JsonArray) value));
      } else if (value.isJsonPrimitive()) {
        JsonPrimitive jsonPrimitive = value.getAsJsonPrimitive();
        if (jsonPrimitive.isBoolean()) {
          map.putBoolean(entry.getKey(), jsonPrimitive.getAsBoolean());
        } else if (jsonPrimitive.isNumber()) {
          map.putDouble(entry.getKey(), jsonPrimitive.getAsNumber().doubleValue());
        } else if (jsonPrimitive.isString()) {
          map.putString(entry.getKey(), jsonPrimitive.getAsString());
        }
      }
    }

    return map;
  }

  /**
   * Uses the same rules as convertJsonToMap. Null elements are skipped, so later items shift down:
   * [1, null, 2] becomes [1.0, 2.0].
   */
  public static WritableArray convertJsonToArray(JsonArray jsonArray) {
    WritableArray array = new WritableNativeArray();

    for (int i = 0; i < jsonArray.size(); i++) {
      JsonElement value = jsonArray.get(i);
      if (value.isJsonObject()) {
        array.pushMap(convertJsonToMap(value.getAsJsonObject()));
      } else if (value.isJsonArray()) {
        array.pushArray(convertJsonToArray((JsonArray) value));
      } else if (value.isJsonPrimitive()) {
        JsonPrimitive jsonPrimitive = value.getAsJsonPrimitive();
        if (jsonPrimitive.isBoolean()) {
          array.pushBoolean(jsonPrimitive.getAsBoolean());
        } else if (jsonPrimitive.isNumber()) {
          array.pushDouble(jsonPrimitive.getAsNumber().doubleValue());
        } else if (jsonPrimitive.isString()) {
          array.pushString(jsonPrimitive.getAsString());
        }
      }
    }

    return array;
  }

  /**
   * Unlike convertJsonToMap, a null keeps its key with a null value. Numbers come back as Double,
   * and the HashMap result does not keep the bridge's key order.
   */
  public static Map<String, Object> recursivelyDeconstructReadableMap(ReadableMap readableMap) {
    ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
    Map<String, Object> deconstructedMap = new HashMap<>();

    while (iterator.hasNextKey()) {
      String key = iterator.nextKey();
      ReadableType type = readableMap.getType(key);
      switch (type) {
        case Null:
          deconstructedMap.put(key, null);
          break;
        case Boolean:
          deconstructedMap.put(key, readableMap.getBoolean(key));
          break;
        case Number:
          deconstructedMap.put(key, readableMap.getDouble(key));
          break;
        case String:
          deconstructedMap.put(key, readableMap.getString(key));
          break;
        case Map:
          deconstructedMap.put(
              key, recursivelyDeconstructReadableMap(readableMap.getMap(key)));
          break;
        case Array:
          deconstructedMap.put(
              key, recursivelyDeconstructReadableArray(readableMap.getArray(key)));
          break;
        default:
          // Any type outside the six handled cases aborts the whole conversion, including
          // enclosing levels reached by recursion.
          throw new IllegalArgumentException(
              "Could not convert object with key: " + key + ".");
      }
    }

    return deconstructedMap;
  }

  public static List<Object> recursivelyDeconstructReadableArray(ReadableArray readableArray) {
    List<Object> deconstructedList = new ArrayList<>(readableArray.size());
    for (int i = 0; i < readableArray.size(); i++) {
      ReadableType indexType = readableArray.getType(i);
      switch (indexType) {
        case Null:
          // add(i, ...) appends here because the list size equals i on every pass.
          deconstructedList.add(i, null);
          break;
        case Boolean:
          deconstructedList.add(i, readableArray.getBoolean(i));
          break;
        case Number:
          deconstructedList.add(i, readableArray.getDouble(i));
          break;
        case String:
          deconstructedList.add(i, readableArray.getString(i));
          break;
        case Map:
          deconstructedList.add(
              i, recursivelyDeconstructReadableMap(readableArray.getMap(i)));
          break;
        case Array:
          deconstructedList.add(
              i, recursivelyDeconstructReadableArray(readableArray.getArray(i)));
          break;
        default:
          throw new IllegalArgumentException(
              "Could not convert object at index " + i + ".");
      }
    }
    return deconstructedList;
  }

  /**
   * Attributes are grouped by their raw key "k". For example, two entries with k "color" yield one
   * SearchFilter holding both attributes. The order of the returned filters follows the HashMap,
   * not the input array.
   */
  public static Collection<SearchFilter> parseSearchFilters(ReadableMap map, String key) {
    ReadableArray filters = map.getArray(key);
    final Map<String, SearchFilter> filterMap = new HashMap<>();
    for (int i = 0; i < filters.size(); i++) {
      ReadableMap attr = filters.getMap(i);
      String k = attr.getString("k");
      String v = attr.getString("v");
      String vT = attr.getString("vt");
      String kT = attr.getString("kt");

      final ProductAttribute pA = new ProductAttributeIMPL(k, v, kT, vT);

      SearchFilter filter = filterMap.get(k);
      if (filter == null) {
        filter = new SearchFilter(k);
        filterMap.put(k, filter);
      }
      filter.add(pA);
    }

    // values() is a view backed by the local map, which nothing else references after return.
    return filterMap.values();
  }

  public static WritableMap convert(LabColor labColor) {
    WritableMap map = Arguments.createMap();
    map.putDouble("L", labColor.getL());
    map.putDouble("a", labColor.getA());
    map.putDouble("b", labColor.getB());
    map.putString("illuminant", labColor.getIlluminant().toString());
    map.putString("observer", labColor.getObserverAngle().toString());
    return map;
  }

  public static WritableMap convert(Map<String, Object> map) {
    // Gson serializes the map into a tree and convertJsonToMap rebuilds it, so numbers become
    // doubles. Null entries disappear too, because Gson skips nulls by default.
    return convertJsonToMap(new Gson().toJsonTree(map).getAsJsonObject());
  }

  public static WritableMap convert(ProductAttribute pA) {
    WritableMap attr = Arguments.createMap();
    attr.putString("k", pA.getKey());
    attr.putString("v", pA.getValue());
    attr.putString("kt", pA.getTranslatedKey());
    attr.putString("vt", pA.getTranslatedValue());

    return attr;
  }

  /**
   * Address, serial and name are filled before the controller lookup. The result is null when the
   * service has no controller for the device or its type code is none of the five listed below.
   */
  public static WritableMap convert(ConnectionManager manager, BluetoothDevice bluetoothDevice) {
    WritableMap map = Arguments.createMap();
    map.putString("peripheral_id", bluetoothDevice.getAddress());
    map.putString("serial", VariableUtil.parseString(bluetoothDevice));
    map.putString("name", bluetoothDevice.getName());
    BlueGeckoController controller =
        manager.getBluetoothLEService().getBleDevice(bluetoothDevice);
    if (controller == null) {
      return null;
    }

    // Device type codes: 0 muse, 3 color muse pro, 2 spectro, 4 spectro print, 7 color muse 2
    switch (controller.getDeviceType()) {
      case 0:
        map.putString("deviceModel", "muse");
        map.putInt("rssi", controller.getRssiStrength());
        map.putString("serviceUUID", "26db67ab-fc40-420a-b080-2ce709bfb7d0");
        break;
      case 3:
        map.putString("deviceModel", "color_muse_pro");
        map.putInt("rssi", controller.getRssiStrength());
        map.putString("serviceUUID", "89504ca4-c879-446f-a10e-f6c2da131d41");
        break;
      case 2:
        map.putString("deviceModel", "spectro");
        map.putInt("rssi", controller.getRssiStrength());
        map.putString("serviceUUID", "89504ca4-c879-446f-a10e-f6c2da131d41");
        break;
      case 4:
        map.putString("deviceModel", "spectro_print");
        map.putInt("rssi", controller.getRssiStrength());
        map.putString("serviceUUID", "74b995d7-5817-422d-aa37-fd298cc13197");
        break;
      case 7:
        map.putString("deviceModel", "color_muse_2");
        map.putInt("rssi", controller.getRssiStrength());
        map.putString("serviceUUID", "abf3c20a-1306-4221-82f1-d2b6706f86f1");
        break;
      default:
        map = null;
    }

    return map;
  }

  /**
   * Each list is flattened into one array of k, v, kt and vt entries, losing the per-key grouping;
   * parseSearchFilters can regroup them by "k".
   */
  public static WritableMap convert(SearchFilterSet set) {

    WritableMap map = Arguments.createMap();
    WritableArray selectedFilters = Arguments.createArray();
    for (SearchFilter filter : set.getSelectedFilters()) {
      for (ProductAttribute pA : filter.getAttributes()) {
        selectedFilters.pushMap(JSONUtility.convert(pA));
      }
    }
    map.putArray("selectedFilters", selectedFilters);

    WritableArray availableFilters = Arguments.createArray();
    for (SearchFilter filter : set.getAvailableFilters()) {
      for (ProductAttribute pA : filter.getAttributes()) {
        availableFilters.pushMap(JSONUtility.convert(pA));
      }
    }
    map.putArray("availableFilters", availableFilters);
    return map;
  }

  public static CompletableFuture<ProductSearch> parseSearchParams(ReadableMap keys) {
    // The work runs on the async pool. Any exception thrown while reading keys, such as a missing
    // required entry, completes the future exceptionally rather than throwing to the caller.
    return CompletableFuture.supplyAsync(
        () -> {
          ProductSearch search = new ProductSearch();
          if (keys.hasKey("limit")) {
            search.setLimit(keys.getInt("limit"));
          }
          if (keys.hasKey("skip")) {
            search.setSkip(keys.getInt("skip"));
          }
          if (keys.hasKey("color_term")) {
            ReadableMap map = keys.getMap("color_term");
            search.setColorSearchTerm(new ColorSearch(map));
          }

          // color_search_opts is required; without it requireNonNull throws. The subscription and
          // package IDs are also read from this nested map, not from the top level.
          ReadableMap opts = Objects.requireNonNull(keys.getMap("color_search_opts"));
          if (opts.hasKey("illuminant")) {
            search.setTargetIlluminant(
                Illuminants.fromString(Objects.requireNonNull(opts.getString("illuminant"))));
          }
          if (opts.hasKey("observer")) {
            search.setTargetObserver(Observer.fromString(Objects.requireNonNull(opts.getString("observer"))));
          }
          if (opts.hasKey("delta_e")) {
            // An unrecognised delta_e string matches no case and leaves the search's own delta
            // type unchanged.
            switch (Objects.requireNonNull(opts.getString("delta_e"))) {
              case "de_cmc_11":
                search.setColorDeltaType(ColorDelta.Types.DeltaCMC_1_1);
                break;
              case "de_cmc_21":
                search.setColorDeltaType(ColorDelta.Types.DeltaCMC_2_1);
                break;
              case "de_94_gfx":
                search.setColorDeltaType(ColorDelta.Types.Delta_1994_GraphicArts);
                break;
              case "de_94_textiles":
                search.setColorDeltaType(ColorDelta.Types.DeltaE_1994_Textiles);
                break;
              case "de_1976":
                search.setColorDeltaType(ColorDelta.Types.DeltaE_1976);
                break;
              case "de_2000":
                search.setColorDeltaType(ColorDelta.Types.DeltaE2000);
                break;
            }
          }
          if (opts.hasKey("max_delta_e")) {
            search.setMaximumAcceptableDeltaE(opts.getDouble("max_delta_e"));
          }

          if (keys.hasKey("text_term")) {
            search.setSearchTerm(keys.getString("text_term"));
          }
          if (keys.hasKey("filter_descriptors")) {
            search.setSearchFilters(JSONUtility.parseSearchFilters(keys, "filter_descriptors"));
          }

          // search_type is required; the comparison ignores case, so "Inspirations" also counts.
          final boolean isInspirationSearch =
              keys.getString("search_type").equalsIgnoreCase("inspirations");

          boolean useOnlineSearch = isInspirationSearch;
          if (keys.hasKey("online_mode")) {
            switch (Objects.requireNonNull(keys.getString("online_mode"))) {
              case "online":
                useOnlineSearch = true;
                break;
              case "offline":
                useOnlineSearch = false;
                break;
              default:
                // Automatic
            }
          }

          search.isInspirationSearch(isInspirationSearch);
          if (opts.hasKey("subscription_id") && opts.hasKey("package_id")) {
            search.preferOnline(
                useOnlineSearch,
                Long.parseLong(opts.getString("subscription_id")),
                Long.parseLong(opts.getString("package_id")));
          } else {
            search.preferOnline(useOnlineSearch);
          }

          if (keys.hasKey("sort_descriptors")) {
            // Sort keys not listed by ProductSearch.allSortKeys are dropped, and the LinkedHashMap
            // keeps input order as sort priority. A repeated key keeps its first position but
            // takes the last direction: [name asc, price desc, name desc] gives name desc, then
            // price desc.
            LinkedHashMap<String, Boolean> sortOrder = new LinkedHashMap<>();
            ReadableArray sortDescriptors = keys.getArray("sort_descriptors");
            List<String> allSortKeys = Arrays.asList(ProductSearch.allSortKeys());
            for (int i = 0; i < sortDescriptors.size(); i++) {
              final ReadableMap descriptor = sortDescriptors.getMap(i);
              if (allSortKeys.contains(descriptor.getString("sort_key"))) {
                sortOrder.put(
                    descriptor.getString("sort_key"), descriptor.getBoolean("sort_ascending"));
              }
            }
            search.setSortOrder(sortOrder);
          }

          return search;
        });
  }

  public static WritableMap convert(SpectralProductColor color) {
    WritableMap map = Arguments.createMap();
    SpectralCurve curve = color.getSpectralCurve();

    // Only the first two points fix the step, so wavelengths 400 and 410 give start 400 and step
    // 10. The intensities that follow are listed in curve order.
    map.putInt("start", curve.get(0).getWavelength());
    map.putInt("step", curve.get(1).getWavelength() - curve.get(0).getWavelength());

    WritableArray array = Arguments.createArray();
    for (SpectralPoint point : curve) {
      array.pushDouble(point.getIntensity());
    }

    map.putArray("curve", array);

    return map;
  }

  public static Object convertSpectralScan(ColorScan scan) {
    // The scan's map goes through the Gson-based convert, so its numbers arrive as doubles and
    // null values are dropped.
    return JSONUtility.convert(scan.toMap());
  }

  public static WritableMap convert(VariableException e) {
    final WritableMap data = Arguments.createMap();
    // The code is sent as a string, and a null or empty message is replaced with a fixed
    // placeholder. Bluetooth discovery errors also carry their scan error code in a nested "data"
    // map.
    data.putString("code", String.valueOf(e.getCode()));
    final String msg = e.getMessage();
    data.putString("message", TextUtils.isEmpty(msg) ? "no-message-present" : msg);

    if(e instanceof BluetoothDiscoveryException) {
      final WritableMap moreData = Arguments.createMap();
      moreData.putInt("android_error_code", ((BluetoothDiscoveryException)e).getScanError());
      data.putMap("data", moreData);
    }

    return data;
  }
}
