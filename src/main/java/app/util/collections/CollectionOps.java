/*
 * Static list operations that keep the first collection's order and duplicates, testing membership
 * with the second collection's contains.
 */
package app.util.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionOps {
    public static <E> List<E> difference(Collection<E> value, Collection<?> another) {
        List<E> answer = new ArrayList<>();
        for (E v : value) {
            if (!another.contains(v)) {
                answer.add(v);
            }
        }
        return answer;
    }

    public static <E> List<E> intersection(Collection<E> c1, Collection<?> c2) {
        // Starts with capacity for the smaller size; the list still grows if c1 repeats elements.
        List<E> answer = new ArrayList<E>(Math.min(c1.size(), c2.size()));
        for (E v : c1) {
            if (c2.contains(v)) {
                answer.add(v);
            }
        }
        return answer;
    }
}
