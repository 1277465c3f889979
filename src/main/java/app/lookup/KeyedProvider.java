/*
 * Holds a value, converts keys to values, and offers lookup by key and a Binding.
 */
package app.lookup;

import callbacks.Callback;
import functions.Converter;

public interface KeyedProvider<K, V> extends Holder<V>, Converter<K, V> {

    public interface Binding<K, V> extends Provider2, Callback, Converter<K, V> {
    }

    Binding<K, V> bind();

    V get(K k);
}
