/*
 * Lets the user add a new expense, or edit one passed in the "expense" intent extra, and attach a
 * receipt photo. setupContent binds the views and builds the placeholder drawable. It then either
 * fills the form through loadExpense (edit mode) or picks the default tax rate (register mode).
 * Price edits and tax-rate choices both go through updateTotals, which reads the shared taxRate
 * field and the tax-inclusive preference. A gallery or camera image is cropped by UCrop into one
 * cache file, and handleCropResult shows it and sets isNewImage. saveExpense then copies that file
 * into the expense image directory and uploads it before inserting or updating the record.
 */
package au.com.alrirex.activity.account;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.activity.admin.masterdata.ItemCategoryActivity;
import au.com.alrirex.activity.admin.masterdata.TaxRateActivity;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Expense;
import au.com.alrirex.db.entity.RateType;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.ImageUtil;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.ImageSyncUtil;
import au.com.alrirex.util.widget.TaxRateSpinner;

import app.data.CategoryRepository;
import app.data.ExpenseDao;
import app.support.AppConstants;
import app.support.DebugLog;
import app.support.IconDrawable;
import app.support.PriceCalculator;

import au.com.alrirex.util.FileUtil;

import ui.ConfirmHelper;
import ui.ViewHelper;

import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import net.tapnail.R;

/**
 * As an ImageSyncUtil.SyncListener it receives downloaded receipt files in onFileDownloaded;
 * onSyncFinished does nothing.
 */
public class ExpenseEditActivity extends BaseActivity implements ImageSyncUtil.SyncListener {

	/**
	 * hasReceiptImage compares by identity against this instance, so clearReceipt must set exactly
	 * this object. It is rebuilt on every setupContent.
	 */
	private static Drawable placeholderDrawable = null;

	/**
	 * Null in register mode until saveExpense(true) creates one. It is set from the intent extra
	 * in edit mode, and resetForm sets it back to null.
	 */
	Expense expense;
	EditText paymentDateField;
	EditText priceField;
	TextView taxView;
	TextView totalView;
	TaxRateSpinner taxRateSpinner;
	EditText memoField;
	AutoCompleteTextView supplierField;
	Button addButton;
	Button saveButton;
	Button clearSelectedButton;
	Button deleteButton;
	Spinner expenseTypeSpinner;
	private ImageView receiptImage;
	/**
	 * Set true only by a successful crop. It tells saveExpense to copy the cropped cache file as
	 * the receipt, and the clear-photo button and loadExpense reset it.
	 */
	private boolean isNewImage = false;
	ArrayAdapter<String> supplierAdapter;
	List<String> supplierNames;

	/**
	 * Rate of the selected tax type. It comes from the spinner's RateType, or from the stored
	 * expense in edit mode, and both updateTotals and saveExpense read it.
	 */
	private double taxRate = 0;

	/**
	 * In tax-inclusive mode the entered price already contains the tax, so the tax is extracted
	 * and the total equals the price. Otherwise the tax is computed on top and added to the total.
	 */
	private void updateTotals() {
		// A blank or unparsable price counts as 0, so the tax and total views show zero amounts
		// instead of failing.
		double parsedPrice = StringUtil.parseDoubleInput(priceField) == null ? 0 : StringUtil.parseDoubleInput(priceField);
		double price = PriceCalculator.round(parsedPrice);
		double tax = PriceCalculator.round(AppPreferences.isTaxInclusive()
				? PriceCalculator.extractTax(price, taxRate)
				: PriceCalculator.calculateTax(price, taxRate));
		taxView.setText(StringUtil.formatNumber(tax));
		double total = price + (AppPreferences.isTaxInclusive() ? 0 : tax);
		totalView.setText(StringUtil.formatCurrency(total, true));
	}

