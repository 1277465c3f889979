/*
 * Edits one service menu record. bindViews wires the form widgets, bindEntity copies a stored
 * ServiceMenuMaster into them, resetForm clears them, and saveForm validates the inputs and writes
 * them to a new record or to the current one through ProductDao. Two child screens feed the form
 * through onActivityResult: request code 1 returns from the category editor and rebuilds the
 * category spinner, and request code 2 returns a chosen icon name and colour. The default service
 * length is kept in the duration field rather than read back from its text box. Each insert,
 * update or delete is followed by a refresh of the online booking master.
 */
package app.masterdata.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import au.com.alrirex.activity.admin.ServiceMenuIconSelectActivity;
import au.com.alrirex.activity.admin.masterdata.ItemCategoryActivity;
import au.com.alrirex.activity.admin.masterdata.MasterDataEditFragment;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.OnlineBookingUtil;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.ServiceMenuIconView;

import app.data.CategoryRepository;
import app.data.ProductDao;
import app.data.ServiceMenuManager;
import app.support.DebugLog;
import ui.ConfirmHelper;

import java.util.List;

import net.tapnail.R;

public class ServiceMenuMasterEditFragment extends MasterDataEditFragment {

        EditText menuInput, priceInput, defaultLengthInput;
        Spinner genderSpinner, categorySpinner;
        ServiceMenuIconView iconView;
        Button iconSelectButton;
        CheckBox favoriteCheckBox;
        /**
         * Default service length in hours, the value saveForm stores. The duration picker and
         * bindEntity set it and resetForm zeroes it; the text box only shows it formatted.
         */
        double duration;

        /**
         * Icon picked in this session. Both fields stay null until the icon screen returns
         * RESULT_OK, and while the name is null saveForm leaves the record's existing icon
         * untouched.
         */
        String selectedIconName = null;
        Integer selectedIconId = null;

