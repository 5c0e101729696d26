/*
 * Replacement for the Firebase Realtime Database SDK's DatabaseReference (see FirebaseDatabase):
 * a path in the in-process tree.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {
    private final List<String> mPath;

    DatabaseReference(List<String> path) {
        super(null, null, false, null);
        mPath = path;
    }

    /** Accepts a single key or a slash-separated path. */
    public DatabaseReference child(String path) {
        List<String> p = new ArrayList<>(mPath);
        for (String part : path.split("/")) {
            if (!part.isEmpty()) p.add(part);
        }
        return new DatabaseReference(p);
    }

    String getKey() {
        return mPath.isEmpty() ? null : mPath.get(mPath.size() - 1);
    }

    /** Stores the value (a POJO as the map of its public fields); null or empty removes. */
    public Task<Void> setValue(Object value) {
        Object v = PojoMaps.toValue(value);
        synchronized (FirebaseDatabase.ROOT) {
            if (v == null || (v instanceof Map && ((Map<?, ?>) v).isEmpty())) {
                remove();
            } else if (mPath.isEmpty()) {
                if (!(v instanceof Map)) throw new DatabaseException("The root can only hold children");
                FirebaseDatabase.ROOT.clear();
                FirebaseDatabase.ROOT.putAll((Map<String, Object>) v);
            } else {
                Map<String, Object> node = FirebaseDatabase.ROOT;
                for (String part : mPath.subList(0, mPath.size() - 1)) {
                    Object next = node.get(part);
                    if (!(next instanceof Map)) {
                        next = new TreeMap<String, Object>();
                        node.put(part, next);
                    }
                    node = (Map<String, Object>) next;
                }
                node.put(getKey(), v);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        synchronized (FirebaseDatabase.ROOT) {
            remove();
        }
        return Tasks.forResult(null);
    }

    /** Removes this node and the parents it leaves empty, since the tree keeps no empty nodes. */
    private void remove() {
        if (mPath.isEmpty()) {
            FirebaseDatabase.ROOT.clear();
            return;
        }
        List<Map<String, Object>> nodes = new ArrayList<>();
        Map<String, Object> node = FirebaseDatabase.ROOT;
        for (String part : mPath.subList(0, mPath.size() - 1)) {
            nodes.add(node);
            Object next = node.get(part);
            if (!(next instanceof Map)) return;
            node = (Map<String, Object>) next;
        }
        node.remove(getKey());
        for (int i = nodes.size() - 1; i >= 0 && node.isEmpty(); i--) {
            nodes.get(i).remove(mPath.get(i));
            node = nodes.get(i);
        }
    }

    /** The stored value here, or null; called with the tree locked. */
    Object read() {
        Object node = FirebaseDatabase.ROOT;
        for (String part : mPath) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        }
        return node;
    }
}
