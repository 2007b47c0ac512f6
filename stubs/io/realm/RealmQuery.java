// Stand-in for Realm's RealmQuery (io.realm): filters the in-memory store of the Realm stand-in.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private List<Object> objects;

    RealmQuery(Class<E> clazz, List<Object> objects) {
        this.clazz = clazz;
        this.objects = objects;
    }

    /** Keeps the objects whose long field lies within [from, to]. */
    public RealmQuery<E> between(String fieldName, long from, long to) {
        try {
            Field field = clazz.getDeclaredField(fieldName);
            field.setAccessible(true);
            List<Object> kept = new ArrayList<>();
            for (Object object : objects) {
                long value = field.getLong(object);
                if (value >= from && value <= to) {
                    kept.add(object);
                }
            }
            objects = kept;
            return this;
        } catch (NoSuchFieldException | IllegalAccessException e) {
            throw new IllegalArgumentException("Invalid query: field '" + fieldName + "' not found in " + clazz.getSimpleName(), e);
        }
    }

    public RealmResults<E> findAll() {
        // A snapshot taken when where() ran; Realm's results are live and see later commits.
        return new RealmResults<>(objects);
    }
}
