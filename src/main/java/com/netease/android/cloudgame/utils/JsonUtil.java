/*
 * Central Gson setup built from two cooperating instances. exclusionGson honours the
 * JsonFieldOption annotation: it skips a field on output when serialize() is false and on input
 * when deserialize() is false. adapterGson, which the static helpers use, registers a serializer
 * and a deserializer for Object.class. Both hand their work to exclusionGson, and the deserializer
 * first strips JSON nulls from the tree. The Safe variants log and return null where the plain
 * ones throw.
 */
package com.netease.android.cloudgame.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Iterator;

import jsonoption.JsonFieldOption;
import logging.Logger;

public final class JsonUtil {

    public static final JsonUtil INSTANCE = new JsonUtil();
    /**
     * Has no Object adapters of its own, so delegating to it never re-enters the adapters below.
     */
    private static final Gson exclusionGson;
    private static final Gson adapterGson;

    private JsonUtil() {
    }

    public static final Gson getExclusionGson() {
        return exclusionGson;
    }

    /**
     * Copies by writing obj to JSON and reading it back as cls. When parsing fails or yields null,
     * the original obj is returned, so the caller gets the same instance rather than a copy.
     */
    public static final <T> T copyObject(T obj, Class<T> cls) {
        T newObj = fromJsonSafe(toJson(obj), cls);
        if (newObj != null) {
            return newObj;
        } else {
            return obj;
        }
    }

    /**
     * Exceptions from Gson reach the caller; fromJsonSafe returns null instead.
     */
    public static final <T> T fromJson(String json, Class<T> cls) {
        return adapterGson.fromJson(json, cls);
    }

    public static final <T> T fromJsonType(String json, Type type) {
        return adapterGson.fromJson(json, type);
    }

    public static final <T> T fromJsonSafe(String json, Class<T> cls) {
        T t = null;
        try {
            t = adapterGson.fromJson(json, cls);
        } catch (Exception e) {
            Logger.error("JsonUtils", e);
        }
        return t;
    }

    public static final <T> T fromJsonTypeSafe(String json, Type type) {
        T t = null;
        try {
            t = adapterGson.fromJson(json, type);
        } catch (Exception e) {
            Logger.error("JsonUtils", e);
        }
        return t;
    }

    /**
     * A null result from Gson is turned into an empty string, so callers never receive null.
     */
    public static final String toJson(Object obj) {
        String retJson = adapterGson.toJson(obj);
        if (retJson == null) {
            retJson = "";
        }
        return retJson;
    }

    static {
        GsonBuilder builder = new GsonBuilder();
        // Fields without the annotation are always written; only an explicit serialize = false
        // drops one.
        builder.addSerializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                JsonFieldOption invisible = field == null ? null : field.getAnnotation(JsonFieldOption.class);
                return invisible != null && !invisible.serialize();
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        });
        // The same rule applies when reading: a field marked deserialize = false is not filled
        // from the JSON, even when its key is present.
        builder.addDeserializationExclusionStrategy(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                JsonFieldOption invisible = field == null ? null : field.getAnnotation(JsonFieldOption.class);
                return invisible != null && !invisible.deserialize();
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        });
        exclusionGson = builder.create();
        // Both adapters are registered for the same type. One supplies only serialization and the
        // other only deserialization.
        adapterGson = new GsonBuilder()
                .registerTypeAdapter(Object.class, new ObjectSerializer())
                .registerTypeAdapter(Object.class, new NullPruningDeserializer())
                .create();
    }


    /**
     * Gives access to adapterGson through INSTANCE; it is the same object the static helpers use.
     */
    public final Gson getGson() {
        return adapterGson;
    }

    private static final class ObjectSerializer implements JsonSerializer<Object> {
        public ObjectSerializer() {
        }

        @Override
        public JsonElement serialize(Object objectToSerialize, Type typeToSerialize, JsonSerializationContext serializationContext) {
            Gson gson = getExclusionGson();
            return gson.toJsonTree(objectToSerialize);
        }

    }

    private static final class NullPruningDeserializer implements JsonDeserializer<Object> {

        public NullPruningDeserializer() {
        }

        /**
         * Nulls are gathered first and removed after the loop, so the array is not changed while
         * it is being iterated. Nested objects and arrays are pruned in place. JsonArray.remove
         * drops one match per call and JsonNull elements equal each other, so the inner loop
         * repeats until none remain. For example, [1, null, {"a": null}, null] becomes [1, {}].
         */
        private final void removeNullsFromArray(JsonArray array) {
            HashSet removeSet = new HashSet();
            Iterator it = array.iterator();

            while (it.hasNext()) {
                JsonElement element = (JsonElement) it.next();
                if (element.isJsonNull()) {
                    removeSet.add(element);
                } else if (element.isJsonObject()) {
                    removeNullsFromObject(element.getAsJsonObject());
                } else if (element.isJsonArray()) {
                    removeNullsFromArray(element.getAsJsonArray());
                }
            }

            Iterator removeIterator = removeSet.iterator();

            while (removeIterator.hasNext()) {
                JsonElement toRemove = (JsonElement) removeIterator.next();
                while (array.remove(toRemove)) {
                }
            }

        }

        /**
         * Uses the same two-pass approach for objects, keyed by name, and logs each removed key.
         * For example, {"a": null, "b": {"c": null, "d": 1}} becomes {"b": {"d": 1}}.
         */
        private final void removeNullsFromObject(JsonObject object) {
            HashSet removeSet = new HashSet();
            Iterator it = object.keySet().iterator();

            while (it.hasNext()) {
                String key = (String) it.next();
                JsonElement element = object.get(key);
                if (element.isJsonNull()) {
                    removeSet.add(key);
                } else if (element.isJsonObject()) {
                    removeNullsFromObject(element.getAsJsonObject());
                } else if (element.isJsonArray()) {
                    removeNullsFromArray(element.getAsJsonArray());
                }
            }

            Iterator removeIterator = removeSet.iterator();

            while (removeIterator.hasNext()) {
                String keyToRemove = (String) removeIterator.next();
                Logger.log("JsonUtils", "remove " + keyToRemove);
                object.remove(keyToRemove);
            }
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // The incoming tree is changed in place before exclusionGson reads it. Primitives and
            // JSON null go straight to exclusionGson.
            if (json != null && json.isJsonObject()) {
                // 递归删除null字段
                removeNullsFromObject(json.getAsJsonObject());
                Gson g = getExclusionGson();
                return g.fromJson(json, typeOfT);
            } else if (json != null && json.isJsonArray()) {
                removeNullsFromArray(json.getAsJsonArray());
                Gson g = getExclusionGson();
                return g.fromJson(json, typeOfT);
            } else {
                Gson g = getExclusionGson();
                return g.fromJson(json, typeOfT);
            }
        }

    }

}
