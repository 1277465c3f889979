/*
 * Searches a fragment manager depth-first, through the child managers of added fragments, and
 * returns the first fragment of the given class, or null if none matches.
 */
package au.com.alrirex.activity.checkout.support;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.robolectric.shadows.ShadowLooper;

/** Finds a fragment of a class anywhere in an activity's fragment tree (pagers included). */
public final class Fragments {

    private Fragments() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Runs the main looper's queued tasks first, so that pending fragment transactions show in
        // getFragments at every level of the search.
        ShadowLooper.idleMainLooper();
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return (T) f;
            if (f.isAdded()) {
                T child = find(f.getChildFragmentManager(), type);
                if (child != null) return child;
            }
        }
        return null;
    }
}