        private final View.OnClickListener iconSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ServiceMenuIconSelectActivity.class);
                // Request code 2 is matched in onActivityResult to read the chosen icon.
                startActivityForResult(intent, 2);
            }
        };

    @Override
    protected void deleteEntity() {
        ProductDao.delete((ServiceMenuMaster)currentItem);
        //update online master
        OnlineBookingUtil.refreshOnlineMasterIfNeeded();
    }
    @Override
    protected boolean canDelete() {
        Integer menuId = ((ServiceMenuMaster)currentItem).getId();
        // Deletion is refused when ServiceMenuManager returns any records for this menu id. The
        // message then names bookings and service records as the users of the item.
        boolean canDelete = (ServiceMenuManager.findByBookingId(menuId).size() == 0); // check with booking master
        if(!canDelete)
            showMessage(String.format(inUseMessageFormat,((ServiceMenuMaster)currentItem).getName(), getString(R.string.booking)+", "+getString(R.string.service_record)));
        return canDelete;
    }

    @Override
    protected void resetForm() {
        menuInput.setText("");
        priceInput.setText("");
        genderSpinner.setSelection(0);
        categorySpinner.setSelection(0);
        // A zero duration means no default length, so the not-available text is shown.
        defaultLengthInput.setText(this.getString(R.string.not_available));
        duration=0;
        favoriteCheckBox.setChecked(false);
        selectedIconName = null;
        selectedIconId = null;
        // With no icon chosen, the select button is shown instead of the icon view. saveForm
        // treats a hidden icon view as a missing icon.
        iconSelectButton.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.GONE);
    }

    @Override
    protected void bindViews(Bundle savedInstanceState) {
        menuInput = (EditText) rootView.findViewById(R.id.menu);
        priceInput = (EditText) rootView.findViewById(R.id.price);
        genderSpinner =(Spinner) rootView.findViewById(R.id.gender_spinner);
        iconView = (ServiceMenuIconView) rootView.findViewById(R.id.icon);
        defaultLengthInput = (EditText)rootView.findViewById(R.id.default_length);
        favoriteCheckBox = (CheckBox)rootView.findViewById(R.id.favorite);

        // Only the gender row is hidden in this flavour; saveForm still reads the spinner's
        // position.
        if(AppFlavor.isTapGroom())
            rootView.findViewById(R.id.gender_layout).setVisibility(View.GONE);

        // set spinner
        final String[] genderOptions =
            {this.getString(R.string.any), this.getString(R.string.ladies), this.getString(R.string.mens)};
        genderSpinner =(Spinner) rootView.findViewById(R.id.gender_spinner);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_textview, genderOptions);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        genderSpinner .setAdapter(spinnerArrayAdapter);

        // set icon
        iconSelectButton = (Button)rootView.findViewById(R.id.button_icon_select);
        iconSelectButton.setOnClickListener(iconSelectListener);
        iconView.setOnClickListener(iconSelectListener);

        categorySpinner = (Spinner)rootView.findViewById(R.id.category_spinner);
        // A placeholder category is added in front of the active categories, so index i of
        // listActive(3) sits at spinner position i + 1. bindEntity and onActivityResult both
        // depend on that offset.
        List<Category> categoryList = CategoryRepository.listActive(3);
        Category category = new Category();
        category.setCategoryName(getString(R.string.not_classified));
        categoryList.add(0, category);
        ArrayAdapter<Category> categoryAdapter = new ArrayAdapter<Category>(getActivity(), android.R.layout.simple_spinner_dropdown_item, categoryList);
        categorySpinner.setAdapter(categoryAdapter);

        // category
        Button catButton = (Button)rootView.findViewById(R.id.button_category);
        catButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ItemCategoryActivity.class);
                intent.putExtra("itemCategoryMode", 3);
                // Request code 1 is matched in onActivityResult, which reloads the categories
                // after the category screen closes.
                startActivityForResult(intent, 1);
            }
        });
        // The picker reads and writes the duration field through this listener, so the chosen
        // length reaches saveForm without the text box being parsed.
        ConfirmHelper.setupDurationInput(defaultLengthInput, true, getString(R.string.default_service_length), new ConfirmHelper.ValueListener() {
            @Override
            public float getValue() {
                return (float)duration;
            }

            @Override
            public void setValue(float length) {
                duration = length;
            }
        });
    }

    @Override
    protected void saveForm(boolean isNew) {
        ServiceMenuMaster item = (ServiceMenuMaster)currentItem;
        // An icon counts as chosen only when the icon view is visible, which happens after
        // bindEntity or a successful icon pick. Missing fields are joined with commas; for
        // example, a blank menu and no icon give the list "menu, icon".
        if(StringUtil.isBlankInput(menuInput) || StringUtil.isBlankInput(priceInput) || iconView.getVisibility()==View.GONE){
            String missingField = "";
            if(StringUtil.isBlankInput(menuInput))
                missingField += getString(R.string.menu);
            if(StringUtil.isBlankInput(priceInput)) {
                if(missingField.length()!=0)
                    missingField += ", ";
                missingField += getString(R.string.price);
            }
            if(iconView.getVisibility()==View.GONE) {
                if(missingField.length()!=0)
                    missingField += ", ";
                missingField += getString(R.string.icon);
            }
            showMessage(getString(R.string.msg_mandate_common, missingField));
            return;
        } else if(StringUtil.parseDoubleInput(priceInput)==null) {
            showMessage(getString(R.string.msg_not_valid_common, getString(R.string.price)));
            return;
        }

        // For an existing record the current item is changed in place and later passed to update.
        if(isNew) item = new ServiceMenuMaster();
        item.setMenu(menuInput.getText().toString());
        item.setFavorite(favoriteCheckBox.isChecked());
        item.setPrice(StringUtil.parseDoubleInput(priceInput));

        if(selectedIconName!=null) {
            item.setIcon(selectedIconName);
            // Icons whose name contains service_menu_icon store no colour. Any other icon keeps
            // the colour returned by the icon screen, which is -1 if that extra was absent.
            if(selectedIconName.contains("service_menu_icon"))
                item.setIconColor(null);
            else
                item.setIconColor(selectedIconId);
        }

        if(genderSpinner.getSelectedItemPosition()==0)
            item.setGenderCode("10");
        else if(genderSpinner.getSelectedItemPosition()==1)
            item.setGenderCode("11");
        else if(genderSpinner.getSelectedItemPosition()==2)
            item.setGenderCode("12");

        Category selectedCategory = (Category)categorySpinner.getSelectedItem();
        // Choosing the placeholder stores whatever id the placeholder Category carries; nothing in
        // this class sets one.
        item.setCategoryId(selectedCategory.getId());
        DebugLog.logDebug("ServiceMenuMasterEditFragment", "category id : "+item.getCategoryId());

        item.setDefaultLength(duration);

        // After the write, updateView refreshes the screen, and the online master is refreshed
        // last.
        if(isNew) ProductDao.insert(item);
        else ProductDao.update(item);
        Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
        updateView();
        // update online master
        OnlineBookingUtil.refreshOnlineMasterIfNeeded();
    }

    @Override
    protected void bindEntity(BaseEntity entity) {
        ServiceMenuMaster item = (ServiceMenuMaster) entity;

        menuInput.setText(item.getMenu());
        favoriteCheckBox.setChecked(item.isFavorite());
        priceInput.setText(StringUtil.formatNumber(item.getPrice()));
        ConfirmHelper.setupNumberInput(priceInput);

        // A null or zero length shows the not-available text. Otherwise hours are rounded to whole
        // minutes, so 1.5 hours is formatted from 90 minutes.
        defaultLengthInput.setText(item.getDefaultLength()==null || item.getDefaultLength() == 0.?this.getString(R.string.not_available)
                :StringUtil.formatMinutesDuration(
                (int)Math.round(item.getDefaultLength() * 60), this.getContext().getResources().getConfiguration().locale));
        // A null stored length becomes 0, so saving unchanged writes 0 back rather than null.
        duration = item.getDefaultLength() == null ? 0 : item.getDefaultLength();

        // A gender code other than 10, 11 or 12 leaves the spinner at its current position.
        if("10".equals(item.getGenderCode()))
            genderSpinner.setSelection(0);
        else if("11".equals(item.getGenderCode()))
            genderSpinner.setSelection(1);
        else if("12".equals(item.getGenderCode()))
            genderSpinner.setSelection(2);

        // The icon view is made visible for every bound record, so saveForm's icon check passes
        // for it.
        iconView.setImage(item);
        iconView.setVisibility(View.VISIBLE);
        iconSelectButton.setVisibility(View.GONE);

        // category
        if(item.getCategoryId()==null)
            categorySpinner.setSelection(0);
        else {
            // This list has no placeholder, so a match at index i selects spinner position i + 1.
            // A category id that is not in the active list leaves the spinner where it was.
            List<Category> categoryList = CategoryRepository.listActive(3); // no need for including not classified
            for (int i = 0; i < categoryList.size(); i++) {
                if (categoryList.get(i).getId().equals(item.getCategoryId()))
                    categorySpinner.setSelection(i + 1);
            }
        }
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container) {
        // bindViews reads rootView, so this inflation must come first. attachToRoot is false, so
        // the caller adds the view.
        rootView = inflater.inflate(R.layout.service_menu_master_edit_fragment, container, false);
    }

    @Override
    protected void updateEntity() {
        // Writes the current item as it stands, without reading the form.
        ProductDao.update((ServiceMenuMaster)currentItem);

        //update online master
        OnlineBookingUtil.refreshOnlineMasterIfNeeded();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // The previous selection's id is kept so that it can be selected again once the
            // adapter is rebuilt from the refreshed categories.
            Category selectedCategory = (Category)categorySpinner.getSelectedItem();
            Integer categoryId = selectedCategory.getId();
            DebugLog.logDebug("ServiceMenuMasterEditFragment", "original selected " + categoryId);

            List<Category> categoryList = CategoryRepository.listActive(3);
            Category category = new Category();
            category.setCategoryName(getString(R.string.not_classified));
            categoryList.add(0, category);
            ArrayAdapter<Category> categoryAdapter = new ArrayAdapter<Category>(getActivity(), android.R.layout.simple_spinner_dropdown_item, categoryList);
            categorySpinner.setAdapter(categoryAdapter);

            if (categoryList.size() != 0) {
                // The loop starts at 1 to skip the placeholder. If the previously selected
                // category no longer exists, nothing is selected here.
                for (int i = 1; i < categoryList.size(); i++) {
                    if (categoryList.get(i).getId().equals(categoryId))
                        categorySpinner.setSelection(i);
                }
            }
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                selectedIconName = data.getStringExtra(ServiceMenuIconSelectActivity.EXTRA_ICON_NAME);
                // -1 is the fallback when the result carries no colour. The log also prints the
                // colour as an unsigned 32-bit value.
                selectedIconId = data.getIntExtra(ServiceMenuIconSelectActivity.EXTRA_ICON_COLOR, -1);
                DebugLog.logDebugFormatted("ServiceMenuMasterEditFragment", "icon selected : %s %d %d", selectedIconName, selectedIconId, selectedIconId & 0xFFFFFFFFL);
                // Showing the icon view and hiding the button marks the icon as chosen for
                // saveForm.
                iconView.setIcon(selectedIconName, selectedIconId);
                iconView.setVisibility(View.VISIBLE);
                iconSelectButton.setVisibility(View.GONE);
            }
        }
    }
}
