// Stand-in for Realm's RealmMigration (io.realm): the upgrade step a RealmConfiguration carries.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
