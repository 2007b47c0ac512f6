// Stand-in for Realm's FieldAttribute (io.realm): the attribute a schema field is added with.
package io.realm;

/**
 * Only REQUIRED here; Realm also has INDEXED and PRIMARY_KEY.
 */
public enum FieldAttribute {
    REQUIRED
}
