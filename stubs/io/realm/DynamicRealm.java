// Stand-in for Realm's DynamicRealm (io.realm): the untyped Realm handed to a migration, holding
// the editable schema of a configuration.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    private DynamicRealm() {
    }

    public static DynamicRealm getInstance(RealmConfiguration configuration) {
        // Ignores the configuration and starts with an empty schema; Realm opens the schema of the
        // configured file.
        return new DynamicRealm();
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
