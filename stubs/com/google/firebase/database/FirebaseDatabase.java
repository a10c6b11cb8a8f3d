/*
 * Stand-in for the Firebase Realtime Database client, whose library isn't served here and whose
 * server can't be reached. It keeps one tree in memory for the process and serves only the calls
 * that the app makes; reads and transaction results are delivered later on the main Looper, as
 * the real client delivers them.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Keys that are 32-bit integers come first, in numeric order, then the others as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    /** The whole tree: null, or a map of children whose leaves are String, Long, Double or Boolean. */
    private Object data;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        List<String> segments = new ArrayList<>();
        // No check of the characters; the real client throws DatabaseException for '.', '#', '$',
        // '[' or ']' in a path.
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return new DatabaseReference(segments);
    }

    /** A copy of the node at the path, its children in key order, or null where nothing is. */
    synchronized Object read(List<String> path) {
        Object node = data;
        for (String key : path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return copy(node);
    }

    synchronized void write(List<String> path, Object value) {
        data = put(data, path, 0, toStored(value));
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Deep copy; maps become LinkedHashMaps (so HashMaps too) that keep their order. */
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
            result.put((String) child.getKey(), copy(child.getValue()));
        }
        return result;
    }

    /**
     * The form in which a value is kept: whole numbers as Long, maps and beans (one key per getter)
     * as maps in key order, with null children and empty maps left out.
     */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) ? (Object) ((Number) value).longValue() : (Object) d;
        }
        Map<String, Object> children = new TreeMap<>(KEY_ORDER);
        try {
            if (value instanceof Map) {
                for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                    putChild(children, String.valueOf(child.getKey()), child.getValue());
                }
            } else {
                // Only public get… methods become keys here; the real client also maps public
                // fields and is… getters and honours @Exclude.
                for (Method getter : value.getClass().getMethods()) {
                    String name = getter.getName();
                    if (name.startsWith("get") && name.length() > 3 && getter.getParameterTypes().length == 0
                            && getter.getDeclaringClass() != Object.class) {
                        putChild(children, Character.toLowerCase(name.charAt(3)) + name.substring(4),
                                getter.invoke(value));
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't store " + value, e);
        }
        // A bean with no getters is stored as null, removing the node, where the real client
        // throws for a class with no properties.
        return children.isEmpty() ? null : children;
    }

    private static void putChild(Map<String, Object> children, String key, Object value) {
        Object stored = toStored(value);
        if (stored != null) {
            children.put(key, stored);
        }
    }

    /** Sets the value below node at path[index..]; returns the new node, null where it is empty. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int index, Object value) {
        if (index == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>(KEY_ORDER);
        String key = path.get(index);
        Object child = put(map.get(key), path, index + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Integer asInt(String key) {
        try {
            Integer value = Integer.valueOf(key);
            return value.toString().equals(key) ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
