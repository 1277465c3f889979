/*
 * Holds a set of child drawables and shows the first one whose state set matches the current view
 * state. StateDrawableState keeps stateSets, an array that runs in parallel with the children, so
 * addStateSet stores each state set at the index the new child gets. onStateChange checks every
 * state set in insertion order, and uses the wildcard entry when none matches. mutate clones the
 * state sets, which are otherwise shared with the state this drawable was copied from.
 */
package app.drawable;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressLint("RestrictedAPI")
class StateDrawable extends ChildDrawableContainer {
    private StateDrawableState stateListState;
    private boolean mutated;

    /**
     * Wraps the given state in a new one for this owner, then selects a child right away so the
     * drawable is valid before any state change arrives.
     */
    StateDrawable(@Nullable StateDrawableState state, @Nullable Resources res) {
        setConstantState(new StateDrawableState(state, this, res));
        // Select the child matching the current state.
        onStateChange(getState());
    }

    /**
     * Takes the given state object as it is, without copying it or selecting a child.
     */
    StateDrawable(StateDrawableState state){
        super();
        if(state!=null){
            setConstantState(state);
        }
    }

    public boolean isStateful() {
        return true;
    }

    @Override
    public void applyTheme(@NonNull Resources.Theme t) {
        super.applyTheme(t);
        onStateChange(getState());
    }

    @Override
    void setConstantState(@NonNull ContainerState state) {
        super.setConstantState(state);
        if (state instanceof StateDrawableState) {
            stateListState = (StateDrawableState) state;
        }
    }

    @NonNull
    @Override
    StateDrawableState createConstantState() {
        return new StateDrawableState(stateListState, this, null);
    }

    /**
     * Turns an item's XML attributes into a state set. Attributes with no resource id, as well as
     * id and drawable, are skipped.
     */
    int[] getStateSetFromAttributes(@NonNull AttributeSet attrs) {
        // Collect the state attributes, negated where the value is false.
        final int[] attrsAll = new int[attrs.getAttributeCount()];
        int i=0;
        for (int j=0;j<attrs.getAttributeCount();j++) {
            int attrName = attrs.getAttributeNameResource(j);
            switch (attrName) {
                case 0:
                case android.R.attr.id:
                case android.R.attr.drawable:
                    break;
                default:
                    // A false value is stored as the negated id. For example, pressed="false"
                    // becomes minus the pressed id, which means "matches only when not pressed".
                    attrsAll[i++] = attrs.getAttributeBooleanValue(j,false) ? attrName:-attrName;
            }
        }
        // Cuts the array down to the number of entries actually filled, i.
        return StateSet.trimStateSet(attrsAll, i);
    }

    @Override
    public Drawable mutate() {
        // The state sets are cloned only on the first successful mutate. After that, changes no
        // longer reach other drawables built from the same state.
        if (!mutated && super.mutate() == this) {
            stateListState.cloneStateSets();
            mutated = true;
        }
        return this;
    }

    @Override
    protected boolean onStateChange(@NonNull int[] stateSet) {
        boolean changed = super.onStateChange(stateSet);
        final int idx = stateListState.indexOfMatch(stateSet);
        // An empty state set matches any state. When no entry matches the current state, the first
        // such wildcard entry is chosen.
        changed = selectDrawable(idx < 0 ? stateListState.indexOfMatch(StateSet.WILD_CARD) : idx)
                || changed;

        return changed;
    }


    static class StateDrawableState extends ContainerState  {

        /**
         * Entry i is the state set for child i. Slots past the child count may be null.
         */
        int[][] stateSets;

        StateDrawableState(@Nullable StateDrawableState orig, @Nullable StateDrawable owner,
                           @Nullable Resources res) {
            super(orig, owner, res);

            if (orig != null) {
                // Copies share the original's array by reference until cloneStateSets runs.
                stateSets = orig.stateSets;
            }else {
                stateSets = new int[getCapacity()][];
            }
        }

        /**
         * Returns the first match by index, so earlier entries win over later ones. Returns -1
         * when none match.
         */
        int indexOfMatch(@NonNull int[] stateSet) {
            final int[][] stateSets = this.stateSets;
            final int count = getChildCount();

            for (int i = 0; i < count; i++) {
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }


            return -1;
        }

        @Override
        public Drawable newDrawable(@Nullable Resources res) {
            return new StateDrawable(this, res);
        }

        @Override
        public Drawable newDrawable() {
            return new StateDrawable(this, null);
        }

        @Override
        public void growStateSets(int currentCapacity, int newCapacity) {
            super.growStateSets(currentCapacity, newCapacity);
            final int[][]newStateSets = new int[newCapacity][];
            // Keeps stateSets as long as the child capacity, so that addStateSet can write at any
            // index addChild returns.
            System.arraycopy(stateSets,0,newStateSets,0,currentCapacity);
            stateSets = newStateSets;
        }

        @Override
        void cloneStateSets() {
            final int[][] cloneStateSets = new int[stateSets.length][];
            // Copies each inner array too, so later edits to one state's sets do not affect the
            // other. Null slots stay null.
            for (int j = stateSets.length - 1; j >= 0; j--) {
                cloneStateSets[j] = stateSets[j] != null ? stateSets[j].clone() : null;
            }
            stateSets = cloneStateSets;
        }

        int addStateSet(@NonNull int[] stateSet, @NonNull Drawable drawable) {
            final int pos = addChild(drawable);
            stateSets[pos] = stateSet;
            return pos;
        }

    }

}
