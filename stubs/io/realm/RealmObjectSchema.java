// Stand-in for Realm's RealmObjectSchema (io.realm): the fields of one class of the schema and
// whether each is required.
package io.realm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RealmObjectSchema {
    private final String className;
    private final Map<String, Boolean> required = new HashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /** A primitive field can't hold null, so Realm counts it as required. */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (required.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
        // Takes any field type; Realm rejects types it cannot store with IllegalArgumentException.
        required.put(fieldName, fieldType.isPrimitive() || Arrays.asList(attributes).contains(FieldAttribute.REQUIRED));
        return this;
    }

    public RealmObjectSchema removeField(String fieldName) {
        if (!required.containsKey(fieldName)) {
            throw new IllegalStateException(fieldName + " does not exist.");
        }
        required.remove(fieldName);
        return this;
    }

    public RealmObjectSchema setRequired(String fieldName, boolean required) {
        isRequired(fieldName); // throws for a field the class does not have
        // Setting the state a field already has passes quietly; Realm throws IllegalStateException
        // for it.
        this.required.put(fieldName, required);
        return this;
    }

    public boolean hasField(String fieldName) {
        return required.containsKey(fieldName);
    }

    public boolean isRequired(String fieldName) {
        if (!required.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field name doesn't exist on object '" + className + "': " + fieldName);
        }
        return required.get(fieldName);
    }
}
