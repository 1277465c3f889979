/*
 * Edit form for one category: resetForm clears it, bindEntity fills it from the selected Category,
 * and saveForm validates the name and inserts or updates. The category type integer comes from the
 * host ItemCategoryActivity's field u and is passed to each CategoryRepository call. canDelete
 * blocks deletion while goods, expenses or services of that type still use the category.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.data.CategoryRepository;
import app.data.ExpenseDao;
import app.data.GoodsMasterMgr;
import app.data.ProductDao;

import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.util.StringUtil;

import net.tapnail.R;

public class ItemCategoryEditFragment extends MasterDataEditFragment {

	TextView idView;
	EditText nameInput;
	
	@Override
	protected void resetForm() {
		idView.setText("");
		nameInput.setText("");
	}

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.item_category_edit_fragment, container, false);
	}
	
	@Override
	protected void bindViews(Bundle savedInstanceState) {
		idView = (TextView)rootView.findViewById(R.id.id);
		nameInput = (EditText)rootView.findViewById(R.id.name);
	}

	@Override
	protected void bindEntity(BaseEntity item) {
		// Assumes the selected category is saved and has an id.
		idView.setText(((Category) item).getId().toString());
		nameInput.setText(((Category)item).getCategoryName());
	}

	@Override
	protected void updateEntity() {
		CategoryRepository.update((Category)currentItem, ((ItemCategoryActivity)getActivity()).u);
	}

	/**
	 * Type 1 checks goods, 2 expenses and 3 services. For any other type canDelete stays true and
	 * errorHeader stays null. Example: a goods category used by 2 goods gives size 2, so deletion
	 * is refused and the in-use message names the category and the goods label.
	 */
	@Override
	protected boolean canDelete() {
		boolean canDelete = true;
		String errorHeader = null;
		// load needed list (items, products, expenses using this category)
		// goods
		int categoryType = ((ItemCategoryActivity)getActivity()).u;
		if ( categoryType == 1 ) {
			canDelete = GoodsMasterMgr.findByCategoryId(currentItem.getId()).size() == 0;
			errorHeader = getString(R.string.goods);
		} else if ( categoryType == 2 ) { 	// expense
			canDelete =  ExpenseDao.findByCategoryId(currentItem.getId()).size() == 0;
			errorHeader = getString(R.string.expense);
		} else if ( categoryType == 3 ) {	// service
			canDelete = ProductDao.findByCategoryId(currentItem.getId()).size() == 0;
			errorHeader = getString(R.string.service_menu);
		}
		// error message
		if (!canDelete) {
			showMessage(String.format(inUseMessageFormat, ((Category)currentItem).getCategoryName(), errorHeader));
		}
		// return
		return canDelete;
	}

	@Override
	protected void deleteEntity() {
		CategoryRepository.delete((Category)currentItem, ((ItemCategoryActivity)getActivity()).u);
	}

	/**
	 * A blank name stops the save with a message before anything is created. For a new category a
	 * fresh Category is built and currentItem is not reused. After the save, updateView refreshes
	 * the form and list.
	 */
	@Override
	protected void saveForm(boolean isNew) {
		Category category = (Category)currentItem;
		// validate input
		if ( StringUtil.isBlankInput(nameInput) ) {
			showMessage(getString(R.string.msg_mandate_common, getString(R.string.name)));
			return;
		}
		// save
		if ( isNew ) {
			category = new Category();
		}
		category.setCategoryName(nameInput.getText().toString());
		if ( isNew ) {
			CategoryRepository.insert(category, ((ItemCategoryActivity)getActivity()).u);
		} else {
			CategoryRepository.update(category, ((ItemCategoryActivity)getActivity()).u);
		}
		// toast
		Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
		// send refresh call
		updateView();
	}
}
