/*
 * Shows the caller's goods in an expandable list inside an alert dialog and hands a tapped item
 * back to the caller. The list feeds one adapter whose filter is narrowed both by a search field
 * and by an All/Favorite toggle, and the toggle choice is saved in app preferences as the next
 * default. Tapping a child row passes that Goods to the listener and closes the dialog. A static
 * flag shared by every instance stops a second copy from showing until the first is dismissed.
 */
package au.com.alrirex.activity.checkout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.button.MaterialButtonToggleGroup;

import java.util.List;

import net.tapnail.R;

import app.masterdata.ui.GoodsMasterExpandableListAdapter;
import app.support.DebugLog;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.util.AppPreferences;

public class GoodsSelectDialogFragment extends DialogFragment {

    /**
     * Shared across all instances: show sets it and onDismiss clears it, so while one dialog is up
     * any further show call does nothing.
     */
    private static boolean isShowing = false;
    /**
     * Null when built through the no-arg constructor; the child-click handler checks for null
     * before calling it.
     */
    private final GoodsSelectListener listener;
    private List<Goods> goodsList;

    public GoodsSelectDialogFragment(List<Goods> goodsList, GoodsSelectListener listener)
    {
        this.listener = listener;
        this.goodsList = goodsList;
    }

    /**
     * Lets the framework re-create the fragment; the list and listener stay null, which onCreate
     * treats as a signal to close.
     */
    public GoodsSelectDialogFragment()
    {
        this(null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system (rotation, process restore) without the caller's list: close at once.
        if (goodsList == null) dismiss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate the layout for the dialog
        final View v = inflater.inflate(R.layout.goods_master_list, null);
        Toolbar toolbar = v.findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.search_menu);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        final SearchView searchView = (SearchView) item.getActionView();

        DebugLog.logDebug("GoodsSelectFragment", "gmList size() " + goodsList.size());
        final ExpandableListView listView =  v.findViewById(R.id.GoodsListView);
        final GoodsMasterExpandableListAdapter adapter = new GoodsMasterExpandableListAdapter(requireActivity(), goodsList, listView);
        listView.setAdapter(adapter);
        listView.setTextFilterEnabled(true);

        MaterialButtonToggleGroup segmentedButtonGroup = v.findViewById(R.id.filter_segment);
        // The group reports both the button that lost its check and the one that gained it; only
        // the checked event updates the filter, so each switch acts once.
        segmentedButtonGroup.addOnButtonCheckedListener((MaterialButtonToggleGroup toggleButton, int checkedId, boolean isChecked) -> {
            if (isChecked) {
                // clear search when tap All/Favorite
                searchView.setQuery(null, false);
                GoodsMasterExpandableListAdapter.GoodsMasterFilter filter =
                        (GoodsMasterExpandableListAdapter.GoodsMasterFilter) adapter.getFilter();
                // Favorite mode keeps only marked goods and All turns that limit off; for example,
                // tapping filter_favorite passes true.
                filter.setOnlyMarked(checkedId == R.id.filter_favorite);
                // save the favorite filter as the default for the next time
                AppPreferences.setGoodsDefaultFavorite(checkedId == R.id.filter_favorite);
            }
        });
        // Runs after the listener is attached, so checking the saved button applies its filter
        // mode at once.
        segmentedButtonGroup.check(AppPreferences.isGoodsDefaultFavorite() ? R.id.filter_favorite : R.id.filter_all);



        // expand all list on creation
        for(int i = 0; i < adapter.getGroupCount(); ++i) {
            // Expands every group so all goods are visible without tapping any header.
            listView.expandGroup(i);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                DebugLog.logDebugFormatted("GoodsSelectFragment", "filter newText enter : %s", newText);
                // Each text change re-runs the same filter object whose favorite mode the toggle
                // sets.
                adapter.getFilter().filter(newText);
                DebugLog.logDebugFormatted("GoodsSelectFragment", "filter expand list # %d ", newText.length());
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves submit to SearchView's own handling, since filtering
                // already happens on every change.
                return false;
            }
        });
        // Moves focus from the search field to the list so the dialog opens with the list focused.
        searchView.clearFocus();
        listView.requestFocus();

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Children in this adapter are Goods objects, looked up by group and child
                // position.
                Goods goods = (Goods) adapter.getChild(groupPosition,childPosition);
                if (listener != null)
                    listener.onGoodsSelected(goods);

                // Dismiss dialog after click it.
                GoodsSelectDialogFragment.this.dismiss();
                return false;
            }
        });

        // Set the layout for the dialog
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(
                requireActivity(), R.style.AlertDialogCustom);
        builder.setView(v);
        // Add cancel button
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // The negative button only dismisses, so cancelling never calls the listener and the
        // caller receives no goods.
        return builder.create();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if(isShowing)
            return;

        super.show(manager, tag);
        isShowing = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cleared before the super call so a later show call is accepted again.
        isShowing = false;
        super.onDismiss(dialog);
    }

    public interface GoodsSelectListener {
        void onGoodsSelected(Goods goods);
    }
}
