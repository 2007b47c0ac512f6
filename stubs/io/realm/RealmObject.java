// Stand-in for Realm's RealmObject (io.realm): the base class of the models the Realm stand-in stores.
package io.realm;

/**
 * Empty here; Realm's RealmObject has methods such as isValid and deleteFromRealm.
 */
public abstract class RealmObject {
}
