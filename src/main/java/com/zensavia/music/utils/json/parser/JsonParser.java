/*
 * Copies values between org.json objects and beans by reflection, guided by each field's
 * JsonMapping annotation. Reading runs from parseJsonToBean or parseJsonObjectToBean through a
 * path lookup into a per-type conversion, and recurses into parseJsonObjectToBean for nested
 * beans. Writing runs from parseBeanToJsonObject through toJsonValue, which recurses for
 * collections and nested beans, into putValueByPath. The parser keeps no state between calls, so
 * one instance can be reused.
 */
package com.zensavia.music.utils.json.parser;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 实体类与json互相转换
 * <p>
 * Only fields carrying @JsonMapping are read or written, including those declared in
 * superclasses; other fields are left alone.
 * <ul>
 * <li>tagPath: alternatives are joined by "||" and the first one present in the json is used;
 * "." descends into nested objects ("musics.data").</li>
 * <li>type TYPE_COLLECTION: a json array becomes a List of genericType (a class name); objects in
 * it are parsed as beans.</li>
 * <li>Other fields: String, primitives and their boxes (also from numeric strings), boolean
 * (true when the text is one of trueValue), Date (dateFormat, or a number of milliseconds), and
 * any other class as a nested bean from a json object.</li>
 * </ul>
 * A missing key, json null or a value of the wrong shape leaves the field as it is.
 * parseBeanToJsonObject writes the same paths (the first alternative of each tagPath), so its
 * output reads back through parseJsonToBean.
 */
public class JsonParser {

    private static final String TAG = "JsonParser";

    /**
     * The pipes are escaped because String.split takes a regular expression, where a bare "|"
     * means alternation.
     */
    private static final String ALTERNATIVE_SEPARATOR = "\\|\\|";

    /**
     * Escaped because an unescaped "." in a regular expression matches any character.
     */
    private static final String PATH_SEPARATOR = "\\.";

    private static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

    private static final String DEFAULT_TRUE_VALUE = "true||1";

