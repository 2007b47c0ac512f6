/*
 * Calls the default configuration's Migration directly on a DynamicRealm. From version 0 with an
 * empty schema, it must end with a WifiScan class that has time and an optional results field.
 * From version 2, a required results field becomes optional and time stays required.
 */
package com.syronor.gridwatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObjectSchema;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Realm hands the registered migration a DynamicRealm of the stored file and its version. */
@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    private final RealmConfiguration config = Realm.getDefaultConfiguration();

    @Test
    public void bringsAnEmptyVersion0RealmToVersion3() {
        DynamicRealm realm = DynamicRealm.getInstance(config);
        // migrate is passed the old and new versions, here 0 to the configured 3.
        config.getMigration().migrate(realm, 0, config.getSchemaVersion());
        RealmObjectSchema scan = realm.getSchema().get("WifiScan");
        assertTrue(scan.hasField("time"));
        assertFalse(scan.isRequired("results"));
    }

    @Test
    public void version2LosesTheRequiredResults() {
        DynamicRealm realm = DynamicRealm.getInstance(config);
        // Builds the version 2 WifiScan shape by hand, with both fields required.
        realm.getSchema().create("WifiScan")
                .addField("time", long.class, FieldAttribute.REQUIRED)
                .addField("results", String.class, FieldAttribute.REQUIRED);
        config.getMigration().migrate(realm, 2, 3);
        RealmObjectSchema scan = realm.getSchema().get("WifiScan");
        assertTrue(scan.isRequired("time"));
        assertFalse(scan.isRequired("results"));
    }
}
