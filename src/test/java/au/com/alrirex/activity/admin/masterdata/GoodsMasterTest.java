/*
 * Robolectric tests of the goods master screen reached from the admin menu, and of the
 * item-category screen opened from its form. openGoodsMaster follows the intent the menu's goods
 * entry starts, and addGoods fills the edit fragment and saves. The tests check rows through
 * GoodsMasterMgr and the list fragment's adapter, which holds one category header row besides the
 * goods. Search goes through the adapter's Filter, reordering through moveItem, and deletion
 * through the edit form and its confirmation dialog. The helpers are package-visible so other
 * tests in this package can reuse them.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.data.CategoryRepository;
import app.data.GoodsMasterMgr;
import au.com.alrirex.activity.admin.AdminPreferenceActivity;
import au.com.alrirex.activity.checkout.support.Fragments;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Goods;
import net.tapnail.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The admin menu's goods entry, goods added, searched, reordered and deleted; item categories. */
@RunWith(RobolectricTestRunner.class)
public class GoodsMasterTest {

    /** Opens the goods master the way the admin menu does (no security method set: opens at once). */
    static GoodsMasterActivity openGoodsMaster() {
        AdminPreferenceActivity admin = Robolectric.buildActivity(AdminPreferenceActivity.class).setup().get();
        AdminPreferenceActivity.AdminPreferenceFragment prefs =
                Fragments.find(admin.getSupportFragmentManager(), AdminPreferenceActivity.AdminPreferenceFragment.class);
        Preference goods = prefs.findPreference(admin.getString(R.string.goods_management));
        goods.performClick();
        Intent started = shadowOf(admin).getNextStartedActivity();
        assertEquals(GoodsMasterActivity.class.getName(), started.getComponent().getClassName());
        // Building the screen from the started intent gives it the same extras the menu sent.
        GoodsMasterActivity activity = Robolectric.buildActivity(GoodsMasterActivity.class, started).setup().get();
        // Runs work posted while the screen starts before a test reads its list.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Fails with ClassCastException if id does not name an EditText inside the form.
     */
    static void type(MasterDataEditFragment form, int id, String text) {
        ((EditText) form.getView().findViewById(id)).setText(text);
    }

    /**
     * Looks only at active goods and returns the first with this exact name, or null.
     */
    static Goods findGoods(String name) {
        for (Goods g : GoodsMasterMgr.listActive()) {
            if (name.equals(g.getName())) return g;
        }
        return null;
    }

    static void confirmLatestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Each entry begins with the new button, then saves; the result is read back by name, so a
     * name used twice returns the first active match.
     */
    private static Goods addGoods(GoodsMasterActivity activity, String name, String price, String stock) {
        MasterDataEditFragment form = activity.editFragment;
        form.getView().findViewById(R.id.button_new).performClick();
        type(form, R.id.goods_name, name);
        type(form, R.id.price, price);
        type(form, R.id.stock, stock);
        form.getView().findViewById(R.id.button_save).performClick();
        ShadowLooper.idleMainLooper();
        return findGoods(name);
    }

    /**
     * Fifty rounds of 20 ms and an idle, about one second, before the adapter's row count is read.
     */
    private static int shownRows(GoodsMasterActivity activity) throws InterruptedException {
        // the search filter works on a background thread and publishes on the main looper
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return activity.listFragment.adapter.getCount();
    }

    @Test
    public void goodsAreAddedSearchedReorderedAndDeleted() throws Exception {
        GoodsMasterActivity activity = openGoodsMaster();
        int before = GoodsMasterMgr.listActive().size();

        // The price typed as "12.50" is stored as 12.5.
        Goods shampoo = addGoods(activity, "Argan shampoo", "12.50", "3");
        Goods wax = addGoods(activity, "Styling wax", "8", "10");
        assertNotNull(shampoo);
        assertNotNull(wax);
        assertEquals(12.5, shampoo.getPrice(), 0.001);
        assertEquals(Integer.valueOf(3), shampoo.getStock());
        assertEquals(before + 2, GoodsMasterMgr.listActive().size());
        // the list shows the new goods (plus one category header row)
        assertEquals(GoodsMasterMgr.listActive().size() + 1, activity.listFragment.adapter.getCount());

        // search by part of the name, case-insensitive
        ((android.widget.Filterable) activity.listFragment.adapter).getFilter().filter("ARGAN");
        // "ARGAN" matches the shampoo only: one header row plus one goods row gives 2, with the
        // goods at position 1.
        assertEquals(2, shownRows(activity));
        assertEquals("Argan shampoo", ((Goods) activity.listFragment.adapter.getItem(1)).getName());
        ((android.widget.Filterable) activity.listFragment.adapter).getFilter().filter("");
        // An empty filter brings back every active goods row plus the header.
        assertEquals(GoodsMasterMgr.listActive().size() + 1, shownRows(activity));

        // drag the wax above the shampoo
        BaseItemListAdapter adapter = activity.listFragment.adapter;
        int from = -1, to = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            Goods g = (Goods) adapter.getItem(i);
            if (wax.getId().equals(g.getId())) from = i;
            if (shampoo.getId().equals(g.getId())) to = i;
        }
        // The order is read back from GoodsMasterMgr, so moveItem must write the new order to the
        // store, not only to the adapter.
        adapter.moveItem(from, to);
        List<Goods> ordered = GoodsMasterMgr.listActive();
        int waxAt = -1, shampooAt = -1;
        for (int i = 0; i < ordered.size(); i++) {
            if (wax.getId().equals(ordered.get(i).getId())) waxAt = i;
            if (shampoo.getId().equals(ordered.get(i).getId())) shampooAt = i;
        }
        assertTrue(waxAt < shampooAt);

        // select the shampoo in the list and delete it
        int row = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (shampoo.getId().equals(((Goods) adapter.getItem(i)).getId())) row = i;
        }
        // Clicking the row loads that goods into the edit form, which the delete button then acts
        // on.
        activity.listFragment.listView.performItemClick(null, row, 0);
        assertEquals("Argan shampoo", ((EditText) activity.editFragment.getView().findViewById(R.id.goods_name)).getText().toString());
        activity.editFragment.getView().findViewById(R.id.button_delete).performClick();
        confirmLatestDialog();
        // After the confirmed delete the goods is gone from the store and the active count is one
        // above the starting count.
        assertNull(GoodsMasterMgr.findById(shampoo.getId()));
        assertEquals(before + 1, GoodsMasterMgr.listActive().size());
    }

    @Test
    public void goodsWithoutNameOrPriceIsNotSaved() {
        GoodsMasterActivity activity = openGoodsMaster();
        int before = GoodsMasterMgr.listActive().size();
        MasterDataEditFragment form = activity.editFragment;
        // Only stock is filled in, so the save must be refused.
        type(form, R.id.stock, "1");
        form.getView().findViewById(R.id.button_save).performClick();
        assertEquals(before, GoodsMasterMgr.listActive().size());
        String message = ShadowToast.getTextOfLatestToast();
        // The refusal toast names both missing fields, name and price.
        assertTrue(message, message.contains(activity.getString(R.string.goods_name)));
        assertTrue(message, message.contains(activity.getString(R.string.price)));
    }

    @Test
    public void categoryInUseRefusesDeletion() {
        GoodsMasterActivity goodsActivity = openGoodsMaster();
        goodsActivity.editFragment.getView().findViewById(R.id.button_category).performClick();
        Intent started = shadowOf(goodsActivity).getNextStartedActivity();
        // The category screen is started with extra itemCategoryMode 1; a missing extra reads as 0
        // and fails.
        assertEquals(1, started.getIntExtra("itemCategoryMode", 0));
        ItemCategoryActivity categories = Robolectric.buildActivity(ItemCategoryActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper();

        MasterDataEditFragment form = categories.editFragment;
        type(form, R.id.name, "Hair care");
        // Saving the typed name must create an active category named "Hair care".
        form.getView().findViewById(R.id.button_save).performClick();
        Category hairCare = null;
        for (Category c : CategoryRepository.listActive(1)) {
            if ("Hair care".equals(c.getCategoryName())) hairCare = c;
        }
        assertNotNull(hairCare);

        // Inserted straight into the store so the category is in use before deletion is tried.
        Goods goods = new Goods();
        goods.setName("Conditioner");
        goods.setPrice(9d);
        goods.setStock(1);
        goods.setCategoryId(hairCare.getId());
        goods.setTaxRateId(app.data.TaxRateMgr.findAll(true).get(0).getId());
        GoodsMasterMgr.insert(goods);

        // setItem loads the category into the form so the delete button acts on it.
        form.setItem(hairCare);
        form.getView().findViewById(R.id.button_delete).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Hair care"));
        // A refused delete shows only the toast; no confirmation dialog may be showing.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        boolean stillThere = false;
        for (Category c : CategoryRepository.listActive(1)) {
            stillThere |= hairCare.getId().equals(c.getId());
        }
        assertTrue(stillThere);

        // once no goods use it, it can be deleted
        GoodsMasterMgr.deleteById(goods.getId());
        // The category is loaded again after its only goods row is removed, and this time delete
        // opens a confirmation dialog.
        form.setItem(hairCare);
        form.getView().findViewById(R.id.button_delete).performClick();
        // Confirming removes the category from the active list.
        confirmLatestDialog();
        for (Category c : CategoryRepository.listActive(1)) {
            assertFalse(hairCare.getId().equals(c.getId()));
        }
    }
}