	private File getReceiptFile(Expense item) {
		// Returns null when the expense has no receipt file name. Otherwise the file is resolved
		// under AppConstants.EXPENSE_IMAGE_DIR.
		if (item.getReceiptFile() == null) { // receipt file does not exists
			return null;
		} else {
			return new File(AppConstants.EXPENSE_IMAGE_DIR, item.getReceiptFile());
		}
	}

	/**
	 * UCrop writes the square (1:1) result to the fixed cache file. Because it is started with
	 * start(this), its result arrives in onActivityResult under UCrop.REQUEST_CROP, not through a
	 * launcher.
	 */
	private void startCrop(Uri sourceUri) {
		File destinationFile = getCroppedFile();

		UCrop.of(sourceUri, Uri.fromFile(destinationFile))
				.withAspectRatio(1, 1)
				.start(this);
	}

	/**
	 * The file name never changes, so each crop overwrites the previous one, and saveExpense
	 * copies from this same path.
	 */
	private File getCroppedFile() {
		return new File(getCacheDir(), "cropped");
	}

	/**
	 * Both are assigned in setupContent and are only launched after that, from pickImage and
	 * launchCamera.
	 */
	ActivityResultLauncher<Intent> pickImageLauncher;
	ActivityResultLauncher<Intent> cameraLauncher;

