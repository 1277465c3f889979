/*
 * Edit form for a goods master record. It loads a Goods entity into the inputs, validates them,
 * writes them back, and manages the goods photo. bindEntity fills the form from the selected item.
 * saveForm checks mandatory fields, parses numbers, rejects a duplicate name or barcode, then
 * stores or removes the photo and inserts or updates the row. Photos come from the picker launcher
 * or the camera, and both paths end in a square UCrop written to one shared cache file. The
 * imageChanged flag and the placeholder drawable together tell saveForm whether to copy, keep or
 * delete the stored photo file.
 */
package au.com.alrirex.activity.admin.masterdata;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.data.CategoryRepository;
import app.data.ExpenseReport;
import app.data.GoodsMasterMgr;
import app.support.AppConstants;
import app.support.DebugLog;
import app.support.IconDrawable;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.account.ExpenseManagementActivity;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.ImageSyncUtil;
import au.com.alrirex.util.ImageUtil;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.TaxRateSpinner;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.yalantis.ucrop.UCrop;

import org.apache.commons.io.FileUtils;

import ui.ConfirmHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.tapnail.R;

public class GoodsMasterEditFragment extends MasterDataEditFragment implements ImageSyncUtil.SyncListener {
	private static final String TAG = GoodsMasterEditFragment.class.getSimpleName();

	// views
	EditText barcodeInput;
	EditText goodsNameInput;
	EditText priceInput;
	EditText stockInput;
	EditText replenishPointInput;
	EditText memoInput;
	EditText commissionRateInput;
	TaxRateSpinner taxRateSpinner;
	CheckBox favoriteCheckBox;
	Spinner categorySpinner;
	// image
	private ImageView goodsImageView;
	/**
	 * Static, so all instances share it, and each bindViews rebuilds it. hasPhoto compares the
	 * view's drawable to this exact object, so an image view showing it means there is no photo.
	 */
	private static Drawable placeholderDrawable;
	/**
	 * Set to true only when a crop succeeds. bindEntity, resetForm and the clear button set it
	 * back to false. saveForm copies the cropped file only while it is true.
	 */
	private boolean imageChanged;
	/**
	 * Registered in onAttach. Its callback passes the picked image's Uri to startCrop.
	 */
	ActivityResultLauncher<Intent> imagePickerLauncher;

	/**
	 * Crops to a 1:1 square and writes the result to the file from getCroppedImageFile. The result
	 * comes back to this fragment's onActivityResult under UCrop.REQUEST_CROP.
	 */
	private void startCrop(Uri sourceUri) {
		UCrop.of(sourceUri, Uri.fromFile(getCroppedImageFile()))
				.withAspectRatio(1, 1)
				.start(getActivity(), this);
	}

	/**
	 * Returns null when the goods has no photo name, so callers must check for null before
	 * deleting or opening the file.
	 */
	private File getGoodsImageFile(Goods goods) {
		if (StringUtil.isEmpty(goods.getPhotoFileName())) {
			return null;
		}
		return new File(AppConstants.GOODS_IMAGE_DIR, goods.getPhotoFileName());
	}

	/**
	 * Every crop overwrites this one file, so only the latest crop is kept until saveForm copies
	 * it.
	 */
	private File getCroppedImageFile() {
		return new File(getActivity().getCacheDir(), "cropped");
	}

