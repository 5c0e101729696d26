/*
 * Helper of the Firebase replacements (Realtime Database and Firestore are not served here):
 * turns a POJO into stored data (a map of its public fields, nulls left out, whole numbers as
 * Long, others as Double) and back (public no-arg constructor, then the public fields).
 */
package com.google.firebase.database;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Maps objects through public non-static fields only, unlike the Realtime Database SDK, which also
 * reads getters and setters, so a class with private fields and getters becomes an empty map,
 * which DatabaseReference.setValue treats as a removal.
 */
public final class PojoMaps {
    private PojoMaps() {
    }

    public static Object toValue(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean) return o;
        if (o instanceof Double || o instanceof Float) return ((Number) o).doubleValue();
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof Enum) return ((Enum<?>) o).name();
        Map<String, Object> map = new TreeMap<>();
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                put(map, String.valueOf(e.getKey()), toValue(e.getValue()));
            }
        } else if (o instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) o) list.add(toValue(item));
            return list;
        } else {
            for (Field f : o.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || Modifier.isTransient(f.getModifiers())) continue;
                try {
                    put(map, f.getName(), toValue(f.get(o)));
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Can't read field " + f.getName() + ": " + e);
                }
            }
        }
        return map;
    }

    private static void put(Map<String, Object> map, String key, Object value) {
        if (value != null) map.put(key, value);
    }

    /** A deep copy, so a snapshot does not change with later writes. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                map.put(e.getKey(), copy(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) list.add(copy(item));
            return list;
        }
        return value;
    }

    public static <T> T fromValue(Object value, Class<T> type) {
        if (value == null) return null;
        Class<?> boxed = box(type);
        if (value instanceof Number && Number.class.isAssignableFrom(boxed)) {
            Number n = (Number) value;
            if (boxed == Integer.class) return (T) Integer.valueOf(n.intValue());
            if (boxed == Long.class) return (T) Long.valueOf(n.longValue());
            if (boxed == Double.class) return (T) Double.valueOf(n.doubleValue());
            if (boxed == Float.class) return (T) Float.valueOf(n.floatValue());
            if (boxed == Short.class) return (T) Short.valueOf(n.shortValue());
        }
        if (boxed.isInstance(value)) return (T) value;
        if (!(value instanceof Map) || boxed.getName().startsWith("java.")) {
            throw new DatabaseException("A value of type " + value.getClass().getName()
                    + " does not fit " + type.getName());
        }
        try {
            T bean = type.getConstructor().newInstance();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                Field f;
                try {
                    f = type.getField(e.getKey());
                } catch (NoSuchFieldException ex) {
                    if (!type.isAnnotationPresent(IgnoreExtraProperties.class)) {
                        Log.w("PojoMaps", type.getName() + " has no public field " + e.getKey() + "; value left out");
                    }
                    continue;
                }
                // A List or Map field is given the stored list or map as it is, with its items
                // left as raw maps and numbers, where the SDK converts them to the field's generic
                // element type.
                if (!Modifier.isStatic(f.getModifiers())) f.set(bean, fromValue(e.getValue(), f.getType()));
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + type.getName()
                    + " needs a public no-argument constructor and public fields: " + e);
        }
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) return type;
        if (type == boolean.class) return Boolean.class;
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        return type;
    }
}
