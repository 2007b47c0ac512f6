package com.syronor.gridwatch.DB;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

/**
 * The steps run in order, and each raises oldVersion, so a version-0 Realm goes through all three.
 */
public class Migration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();

        Log.e("oldVersion", String.valueOf(oldVersion));
        Log.e("newVersion", String.valueOf(newVersion));

        if (oldVersion == 0) {
            schema.create("WifiScan")
                    .addField("time", long.class, FieldAttribute.REQUIRED)
                    .addField("results", String.class, FieldAttribute.REQUIRED);

            oldVersion++;
        }
        if (oldVersion == 1) {
            // This step leaves the schema unchanged.
            schema.get("WifiScan");
            oldVersion++;
        }
        // Changing the required flag in place keeps the values stored in the field.
        if (oldVersion == 2){
            // make results no longer required; time stays a primitive long, which Realm always
            // counts as required
            schema.get("WifiScan")
                    .setRequired("results", false);

            oldVersion++;
        }
    }
}
