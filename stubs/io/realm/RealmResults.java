// Stand-in for Realm's RealmResults (io.realm): the objects a query of the Realm stand-in found.
package io.realm;

import java.util.List;

/**
 * Not a List here; Realm's RealmResults is one, with iteration and more.
 */
public class RealmResults<E extends RealmObject> {
    private final List<Object> objects;

    RealmResults(List<Object> objects) {
        this.objects = objects;
    }

    public int size() {
        return objects.size();
    }

    @SuppressWarnings("unchecked")
    public E get(int location) {
        return (E) objects.get(location);
    }
}