	/**
	 * A cancelled crop matches neither branch and leaves both the shown image and imageChanged as
	 * they were.
	 */
	private void onCropResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			DebugLog.logDebug(TAG, "setting cropped image");
			showImage(getCroppedImageFile());
			imageChanged = true;
		} else if (resultCode == UCrop.RESULT_ERROR) {
			Toast.makeText(getActivity(), UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * False after clearImage and true after showImage, because showImage replaces the placeholder
	 * with a decoded bitmap.
	 */
	private boolean hasPhoto() {
		return goodsImageView.getDrawable() != placeholderDrawable;
	}


	// check name and barcode for duplicate
	private boolean isUniqueGoods(Goods goods) {
		// Compares against active goods only. It skips the record with the same id, so an edit
		// does not clash with itself.
		List<Goods> list = GoodsMasterMgr.listActive();
		for (Goods g : list) {
			DebugLog.logDebug(TAG, g.getName());
			// Names are compared with String.equals, so names that differ only in case count as
			// distinct.
			if( !g.getId().equals(goods.getId()) && g.getName().equals(goods.getName())) {
				DebugLog.logDebug(TAG, "already registered name: "+goods.getName());
				return false;
			}
			// An existing goods with a blank barcode never causes a clash, so any number of
			// records can leave the barcode empty.
			if( !g.getId().equals(goods.getId()) && !StringUtil.isEmpty(g.getBarcode()) && g.getBarcode().equals(goods.getBarcode())) {
				DebugLog.logDebug(TAG, "already registered barcode: "+goods.getBarcode());
				return false;
			}
		}
		return true;
	}

	/**
	 * Offers JPEG and PNG files only. The choice comes back through imagePickerLauncher, not
	 * through onActivityResult.
	 */
	private void pickImage() {
		Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT)
				.setType("image/*")
				.addCategory(Intent.CATEGORY_OPENABLE);
		pickIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
		imagePickerLauncher.launch(pickIntent);
	}

	private void applyBarcode(String barcode) {
		barcodeInput.setText(barcode);
		// Searches all goods, not only active ones. Each goods whose barcode equals the scan is
		// loaded with setItem, and on a phone the activity then switches to page 0. An empty
		// barcode only fills the input.
		List<Goods> list = GoodsMasterMgr.listAll();
		for (Goods goods : list) {
			if (!StringUtil.isEmpty(barcode) && barcode.equals(goods.getBarcode())) {
				setItem(goods);
				if (!BaseApplication.isTablet && getActivity() != null) {
					((MasterDataActivity) getActivity()).selectPage(0);
				}
			}
		}
	}


	private void showImage(final File imageFile) {
		// The decode size falls back from the laid-out width to the measured width, then to the
		// goods_photo_edit_size dimension. A view not yet laid out, with both widths 0, still gets
		// a square bitmap at the resource size.
		int photoSize = goodsImageView.getWidth();
		if (photoSize == 0) {
			photoSize = goodsImageView.getMeasuredWidth();
		}
		if (photoSize == 0) {
			photoSize = getResources().getDimensionPixelSize(R.dimen.goods_photo_edit_size);
		}
		DebugLog.logDebugFormatted(TAG, "setting goods imag　%d %d %d", goodsImageView.getWidth(), goodsImageView.getHeight(), photoSize);
		goodsImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The bitmap is decoded to a square photoSize by photoSize target, and CENTER_INSIDE keeps
		// the whole image visible.
		goodsImageView.setImageBitmap(ImageUtil.decodeScaledBitmap(imageFile.getPath(), photoSize, photoSize));
		goodsImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.logDebug(TAG, "image clicked");
				ImageUtil.createPhotoZoomDialog(getActivity(), imageFile).show();
			}
		});
	}

	/**
	 * Also removes the click listener, so the placeholder opens no zoom dialog. Callers reset
	 * imageChanged themselves.
	 */
	private void clearImage() {
		goodsImageView.setScaleType(ImageView.ScaleType.CENTER);
		goodsImageView.setImageDrawable(placeholderDrawable);
		goodsImageView.setOnClickListener(null);
	}

	@Override
	protected void deleteEntity() {
		// The image file is removed before the row, and only when the goods has a photo name.
		File imageFile = getGoodsImageFile((Goods) currentItem);
		if (imageFile != null) {
			imageFile.delete();
		}
		GoodsMasterMgr.deleteById(((Goods) currentItem).getId());
	}

	@Override
	protected boolean canDelete() {
		// Deletion is refused while any expense report refers to this goods id. The message names
		// the goods and the payment-data label.
		List<?> paymentList = ExpenseReport.listByGoodsId(currentItem.getId());
		boolean canDelete = paymentList.size() == 0 ? true : false;
		// show message if can't delete
		if (!canDelete) {
			showMessage(String.format(inUseMessageFormat, ((Goods) currentItem).getName(), getString(R.string.payment_data)));
		}
		return canDelete;
	}

	@Override
	protected void resetForm() {
		// Position 0 is the not-classified entry added in bindViews.
		categorySpinner.setSelection(0);
		taxRateSpinner.selectDefault(true);
		barcodeInput.setText("");
		goodsNameInput.setText("");
		priceInput.setText("");
		stockInput.setText("");
		replenishPointInput.setText("");
		memoInput.setText("");
		commissionRateInput.setText("");
		clearImage();
		imageChanged = false;
		favoriteCheckBox.setChecked(false);
	}

	@Override
	protected void bindViews(Bundle savedInstanceState) {
		//binding
		barcodeInput = (EditText) rootView.findViewById(R.id.barcode);
		goodsNameInput = (EditText) rootView.findViewById(R.id.goods_name);
		priceInput = (EditText) rootView.findViewById(R.id.price);
		ConfirmHelper.setupNumberInput(priceInput);
		stockInput = (EditText) rootView.findViewById(R.id.stock);
		replenishPointInput = (EditText) rootView.findViewById(R.id.replenish_point);
		memoInput = (EditText) rootView.findViewById(R.id.memo);
		commissionRateInput = (EditText) rootView.findViewById(R.id.commission_rate);
		taxRateSpinner = (TaxRateSpinner) rootView.findViewById(R.id.tax_rate_spinner);
		taxRateSpinner.selectDefault(true);
		favoriteCheckBox = (CheckBox) rootView.findViewById(R.id.favorite);
		categorySpinner = (Spinner) rootView.findViewById(R.id.category_spinner);
		// A placeholder Category that has only a name is put at position 0, so each spinner
		// position is one more than the index in the active list. bindEntity and onActivityResult
		// both rely on this offset.
		List<Category> categoryList = CategoryRepository.listActive(1);
		Category c = new Category();
		c.setCategoryName(getString(R.string.not_classified));
		categoryList.add(0, c);
		ArrayAdapter<Category> spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, categoryList);
		categorySpinner.setAdapter(spinnerAdapter);
		goodsImageView = (ImageView) rootView.findViewById(R.id.goods_image);
		rootView.findViewById(R.id.photo_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Choosing a photo first checks the storage permission. GoodsPhotoPermissions then
				// calls onStoragePermissionGranted, which opens the picker.
				GoodsPhotoPermissions.requestStoragePermission(GoodsMasterEditFragment.this);
			}
		});
		rootView.findViewById(R.id.photo_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clearImage();
				// imageChanged is reset so that saveForm takes its no-photo branch and deletes the
				// stored file, rather than copying an old crop.
				imageChanged = false;
			}
		});
		rootView.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				GoodsPhotoPermissions.requestCameraPermission(GoodsMasterEditFragment.this);
			}
		});
		// The icon size is the photo size in dp times 0.4. For example, a 240px dimension at
		// density 2 gives 240 / 2 * 0.4 = 48.
		placeholderDrawable = new IconDrawable("fa-camera", (int)(getResources().getDimension(R.dimen.goods_photo_edit_size)/BaseApplication.displayDensity*0.4), Color.GRAY, getActivity());
		clearImage();

		// register listener
		rootView.findViewById(R.id.button_scan)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentIntegrator l = new IntentIntegrator(getActivity());
						l.setOrientationLocked(false);
						// The scan result comes back to onActivityResult, where
						// IntentIntegrator.parseActivityResult recognises it by its request code.
						startActivityForResult(l.createScanIntent(), IntentIntegrator.REQUEST_CODE);
					}
				});

		rootView.findViewById(R.id.button_category)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ItemCategoryActivity.class);
						intent.putExtra("itemCategoryMode", 1);
						// Request code 1 makes onActivityResult rebuild the category spinner after
						// the category screen closes.
						startActivityForResult(intent, 1);
					}
				});

		Button costLink = (Button) rootView.findViewById(R.id.cost_link);
		costLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ExpenseManagementActivity.class);
				intent.putExtra("fromGoods", true);
				// Joins the name and its category, then the price on a second line. Name Tea in
				// category Drinks with price 3.5 gives "Tea (Drinks)" followed by the sale-price
				// label and 3.5. The value stays null when both inputs are blank.
				String goodsInfo = null;
				if (!StringUtil.isBlankInput(goodsNameInput)) {
					goodsInfo = goodsNameInput.getText() + " (" + ((Category)categorySpinner.getSelectedItem()).getCategoryName() +")";
				}
				if (!StringUtil.isBlankInput(priceInput)) {
					String temp = getString(R.string.single_sale_price) + " : " + priceInput.getText();
					if (goodsInfo == null) {
						goodsInfo = temp;
					} else {
						goodsInfo += "\n" + temp;
					}
				}
				DebugLog.logDebug(TAG, goodsInfo);
				intent.putExtra("goodsInfo", goodsInfo);
				startActivity(intent);
			}
		});

		// Keeps the fragment instance, and with it currentItem, across configuration changes, so
		// the selected item is shown again below.
		setRetainInstance(true);

		DebugLog.logDebugFormatted(TAG, "check currentItem null : %b", currentItem == null);
		// Runs after every view is bound, because setItem fills those views.
		if(currentItem != null) {
			setItem(currentItem);
		}
	}

	@Override
	protected void saveForm(boolean newFlg) {
		Goods goods = (Goods) currentItem;

		// check mandatory input
		if (StringUtil.isBlankInput(priceInput) || StringUtil.isBlankInput(goodsNameInput) || StringUtil.isBlankInput(stockInput)) {
			// Builds a comma-separated list of the blank mandatory fields in name, price, stock
			// order. With name and stock blank it reads goods name, stock.
			String input = "";
			if (StringUtil.isBlankInput(goodsNameInput)) {
				input += getString(R.string.goods_name);
			}
			if (StringUtil.isBlankInput(priceInput)) {
				if (input.length() != 0) {
					input += ", ";
				}
				input += getString(R.string.price);
			}
			if (StringUtil.isBlankInput(stockInput)) {
				if (input.length() != 0) {
					input += ", ";
				}
				input += getString(R.string.stock);
			}
			showMessage(getString(R.string.msg_mandate_common, input));
			return;
		}

		// A price that is present but fails to parse gives null, which stops the save before
		// anything is written onto the entity.
		Double price = StringUtil.parseDoubleInput(priceInput);
		if (price == null) {
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.price)));
			return;
		}

		// For an edit, the fields are written onto currentItem itself.
		if (newFlg) {
			goods = new Goods();
		}
		DebugLog.logDebug(TAG, "newFlg : " + newFlg);
		DebugLog.logDebug(TAG, "gmIsNull : " + (goods == null));

		// With position 0 selected, the stored category id is the id of the placeholder Category
		// created in bindViews.
		goods.setCategoryId(((Category) categorySpinner.getSelectedItem()).getId());
		DebugLog.logDebug(TAG, "category id : " + goods.getCategoryId());
		goods.setBarcode(barcodeInput.getText().toString());
		goods.setName(goodsNameInput.getText().toString());
		goods.setFavorite(favoriteCheckBox.isChecked());
		try {
			goods.setPrice(StringUtil.parseDoubleInput(priceInput));
		} catch (NumberFormatException e) {
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.price)));
			return;
		}
		goods.setTaxRateId(taxRateSpinner.getSelectedTaxRateId());

		try {
			goods.setStock(StringUtil.parseIntInput(stockInput));
		} catch (NumberFormatException e) {
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.stock)));
			return;
		}

		try {
			goods.setReplenishPoint(StringUtil.parseIntInput(replenishPointInput));
		} catch (NumberFormatException e) {
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.refill_point)));
			return;
		}

		try {
			goods.setCommissionRate(StringUtil.parseDoubleInput(commissionRateInput));
		} catch (NumberFormatException e) {
			showMessage(getString(R.string.msg_not_valid_common, getString(R.string.commission_rate)));
			return;
		}

		goods.setMemo(memoInput.getText().toString());

		// check if already registered
		if (!isUniqueGoods(goods)) {
			showMessage(getString(R.string.msg_item_duplicated, StringUtil.join(new String[]{getString(R.string.barcode), getString(R.string.goods_name)}, ", ")));
			return;
		}

		// save the image file if image changed
		if (imageChanged) {
			// previous file is deleted only after the new file is written
			String previousFileName = goods.getPhotoFileName();
			// set new file name
			String fileName = ImageUtil.buildFileName(ImageUtil.ImageFormat.JPG);
			DebugLog.logDebugFormatted(TAG, "setting photoFileName : %s", fileName);
			goods.setPhotoFileName(fileName);
			// try to save the file from crop file
			try {
				// getGoodsImageFile now builds its path from the new name set just above.
				FileUtils.copyFile(getCroppedImageFile(), getGoodsImageFile(goods));
				if (previousFileName != null) {
					new File(AppConstants.GOODS_IMAGE_DIR, previousFileName).delete();
				}
				// upload the file
				ImageSyncUtil.uploadFile(getGoodsImageFile(goods), ImageSyncUtil.SyncTarget.SYNC_TARGET_GOODS);
			} catch (IOException e) {
				DebugLog.logDebugFormatted(TAG, "image save failed : %s", e.getMessage());
				// A failed copy restores the previous name and stops the save, so the record never
				// points to a file that was not written.
				getGoodsImageFile(goods).delete();
				goods.setPhotoFileName(previousFileName);
				showMessage("Image save failed: " + e.getMessage());
				return;
			}
		} else if(!hasPhoto()){
			DebugLog.logDebug(TAG, "photo is empty");
			if(getGoodsImageFile(goods)!=null) {
				getGoodsImageFile(goods).delete();
				goods.setPhotoFileName(null);
			}
		}

		// Inserts for a new record and updates otherwise. In both cases a toast and updateView
		// follow.
		if (newFlg) {
			GoodsMasterMgr.insert(goods);
		} else {
			GoodsMasterMgr.update(goods);
		}
		Toast.makeText(getActivity(), R.string.msg_saved, Toast.LENGTH_SHORT).show();
		updateView();
	}

	@Override
	protected void bindEntity(BaseEntity targetEntity) {
		// A newly selected entity starts with no pending crop, so a crop made for another item is
		// never saved onto this one.
		imageChanged = false;
		Goods goods = (Goods) targetEntity;
		DebugLog.logDebug(TAG, "item selected : id : " + goods.getId() + " categoryId: " + goods.getCategoryId());
		barcodeInput.setText(goods.getBarcode());
		goodsNameInput.setText(goods.getName());
		favoriteCheckBox.setChecked(goods.isFavorite());
		priceInput.setText(StringUtil.formatNumber(goods.getPrice()));
		// A null stock or replenish point shows as an empty input. For stock, saveForm's mandatory
		// check then stops a save.
		stockInput.setText(goods.getStock() != null ? goods.getStock().toString() : "");
		replenishPointInput.setText(goods.getReplenishPoint() != null ? goods.getReplenishPoint().toString() : "");
		commissionRateInput.setText(StringUtil.formatTwoDecimals(goods.getCommissionRate()));
		taxRateSpinner.selectById(goods.getTaxRateId());
		memoInput.setText(goods.getMemo());
		// Index i in the active list maps to spinner position i+1 because of the placeholder at 0,
		// so a category at index 2 selects position 3. A category that is no longer active leaves
		// the selection unchanged.
		if (goods.getCategoryId() == null) {
			categorySpinner.setSelection(0);
		} else {
			List<Category> categoryList = CategoryRepository.listActive(1);
			for (int i = 0; i < categoryList.size(); i++) {
				if (categoryList.get(i).getId().equals(goods.getCategoryId())) {
					categorySpinner.setSelection(i+1);
				}
			}
		}
		if (goods.getPhotoFileName() != null) {
			File file = getGoodsImageFile(goods);
			if(file.exists()) {
				DebugLog.logDebug(TAG, "image width " + goodsImageView.getWidth() + " height : " + goodsImageView.getHeight());
				showImage(file);
			} else {
				DebugLog.logDebugFormatted(TAG, "file not exists : %s", file.getPath());
				clearImage();
				// When the file is missing locally, the placeholder shows while ImageSyncUtil
				// downloads the file, and onFileDownloaded then displays it.
				ImageSyncUtil.syncDownload(file.getName(), ImageSyncUtil.SyncTarget.SYNC_TARGET_GOODS, this);
			}
		} else {
			clearImage();
		}
	}

	@Override
	protected void createView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(R.layout.goods_master_edit_fragment, container, false);
		// Hides the commission inputs when AppFlavor.isTapPosAny is true. The field is still bound
		// and saved.
		if (AppFlavor.isTapPosAny()) {
			rootView.findViewById(R.id.commission_layout).setVisibility(View.GONE);
		}
	}

	@Override
	protected void updateEntity() {
		// Writes currentItem as it stands, without reading the form.
		GoodsMasterMgr.update((Goods) currentItem);
	}

	void onBarcodeScanned(String rawValue, String format) {
		applyBarcode(rawValue);
	}

	void launchCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full photo to the Uri from ConfirmHelper. Request 5015 then starts
		// a crop from that same Uri.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, ConfirmHelper.getCameraOutputUri());
		startActivityForResult(takePictureIntent, 5015);
	}

	void showCameraPermissionDenied() {
		Toast.makeText(getActivity(), getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT).show();
	}

	void onStoragePermissionGranted() {
		pickImage();
	}

	void showStoragePermissionDenied() {
		Toast.makeText(getActivity(), getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFileDownloaded(final File file) {
		showImage(file);
	}

	@Override
	public void onSyncFinished(boolean succeeded) {}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.logDebugFormatted(TAG, "onActivityResult %d %d", requestCode, resultCode);

		// parseActivityResult returns null for any request code other than the scanner's, so other
		// results fall through to the checks below. A non-null result with null contents means the
		// scan was cancelled.
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if(scanResult != null) {
			if (scanResult.getContents() == null) {
				Toast.makeText(getActivity(), "Cancelled", Toast.LENGTH_LONG).show();
			} else {
				applyBarcode(scanResult.getContents());
			}
		} else if (requestCode == 1) {
			// The current selection's id is saved before the adapter is replaced, and then looked
			// up in the fresh list.
			Integer selectedCategory = ((Category)categorySpinner.getSelectedItem()).getId();
			DebugLog.logDebug(TAG, "original selected "+selectedCategory);

			List<Category> categoryList = CategoryRepository.listActive(1);
			Category c = new Category();
			c.setCategoryName(getString(R.string.not_classified));
			categoryList.add(0, c);
			ArrayAdapter<Category> spinnerAdapter = new ArrayAdapter<>(getActivity(),
					android.R.layout.simple_spinner_dropdown_item, categoryList);
			categorySpinner.setAdapter(spinnerAdapter);
			if(categoryList.size() == 0) {
				return;
			}

			// Starts at 1 to skip the placeholder. If the category is gone, the new adapter's
			// first entry stays selected.
			for(int i = 1; i < categoryList.size(); i++) {
				if (categoryList.get(i).getId().equals(selectedCategory)) {
					categorySpinner.setSelection(i);
				}
			}
		} else if (requestCode == UCrop.REQUEST_CROP) {
			onCropResult(resultCode, data);
		} else if (requestCode == 5015) {
			// Only a successful capture goes on to cropping, so a cancelled capture leaves the
			// form unchanged.
			if (resultCode == Activity.RESULT_OK) {
				startCrop(ConfirmHelper.getCameraOutputUri());
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registered in onAttach because the Activity Result API requires registration before the
		// fragment is created.
		imagePickerLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						// A picker closed without a choice returns no data and starts no crop.
						if (result.getData() != null) {
							startCrop(result.getData().getData());
						}
					}
				}
		);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passes the result to GoodsPhotoPermissions, which maps request codes 4 and 5 to the
		// camera and picker actions.
		GoodsPhotoPermissions.onPermissionResult(this, requestCode, grantResults);
	}
}
