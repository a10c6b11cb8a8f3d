/*
 * Stand-in for the Firebase Realtime Database client's Query (see FirebaseDatabase): ordering by a
 * child, inclusive numeric bounds, a first-n limit and one-time reads.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final List<String> path;
    private String orderBy;
    private Double start;
    private Double end;
    private int limit = Integer.MAX_VALUE;

    Query(List<String> path) {
        this.path = path;
    }

    public Query orderByChild(String child) {
        Query query = copy();
        query.orderBy = child;
        return query;
    }

    public Query startAt(double value) {
        Query query = copy();
        query.start = value;
        return query;
    }

    public Query endAt(double value) {
        Query query = copy();
        query.end = value;
        return query;
    }

    /**
     * Unlike Firebase, which throws for a limit that is not positive or is set twice, this stub
     * accepts both.
     */
    public Query limitToFirst(int limit) {
        Query query = copy();
        query.limit = limit;
        return query;
    }

    /** Reads the node now, as the server answers the request, and delivers it later. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot = snapshot();
        FirebaseDatabase.post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * The node as read now. With orderByChild, its children are ordered by that child (those
     * without it first, then numbers ascending, the others last; ties keep key order), kept
     * between the bounds and cut to the limit.
     */
    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object node = FirebaseDatabase.getInstance().read(path);
        // Without orderByChild, this stub ignores the bounds and the limit, while Firebase still
        // applies them in its default order.
        if (orderBy != null && node instanceof Map) {
            List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    return Double.compare(order(a.getValue()), order(b.getValue()));
                }
            });
            Map<String, Object> result = new LinkedHashMap<>();
            for (Map.Entry<String, Object> child : children) {
                double value = order(child.getValue());
                if ((start == null || value >= start) && (end == null || value <= end) && result.size() < limit) {
                    result.put(child.getKey(), child.getValue());
                }
            }
            node = result.isEmpty() ? null : result;
        }
        return new DataSnapshot(key(), node);
    }

    private double order(Object child) {
        // Booleans and strings rank together after all numbers here, unlike Firebase, which puts
        // booleans before numbers and sorts strings after them.
        Object value = child instanceof Map ? ((Map<?, ?>) child).get(orderBy) : null;
        if (value == null) {
            return Double.NEGATIVE_INFINITY;
        }
        return value instanceof Number ? ((Number) value).doubleValue() : Double.POSITIVE_INFINITY;
    }

    private Query copy() {
        Query query = new Query(path);
        query.orderBy = orderBy;
        query.start = start;
        query.end = end;
        query.limit = limit;
        return query;
    }
}
