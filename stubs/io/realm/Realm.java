// Stand-in for Realm's Realm (io.realm): Realm's native core and its bytecode step can't run
// here, so objects live in one in-memory store shared by every instance in the process.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private static final Map<Class<?>, List<Object>> store = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;
    private final List<Object> pending = new ArrayList<>();

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        // Never checks for a default configuration or runs its migration; Realm throws when none
        // was set.
        return new Realm();
    }

    public void beginTransaction() {
        pending.clear();
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        // Returns the object itself, not a managed copy, and works outside a transaction, where
        // Realm throws.
        pending.add(object);
        return object;
    }

    public void commitTransaction() {
        synchronized (store) {
            for (Object object : pending) {
                List<Object> objects = store.get(object.getClass());
                if (objects == null) {
                    objects = new ArrayList<>();
                    store.put(object.getClass(), objects);
                }
                objects.add(object);
            }
        }
        pending.clear();
    }

    /** The store holds no native resources, so there is nothing to release. */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (store) {
            List<Object> objects = store.get(clazz);
            return new RealmQuery<>(clazz, objects == null ? new ArrayList<>() : new ArrayList<>(objects));
        }
    }
}