	/**
	 * Only RESULT_OK changes the form. A cancelled crop leaves the current image and isNewImage as
	 * they were.
	 */
	private void handleCropResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			DebugLog.logDebug(tag, "setting cropped image");
			showReceipt(getCroppedFile());
			isNewImage = true;
		} else if (resultCode == UCrop.RESULT_ERROR) {
			Toast.makeText(this, UCrop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Works by identity: any bitmap set by showReceipt is a different object, so only the
	 * placeholder set by clearReceipt counts as "no image".
	 */
	private boolean hasReceiptImage() {
		return receiptImage.getDrawable() != placeholderDrawable;
	}

	private void pickImage() {
		Intent getImg = new Intent(Intent.ACTION_GET_CONTENT)
				.setType("image/*")
				.addCategory(Intent.CATEGORY_OPENABLE);

		getImg.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/jpeg", "image/png" });
		pickImageLauncher.launch(getImg);
	}

	/**
	 * Checks run in order: missing mandatory fields first, then an unparsable price. Nothing is
	 * written unless both pass. On success the activity finishes with RESULT_OK.
	 */
	private void saveExpense(boolean isNew) {
		if (StringUtil.isBlankInput(paymentDateField)
				|| StringUtil.isBlankInput(priceField)
				|| expenseTypeSpinner.getSelectedItem() == null) {
			// Lists each missing field joined by ", ". For example, a blank date and no category
			// give the payment_date and category strings separated by a comma.
			String mandateInputClause = "";
			if (StringUtil.isBlankInput(paymentDateField)) {
				mandateInputClause += getString(R.string.payment_date);
			}
			if (StringUtil.isBlankInput(priceField)) {
				if (mandateInputClause.length() != 0) {
					mandateInputClause += ", ";
				}
				mandateInputClause += getString(R.string.net);
			}
			if (expenseTypeSpinner.getSelectedItem() == null) {
				if (mandateInputClause.length() != 0) {
					mandateInputClause += ", ";
				}
				mandateInputClause += getString(R.string.category);
			}
			showErrorMessage(getString(R.string.msg_mandate_common, mandateInputClause));
		} else if (StringUtil.parseDoubleInput(priceField) == null) {
			// if priceField is not blank but not input valid -> message only
			showErrorMessage(getString(R.string.msg_not_valid_common, getString(R.string.net)));
		} else {
			// The add button always builds a fresh Expense, so it inserts a new record even if the
			// form was showing a loaded one.
			if (isNew) {
				expense = new Expense();
			}
			expense.setCategoryId(((Category)expenseTypeSpinner.getSelectedItem()).getId());
			expense.setPaymentDate(StringUtil.parseDate(paymentDateField.getText().toString()));
			// The stored price always includes tax. In exclusive mode the computed tax is added to
			// the entered net price, and loadExpense subtracts the tax amount again for display.
			Double tempPrice = StringUtil.parseDoubleInput(priceField);
			tempPrice += AppPreferences.isTaxInclusive() ? 0 : PriceCalculator.calculateTax(tempPrice, taxRate);
			expense.setPrice(tempPrice);
			expense.setTaxRate(taxRate);
			expense.setMemo(memoField.getText().toString());
			expense.setSupplier(supplierField.getText().toString());
			// The old receipt file is deleted first. A new file name is then assigned, the cropped
			// cache file is copied to it, and the copy is uploaded.
			if (isNewImage) {
				try {
					if (expense.getReceiptFile() != null) {
						getReceiptFile(expense).delete();
					}
					String fileName = ImageUtil.buildFileName(ImageUtil.ImageFormat.JPG);
					DebugLog.logDebugFormatted(tag, "setting photoFlg to %b", hasReceiptImage());
					expense.setReceiptFile(fileName);
					org.apache.commons.io.FileUtils.copyFile(getCroppedFile(), getReceiptFile(expense));
					ImageSyncUtil.uploadFile(getReceiptFile(expense), ImageSyncUtil.SyncTarget.SYNC_TARGET_EXPENSE);
				} catch (IOException e) {
					DebugLog.logDebugFormatted(tag, "image save failed : %s", e.getMessage());
					expense.setReceiptFile(null);
					if (!isNew) {
						ExpenseDao.update(expense);
					}
				}
			} else {
				// With no new image, a placeholder in the view means the user cleared the photo,
				// so the stored file is deleted and the reference removed. Otherwise the existing
				// receipt is kept untouched.
				if (!hasReceiptImage()) {
					DebugLog.logDebug(tag, "photo is empty");
					if (getReceiptFile(expense) != null) {
						getReceiptFile(expense).delete();
						expense.setReceiptFile(null);
					}
				} else {
					DebugLog.logDebug(tag, "isNewImage false but hasImage");
				}
			}
			// The caller sees RESULT_OK. ExpenseManagementActivity uses this, under request code
			// 1, to reload its list.
			if (isNew) {
				ExpenseDao.insert(expense);
			} else {
				ExpenseDao.update(expense);
			}
			Toast.makeText(ExpenseEditActivity.this, R.string.msg_saved, Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Fills the form from expense and switches the buttons to edit mode. It then shows the stored
	 * receipt, or starts a download when the local file is missing.
	 */
	private void loadExpense() {
		paymentDateField.setText(StringUtil.formatDate(expense.getPaymentDate()));
		// Uses the same listActive(2) list as the spinner adapter, so a matching index is a valid
		// spinner position. If no category id matches, the selection stays unchanged.
		List<Category> categories = CategoryRepository.listActive(2);
		for (int i = 0; i < categories.size(); i++) {
			if (categories.get(i).getId().equals(expense.getCategoryId())) {
				expenseTypeSpinner.setSelection(i);
			}
		}
		// Shows the net price. In exclusive mode the tax amount is subtracted from the stored
		// price; in inclusive mode the stored price is shown as is.
		priceField.setText(StringUtil.formatNumber(expense.getPrice() - (AppPreferences.isTaxInclusive() ? 0 : expense.getTaxAmount())));
		taxView.setText(StringUtil.formatNumber(expense.getTaxAmount()));
		memoField.setText(expense.getMemo());
		taxRate = expense.getTaxRate();
		taxRateSpinner.selectByRate(taxRate, true);
		supplierField.setText(expense.getSupplier());
		addButton.setVisibility(View.GONE);
		saveButton.setVisibility(View.VISIBLE);
		clearSelectedButton.setVisibility(View.VISIBLE);
		deleteButton.setVisibility(View.VISIBLE);

		// photo
		isNewImage = false;
		// If the file is missing locally, the placeholder is shown and an asynchronous download
		// starts. onFileDownloaded then displays the file when it arrives.
		if (expense.getReceiptFile() != null) {
			DebugLog.logDebug(tag, "receipt photo should exist");
			File source = getReceiptFile(expense);
			if (source.exists()) {
				DebugLog.logDebug(tag, "receipt file exists");
				showReceipt(source);
			} else {
				DebugLog.logDebugFormatted(tag, "file not exists : %s", source.getPath());
				clearReceipt();
				ImageSyncUtil.syncDownload(source.getName(), ImageSyncUtil.SyncTarget.SYNC_TARGET_EXPENSE, this);
			}
		} else {
			clearReceipt();
		}

		// Recomputes tax and total from the loaded price and rate, replacing the tax text set
		// above.
		updateTotals();
	}

	/**
	 * Before layout the view width can be 0. The size therefore falls back to the measured width,
	 * then to the goods_photo_edit_size dimension, and the bitmap is decoded to fit that square.
	 */
	private void showReceipt(final File source) {
		receiptImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int size = receiptImage.getWidth();
		if (size == 0) {
			size = receiptImage.getMeasuredWidth();
		}
		if (size == 0) {
			size = getResources().getDimensionPixelSize(R.dimen.goods_photo_edit_size);
		}
		DebugLog.logDebugFormatted(tag, "setting receipt imag\u3000%d %d %d", receiptImage.getWidth(), receiptImage.getHeight(), size);
		Bitmap bm = ImageUtil.decodeScaledBitmap(source.getPath(), size, size);
		receiptImage.setImageBitmap(bm);
		receiptImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.logDebug(tag, "image clicked");
				// The zoom dialog opens the full file, not the scaled bitmap.
				ImageUtil.createPhotoZoomDialog(ExpenseEditActivity.this, source).show();
			}
		});
	}

	/**
	 * Restores the exact placeholder instance that hasReceiptImage compares against, and removes
	 * the zoom click.
	 */
	private void clearReceipt() {
		receiptImage.setScaleType(ImageView.ScaleType.CENTER);
		receiptImage.setImageDrawable(placeholderDrawable);
		receiptImage.setOnClickListener(null);
	}

	@Override
	public void onFileDownloaded(File source) {
		showReceipt(source);
	}

	/**
	 * Returns the form to register mode with today's date and the first category. The tax rate,
	 * the receipt image and isNewImage are left as they are.
	 */
	private void resetForm() {
		expense = null;
		addButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.GONE);
		clearSelectedButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		paymentDateField.setText(StringUtil.formatDate(new Date()));
		expenseTypeSpinner.setSelection(0);
		priceField.setText("");
		taxView.setText("");
		memoField.setText("");
		supplierField.setText("");
	}

	@Override
	protected void configureWindow() {
		super.configureWindow();
		if (BaseApplication.isTablet) {
			applyDialogStyle();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void setupContent() {
		// set content
		setTitle(R.string.add_edit);
		setContentView(R.layout.expense_add_edit);

		// On tablets the window takes 90% of the screen height and 55% (xlarge) or 65% of the
		// width. For example, a 1600-pixel-wide xlarge screen gives 880 pixels.
		if (BaseApplication.isTablet) { // override window size
			int height = (int)(BaseApplication.screenHeight * 0.9);
			int lsize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
			int width = 0;
			if (lsize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				width = (int)(BaseApplication.screenWidth * 0.55);
			} else {
				width = (int)(BaseApplication.screenWidth * 0.65);
			}
			getWindow().setLayout(width, height);
		}

		Intent intent = getIntent();
		// A missing extra leaves expense null, which selects register mode below.
		expense = (Expense)intent.getSerializableExtra("expense");

		paymentDateField = (EditText)findViewById(R.id.payment_date);
		paymentDateField.setText(StringUtil.formatDate(new Date()));
		priceField = (EditText)findViewById(R.id.price);
		taxView = (TextView)findViewById(R.id.tax);
		taxRateSpinner = (TaxRateSpinner)findViewById(R.id.tax_rate_spinner);
		totalView = (TextView)findViewById(R.id.total);
		ConfirmHelper.setupNumberInput(priceField);

		final TextView tv = (TextView) findViewById(R.id.tax_label);
		// Any return from the tax-rate screen reloads the spinner's rates, whatever the result
		// code.
		ActivityResultLauncher<Intent> taxRateLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> taxRateSpinner.initAdapter());

		String target = String.format("%s (%s)", getString(R.string.tax), AppPreferences.isTaxInclusive() ? getString(R.string.included) : getString(R.string.excluded));
		SpannableStringBuilder ssb = new SpannableStringBuilder(target);

		final ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Reuses and retargets this activity's own intent, so its extras go to
				// TaxRateActivity as well.
				Intent intent = getIntent();
				intent.setClass(ExpenseEditActivity.this, TaxRateActivity.class);
				taxRateLauncher.launch(intent);
			}
		};
		// The whole label is one clickable span. LinkMovementMethod below is what lets a TextView
		// deliver clicks to a ClickableSpan.
		ssb.setSpan(clickableSpan, 0, ssb.length(), 0);

		tv.setMovementMethod(LinkMovementMethod.getInstance());
		tv.setText(ssb, TextView.BufferType.SPANNABLE);

		taxRateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Keeps the shared taxRate in step with the selection, then refreshes the derived
				// tax and total.
				taxRate = ((RateType)taxRateSpinner.getItemAtPosition(position)).getRate();
				updateTotals();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		priceField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus empties the price field, including a loaded or prefilled value.
				if (hasFocus) {
					priceField.setText(null);
				}
			}
		});
		priceField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateTotals();
			}
		});

		memoField = (EditText)findViewById(R.id.memo);
		// when called from goods register or commission register, add to description.
		if (intent.getBooleanExtra("fromGoods", false)) {
			DebugLog.logDebug(tag, "from goods : " + intent.getStringExtra("goodsInfo"));
			memoField.setText(intent.getStringExtra("goodsInfo"));
		} else if (intent.getBooleanExtra("fromCommission", false)) {
			priceField.setText(intent.getStringExtra("commissionVal"));
			memoField.setText(intent.getStringExtra("commissionExp"));
		}

		supplierField = (AutoCompleteTextView)findViewById(R.id.supplier);

		expenseTypeSpinner = (Spinner)findViewById(R.id.expense_type_spinner);
		List<Category> categories = CategoryRepository.listActive(2);
		ArrayAdapter<Category> adapter = new ArrayAdapter<>(this, R.layout.spinner_textview, categories);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		expenseTypeSpinner.setAdapter(adapter);

		// Input type 0 keeps the soft keyboard from opening, so the date is entered only through
		// the date picker.
		paymentDateField.setInputType(0); // to disable key board.
		ViewHelper.setupDatePicker(paymentDateField);

		addButton = (Button)findViewById(R.id.button_add);
		saveButton = (Button)findViewById(R.id.button_save);
		clearSelectedButton = (Button)findViewById(R.id.button_clear_selected);
		deleteButton = (Button)findViewById(R.id.button_delete);
		// Edit-only buttons start hidden; loadExpense makes them visible.
		saveButton.setVisibility(View.GONE);
		clearSelectedButton.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);

		receiptImage = (ImageView)findViewById(R.id.receipt_image);

		findViewById(R.id.photo_select).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoPermissionHelper.selectPhoto(ExpenseEditActivity.this);
			}
		});

		findViewById(R.id.photo_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearReceipt();
				isNewImage = false;
			}
		});

		findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoPermissionHelper.takePhoto(ExpenseEditActivity.this);
			}
		});

		// Must be built before loadExpense or clearReceipt run, because they store this instance
		// and hasReceiptImage compares against it. The icon size is goods_photo_edit_size
		// converted by the display density and scaled by 0.4.
		placeholderDrawable = new IconDrawable("fa-camera", (int)((getResources().getDimension(R.dimen.goods_photo_edit_size)) / BaseApplication.displayDensity * 0.4), Color.GRAY, getApplicationContext());

		if (expense != null) { // edit mode
			loadExpense();
		} else { // register mode
			taxRateSpinner.selectDefault(false);
			// In register mode taxRate comes from the spinner's default selection, not the
			// listener.
			taxRate = ((RateType)taxRateSpinner.getSelectedItem()).getRate();
			clearReceipt();
		}

		supplierNames = ExpenseDao.getSupplierNames();// initialise
		supplierAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, supplierNames);
		supplierField.setAdapter(supplierAdapter);

		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveExpense(true);
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveExpense(false);
			}
		});
		// Visible only in edit mode, so expense is set here. The receipt file is removed before
		// the record is deleted.
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getReceiptFile(expense) != null) { // receipt photo should exist
					getReceiptFile(expense).delete();
				}
				ExpenseDao.delete(expense.getId());
				setResult(RESULT_OK);
				finish();
			}
		});
		clearSelectedButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetForm();
			}
		});

		// Remembers the selected category and rebuilds the adapter from a fresh list. It then
		// restores the selection by id; if that category is gone, the spinner keeps its default
		// position.
		final ActivityResultLauncher<Intent> categoryLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					// The result is ignored as this is for category registration.
					BaseEntity category = (Category)expenseTypeSpinner.getSelectedItem();
					List<Category> categories1 = CategoryRepository.listActive(2);
					ArrayAdapter<Category> adapter1 = new ArrayAdapter<>(ExpenseEditActivity.this, R.layout.spinner_textview, categories1);
					adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					expenseTypeSpinner.setAdapter(adapter1);
					if (category != null) {
						Integer id = category.getId();
						DebugLog.logDebug(tag, "original selected " + id);
						for (int i = 0; i < categories1.size(); i++) {
							if (categories1.get(i).getId().equals(id)) {
								expenseTypeSpinner.setSelection(i);
							}
						}
					}
				});

		findViewById(R.id.button_category).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ExpenseEditActivity.this, ItemCategoryActivity.class);
				intent.putExtra("itemCategoryMode", 2);
				categoryLauncher.launch(intent);
			}
		});

		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Crops whatever Uri comes back, without checking the result code. A result with no data
		// is ignored.
		pickImageLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if (result.getData() != null) {
						startCrop(result.getData().getData());
					}
				});

		cameraLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					// The photo is read from the same output Uri that launchCamera passed to the
					// camera app.
					if (result.getResultCode() == RESULT_OK) {
						// Relies on ConfirmHelper.getCameraOutputUri() returning the same URI that
						// launchCamera passed as EXTRA_OUTPUT.
						startCrop(ConfirmHelper.getCameraOutputUri());
					}
				});
	}

	/**
	 * Needed because UCrop returns through the legacy result path, not through a registered
	 * launcher.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugLog.logDebugFormatted(tag, "onActivityResult %d %d", requestCode, resultCode);

		// from crop
		if (requestCode == UCrop.REQUEST_CROP) {
			handleCropResult(resultCode, data);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission outcomes are handed to PhotoPermissionHelper together with this activity.
		PhotoPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
	}

	/**
	 * The camera writes the full-size photo to the Uri from ConfirmHelper instead of returning a
	 * thumbnail.
	 */
	void launchCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri photoURI = ConfirmHelper.getCameraOutputUri();
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
		cameraLauncher.launch(takePictureIntent);
	}

	void showCameraPermissionDenied() {
		Toast.makeText(this, getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT).show();
	}

	void openGallery() {
		pickImage();
	}

	void showGalleryPermissionDenied() {
		Toast.makeText(this, getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Nothing to do here; downloaded receipts are shown in onFileDownloaded.
	 */
	@Override
	public void onSyncFinished(boolean result) {

	}
}
