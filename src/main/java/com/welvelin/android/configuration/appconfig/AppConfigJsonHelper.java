package com.welvelin.android.configuration.appconfig;

import com.welvelin.android.utility.logger.Logger;
import com.welvelin.android.utility.logger.Logger.LogType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the config JSON into nested maps, lists and boxed primitives.
 */
class AppConfigJsonHelper {

    private static AppConfigJsonHelper jsonHelper;

    private static final String JSON_KEY_SYSTEM = "system";
    private static final String JSON_KEY_APP = "app";

    static AppConfigJsonHelper getInstance() {
        if (jsonHelper == null) {
            jsonHelper = new AppConfigJsonHelper();

        }
        return jsonHelper;
    }

    /**
     * The result has at most the keys "system" and "app", each present only if the JSON contains
     * it. A JSONException is logged and rethrown, so a body that is no config never replaces the
     * saved parameters.
     */
    Map<String, Map<String, Object>> parseJson(String json) throws JSONException {
        Map<String, Map<String, Object>> parameters = new HashMap<>();
        Map<String, Object> systemParameters = new HashMap<>();
        Map<String, Object> appParameters = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            // Certain applications may need the "System Parameters" too
            if (object.has(JSON_KEY_SYSTEM)) {
                // A "system" value that is not an object throws here, which also skips "app".
                JSONObject systemJsonObject = object.getJSONObject(JSON_KEY_SYSTEM);
                if (systemJsonObject != null) {
                    storeItemInMap(systemParameters, systemJsonObject);
                    parameters.put(JSON_KEY_SYSTEM, systemParameters);
                }
            }
            if (object.has(JSON_KEY_APP)) {
                JSONObject appJsonObject = object.getJSONObject(JSON_KEY_APP);
                if (appJsonObject != null) {
                    storeItemInMap(appParameters, appJsonObject);
                    parameters.put(JSON_KEY_APP, appParameters);
                }
            }
        } catch (JSONException e) {
            Logger.log(LogType.ERROR, "Failed to parse AppConfig response.", e);
            throw e;
        }
        return parameters;
    }

    private void storeItemInMap(Map<String, Object> map, JSONObject object) throws JSONException {
        Iterator<String> it = object.keys();
        while (it.hasNext()) {
            // Current json object {key, value} pair
            String key = it.next();
            Object value = object.get(key);
            // Primitives are read again through their typed getter. Objects, arrays and
            // JSONObject.NULL keep the raw value.
            Object primitiveValue = getPrimitiveValueFromJsonObjectForKey(object, key);
            if (primitiveValue != null) {
                value = primitiveValue;
            }
            storeItemInMap(map, key, value);
        }
    }

    private void storeItemInMap(Map<String, Object> map, String key, Object value) throws JSONException {
        // Nested objects recurse to any depth, one stack frame per level.
        if (value instanceof JSONObject) {
            // If the value is an object (map), we should add its' key-values to the corresponding map and then save it
            JSONObject jsonObject = (JSONObject) value;
            Map<String, Object> objectMap = new HashMap<>();
            storeItemInMap(objectMap, jsonObject);
            tryAddValueToMap(map, key, objectMap);
        } else if (value instanceof JSONArray) {
            // If the value is an array (list), we should iterate through its' elements and store them in the corresponding list
            JSONArray jsonArray = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int index = 0; index < jsonArray.length(); index++) {
                // iterating the array on its' indices
                Object object = jsonArray.get(index);
                // Objects inside an array become maps added directly to the list.
                if (object instanceof JSONObject) {
                    // If the array item is an object (map), we should add its' key-values to the corresponding map and then save it
                    JSONObject jsonObject = (JSONObject) object;
                    Map<String, Object> objectMap = new HashMap<>();
                    storeItemInMap(objectMap, jsonObject);

                    list.add(objectMap);
                } else if (object instanceof JSONArray) {
                    // If the array item is an array (list) (well... it's strange, but can be happen) we should add its' elements to the corresponding list and then save it
                    Map<String, Object> objectMap = new HashMap<>();
                    // in the following recursive call we provide the index as a faked object name, to be stored as its key
                    storeItemInMap(objectMap, Integer.toString(index), object);
                    // A nested array is wrapped in a map keyed by its index, so [[1,2]] becomes
                    // [{"0": [1, 2]}].
                    list.add(objectMap);
                } else {
                    // if the item is not a map or a list then we just store the its' primitive value in the list
                    Object primitiveValue = getPrimitiveValueFromJsonArrayForIndex(jsonArray, index);
                    // JSONObject.NULL and any other non-primitive item are added as null.
                    list.add(primitiveValue);
                }
            }
            tryAddValueToMap(map, key, list);
        } else {
            // if the item is not a map or a list then we just put its' primitive value in the map
            tryAddValueToMap(map, key, value);
        }
    }

    /**
     * Returns null for anything other than Boolean, Integer, Long, Double or String; the caller
     * then keeps the raw value.
     */
    private Object getPrimitiveValueFromJsonObjectForKey(JSONObject object, String key) throws JSONException {
        Object result = object.get(key);
        if (result instanceof Boolean) {
            result = object.getBoolean(key);
        } else if (result instanceof Integer) {
            result = object.getInt(key);
        } else if (result instanceof Long) {
            result = object.getLong(key);
        } else if (result instanceof Double) {
            result = object.getDouble(key);
        } else if (result instanceof String) {
            result = object.getString(key);
        } else {
            return null;
        }
        return result;
    }

    private Object getPrimitiveValueFromJsonArrayForIndex(JSONArray jsonArray, int index) throws JSONException {
        Object result = jsonArray.get(index);
        if (result instanceof Boolean) {
            result = jsonArray.getBoolean(index);
        } else if (result instanceof Integer) {
            result = jsonArray.getInt(index);
        } else if (result instanceof Long) {
            result = jsonArray.getLong(index);
        } else if (result instanceof Double) {
            result = jsonArray.getDouble(index);
        } else if (result instanceof String) {
            result = jsonArray.getString(index);
        } else {
            return null;
        }
        return result;
    }

    /**
     * If the key already holds a List, the value is appended to it instead of replacing it. For
     * example, "a" holding [1] plus value 2 gives [1, 2]. Any other existing value is overwritten.
     */
    private <T> void tryAddValueToMap(Map<String, Object> map, String key, T value) {
        if (map.containsKey(key)) {
            Object object = map.get(key);
            if (object instanceof List) {
                List<Object> values = (List) object;
                values.add(value);
                map.put(key, values);
                return;
            }
        }
        map.put(key, value);
    }
}