    /**
     * Malformed json fails in the JSONObject constructor before any field is touched, so the bean
     * stays unchanged.
     */
    public void parseJsonToBean(String json, Object bean) {
        if (json == null || bean == null) {
            return;
        }
        try {
            parseJsonObjectToBean(new JSONObject(json), bean);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseJsonObjectToBean(JSONObject jsonObject, Object bean) {
        if (jsonObject == null || bean == null) {
            return;
        }
        // Each field is converted on its own, so one failure is logged and the remaining fields
        // are still filled.
        for (Field field : getMappingFields(bean.getClass())) {
            JsonMapping mapping = field.getAnnotation(JsonMapping.class);
            Object value = getValueByTagPath(jsonObject, mapping.tagPath());
            if (value == null) {
                continue;
            }
            try {
                Object fieldValue = toFieldValue(field, mapping, value);
                // A null here means the value did not fit the field; it also keeps field.set from
                // throwing on a primitive field.
                if (fieldValue != null) {
                    // Needed so private fields can be written.
                    field.setAccessible(true);
                    field.set(bean, fieldValue);
                }
            } catch (Exception e) {
                Log.w(TAG, "skip " + bean.getClass().getSimpleName() + "." + field.getName()
                        + " <- " + mapping.tagPath() + ": " + e);
            }
        }
    }

    public void parseBeanToJsonObject(Object bean, JSONObject jsonObject) {
        if (bean == null || jsonObject == null) {
            return;
        }
        for (Field field : getMappingFields(bean.getClass())) {
            JsonMapping mapping = field.getAnnotation(JsonMapping.class);
            try {
                field.setAccessible(true);
                Object jsonValue = toJsonValue(field.get(bean), mapping);
                // Null field values are skipped, so their keys are absent rather than written as
                // json null.
                if (jsonValue != null) {
                    // Only the first alternative is written, after trimming, because split keeps
                    // surrounding spaces. For example, "musics.data || list" writes to
                    // musics.data.
                    putValueByPath(jsonObject, mapping.tagPath().split(ALTERNATIVE_SEPARATOR)[0].trim(), jsonValue);
                }
            } catch (Exception e) {
                Log.w(TAG, "skip " + bean.getClass().getSimpleName() + "." + field.getName()
                        + " -> " + mapping.tagPath() + ": " + e);
            }
        }
    }

    /**
     * Annotated, non-static fields of the class and its superclasses, superclass fields first.
     */
    private List<Field> getMappingFields(Class<?> clazz) {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        // Inserting at index 0 while walking up puts superclasses first. For B extends A, the list
        // becomes [A, B]. Object itself is never scanned.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(JsonMapping.class)
                        && !Modifier.isStatic(field.getModifiers())) {
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private Object getValueByTagPath(JSONObject jsonObject, String tagPath) {
        // Alternatives are tried left to right. For "a||b", a missing or json-null "a" falls
        // through to "b".
        for (String path : tagPath.split(ALTERNATIVE_SEPARATOR)) {
            Object value = getValueByPath(jsonObject, path.trim());
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private Object getValueByPath(JSONObject jsonObject, String path) {
        String[] keys = path.split(PATH_SEPARATOR);
        JSONObject current = jsonObject;
        // Every key but the last must name a json object. In "musics.data", a "musics" that is an
        // array or a string yields null.
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = current.opt(keys[i]);
            if (!(next instanceof JSONObject)) {
                return null;
            }
            current = (JSONObject) next;
        }
        Object value = current.opt(keys[keys.length - 1]);
        // JSONObject.NULL is turned into null so callers treat it like a missing key.
        return value == JSONObject.NULL ? null : value;
    }

    private Object toFieldValue(Field field, JsonMapping mapping, Object value) throws Exception {
        Class<?> type = field.getType();
        // The result is always an ArrayList. If the field's type cannot hold one, field.set throws
        // and the caller logs and skips the field.
        if (mapping.type() == JsonMapping.TYPE_COLLECTION || Collection.class.isAssignableFrom(type)) {
            if (!(value instanceof JSONArray)) {
                return null;
            }
            Collection<Object> collection = new ArrayList<Object>();
            // A genericType that names no class throws ClassNotFoundException, and the caller then
            // skips the whole field.
            Class<?> elementType = Class.forName(mapping.genericType());
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                Object item = array.opt(i);
                // Null items and items that do not fit are dropped, so the list can be shorter
                // than the array.
                Object element = item == null || item == JSONObject.NULL ? null
                        : toValue(elementType, mapping, item);
                if (element != null) {
                    collection.add(element);
                }
            }
            return collection;
        }
        return toValue(type, mapping, value);
    }

    /**
     * Converts one json value to the given type; null when the value does not fit.
     */
    private Object toValue(Class<?> type, JsonMapping mapping, Object value) throws Exception {
        if (type == String.class) {
            // Numbers and booleans become their text, for example 5 becomes "5".
            return value instanceof JSONObject || value instanceof JSONArray ? null : value.toString();
        }
        if (type == boolean.class || type == Boolean.class) {
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return null;
            }
            // With trueValue "true||1", the text "1" gives TRUE and "yes" gives FALSE. Any scalar
            // that matches no alternative gives FALSE, not null, so it still overwrites the field.
            String text = value.toString().trim();
            String trueValue = mapping != null ? mapping.trueValue() : DEFAULT_TRUE_VALUE;
            for (String t : trueValue.split(ALTERNATIVE_SEPARATOR)) {
                if (t.trim().equalsIgnoreCase(text)) {
                    return Boolean.TRUE;
                }
            }
            return Boolean.FALSE;
        }
        // This check must come after the boolean one, because boolean is also primitive. A char
        // field also passes here and gets null from toNumber.
        if (type.isPrimitive() || Number.class.isAssignableFrom(type)) {
            return toNumber(type, value);
        }
        if (type == Date.class) {
            if (value instanceof Number) {
                // A json number is taken as milliseconds since the epoch.
                return new Date(((Number) value).longValue());
            }
            if (!(value instanceof String) || ((String) value).trim().length() == 0) {
                return null;
            }
            String dateFormat = mapping != null ? mapping.dateFormat() : DEFAULT_DATE_FORMAT;
            // A ParseException propagates, and the caller skips the field. Locale.US makes month
            // and day names independent of the device locale.
            return new SimpleDateFormat(dateFormat, Locale.US).parse(((String) value).trim());
        }
        // This lets a JSONObject or JSONArray field receive the raw json value.
        if (type.isInstance(value)) {
            return value;
        }
        if (value instanceof JSONObject && !type.isInterface()
                && !Modifier.isAbstract(type.getModifiers())) {
            Object bean = newInstance(type);
            // Failures inside the nested bean are logged there, per field, and the partly filled
            // bean is still returned.
            parseJsonObjectToBean((JSONObject) value, bean);
            return bean;
        }
        return null;
    }

    private Object toNumber(Class<?> type, Object value) {
        Number number;
        if (value instanceof Number) {
            number = (Number) value;
        } else if (value instanceof Boolean) {
            // true becomes 1 and false becomes 0.
            number = ((Boolean) value) ? 1 : 0;
        } else if (value instanceof String) {
            String text = ((String) value).trim();
            if (text.length() == 0) {
                return null;
            }
            if (type == float.class || type == Float.class) {
                number = Double.parseDouble(text);
            } else {
                try {
                    // Long is tried first so large integers keep full precision. "3.5" falls back
                    // to a double, and an int field then gets 3 by truncation. Text that is not a
                    // number throws NumberFormatException to the caller.
                    number = Long.parseLong(text);
                } catch (NumberFormatException e) {
                    number = Double.parseDouble(text);
                }
            }
        } else {
            return null;
        }
        // Narrowing conversions wrap without an error. For example, 300 read into a byte field
        // gives 300 - 256 = 44.
        if (type == int.class || type == Integer.class) {
            return number.intValue();
        } else if (type == long.class || type == Long.class) {
            return number.longValue();
        } else if (type == float.class || type == Float.class) {
            return number.floatValue();
        } else if (type == double.class || type == Double.class) {
            return number.doubleValue();
        } else if (type == short.class || type == Short.class) {
            return number.shortValue();
        } else if (type == byte.class || type == Byte.class) {
            return number.byteValue();
        }
        // Reached only for char, the one primitive not handled above.
        return null;
    }

    private Object newInstance(Class<?> type) throws Exception {
        // Throws NoSuchMethodException when the class has no no-argument constructor.
        // setAccessible also allows a private one.
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    /**
     * The json form of a field value, or null when there is nothing to write.
     */
    private Object toJsonValue(Object value, JsonMapping mapping) throws JSONException {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Number
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof Boolean) {
            // Written so that the trueValue check reads it back: true as the first trueValue
            // (as a json boolean when that is "true"), false as json false.
            String trueValue = mapping != null ? mapping.trueValue() : DEFAULT_TRUE_VALUE;
            String firstTrue = trueValue.split(ALTERNATIVE_SEPARATOR)[0].trim();
            // With trueValue "1||true", true is written as "1", which the trueValue check reads
            // back as TRUE. false stays json false, which matches no alternative and so reads back
            // as FALSE.
            if (!((Boolean) value) || "true".equalsIgnoreCase(firstTrue)) {
                return value;
            }
            return firstTrue;
        }
        if (value instanceof Date) {
            String dateFormat = mapping != null ? mapping.dateFormat() : DEFAULT_DATE_FORMAT;
            // The same format is used for reading, so the value round-trips to that format's
            // precision. With "yyyy/MM/dd HH:mm:ss" the milliseconds are lost.
            return new SimpleDateFormat(dateFormat, Locale.US).format((Date) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                // Each element is converted with the field's mapping, and null elements are left
                // out.
                Object jsonItem = toJsonValue(item, mapping);
                if (jsonItem != null) {
                    array.put(jsonItem);
                }
            }
            return array;
        }
        // Any other object is written as a nested bean; one with no annotated fields becomes {}.
        JSONObject jsonObject = new JSONObject();
        parseBeanToJsonObject(value, jsonObject);
        return jsonObject;
    }

    private void putValueByPath(JSONObject jsonObject, String path, Object value) throws JSONException {
        String[] keys = path.split(PATH_SEPARATOR);
        JSONObject current = jsonObject;
        for (int i = 0; i < keys.length - 1; i++) {
            Object next = current.opt(keys[i]);
            // Missing intermediate objects are created on the way down. An existing non-object
            // value there makes the method return, leaving the value unwritten.
            if (next == null) {
                next = new JSONObject();
                current.put(keys[i], next);
            } else if (!(next instanceof JSONObject)) {
                return;
            }
            current = (JSONObject) next;
        }
        // put replaces any value already stored under that key.
        current.put(keys[keys.length - 1], value);
    }
}
