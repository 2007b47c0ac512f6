// Stand-in for Realm's RealmSchema (io.realm): the classes of a DynamicRealm stand-in by name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        classes.put(className, objectSchema);
        return objectSchema;
    }

    /** Returns null when there is no class of that name, as Realm does. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}
