// Stands in for frankiesardo:icepick (not on Maven Central): saves the @State fields of an object
// (and its superclasses) into a Bundle and restores them, by reflection instead of generated code.
package icepick;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Works by reflection over each class's declared fields up to Object, keyed by declaring class and
 * field name. Unlike Icepick's generated code with its typed Bundle calls, it stores every value
 * as Parcelable or Serializable and throws for any other type. A null value is not restored into a
 * primitive field.
 */
public final class Icepick {

    private Icepick() {
    }

    public static void saveInstanceState(Object target, Bundle state) {
        if (state == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(State.class)) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = field.get(target);
                    String key = key(c, field);
                    if (value instanceof Parcelable) {
                        state.putParcelable(key, (Parcelable) value);
                    } else if (value instanceof Serializable || value == null) {
                        state.putSerializable(key, (Serializable) value);
                    } else {
                        throw new IllegalArgumentException("Cannot save " + key + ": not Serializable");
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        if (state == null) {
            return;
        }
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(State.class)) {
                    continue;
                }
                String key = key(c, field);
                if (!state.containsKey(key)) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = state.get(key);
                    if (value != null || !field.getType().isPrimitive()) {
                        field.set(target, value);
                    }
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    private static String key(Class<?> c, Field field) {
        return c.getName() + "$$Icepick." + field.getName();
    }
}
