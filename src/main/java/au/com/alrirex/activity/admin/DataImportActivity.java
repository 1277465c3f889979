/*
 * Runs the admin screen that imports customers and goods from CSV files in the linked Dropbox
 * folder, imports customers from the device contacts, and exports customers and goods to
 * date-stamped CSV files in the secondary storage directory. A file import goes from
 * onFileImportClicked to DropboxListCallback's choice dialog, then to FileLoadTask, which
 * downloads and parses in mode 1 (customers) or 2 (goods), and finally to ImportSaveTask after the
 * user confirms the count. A contacts import goes from ContactsLoadTask to ContactSelectDialog and
 * then to CustomerSaveTask. Each task shows progress in onPreExecute and hides it in
 * onPostExecute. The on-screen format and sample texts use the same column order the parsers read.
 */
package au.com.alrirex.activity.admin;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.BaseEntity;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.db.entity.Goods;
import au.com.alrirex.db.entity.RateType;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.DateFormatter;
import au.com.alrirex.util.FileUtil;
import au.com.alrirex.util.StringUtil;

import app.data.CategoryRepository;
import app.data.CustomerMgr;
import app.data.GoodsMasterMgr;
import app.data.TaxRateMgr;

import app.support.DebugLog;

import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;
import com.opencsv.exceptions.CsvValidationException;

import cloud.CloudSyncManager;
import cloud.DropboxClientHolder;
import dropbox.DropboxFileLister;

import dialog.AlertDialogBuilder;
import ui.ConfirmHelper;
import dialog.ContactSelectDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.tapnail.R;

public class DataImportActivity extends BaseActivity {

	/**
	 * Passes the grant results to ContactsPermission after the base handling, so the request made
	 * by contactImportListener is answered there.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		ContactsPermission.onPermissionResult(this, requestCode, grantResults);
	}

	/**
	 * Both file imports list files through the Dropbox client, so their buttons stay disabled
	 * until an account is linked. This runs on every resume and whenever the link switch changes.
	 */
	private void updateImportButtons() {
		boolean linked = CloudSyncManager.isLinked();
		findViewById(R.id.button_customer_data_import).setEnabled(linked);
		findViewById(R.id.button_goods_data_import).setEnabled(linked);
	}

	@Override
	protected void setupContent() {
		setTitle(R.string.data_import);
		setContentView(R.layout.data_import);
		((CompoundButton) findViewById(R.id.switch_dropbox_link)).setChecked(CloudSyncManager.isLinked());
		((CompoundButton) findViewById(R.id.switch_dropbox_link)).setOnCheckedChangeListener(
				CloudSyncManager.createLinkSwitchListener(this, this::updateImportButtons));
		// TapPos flavors hide both customer import sections, the file one and the contacts one.
		// The customer export button is still controlled only by exportEnabled.
		if (AppFlavor.isTapPosAny()) {
			findViewById(R.id.customerDataImportLayout).setVisibility(View.GONE);
			findViewById(R.id.googleContactImportLayout).setVisibility(View.GONE);
		}
		// Both file import buttons share one listener. The clicked view travels with the Dropbox
		// callback, and FileImportClickListener later checks its id to choose customer or goods
		// mode.
		findViewById(R.id.button_customer_data_import).setOnClickListener(fileImportListener);
		findViewById(R.id.button_import_from_contact_list).setOnClickListener(contactImportListener);
		findViewById(R.id.button_goods_data_import).setOnClickListener(fileImportListener);
		// The customer export is shown and wired only when exportEnabled is set. The goods export
		// is always wired.
		if (BaseApplication.exportEnabled) {
			findViewById(R.id.cust_data_export).setVisibility(View.VISIBLE);
			findViewById(R.id.cust_data_export).setOnClickListener(customerExportListener);
		}
		findViewById(R.id.goods_data_export).setOnClickListener(goodsExportListener);

		// set csv format info
		String csvFormat = StringUtil.join(new String[] {getString(R.string.name), getString(R.string.alias_name),
				"F/M (" + getString(R.string.gender) + ")", getString(R.string.email), getString(R.string.tel_no),
				"DD-MM (" + getString(R.string.birthday) + ")", getString(R.string.zip_code), getString(R.string.address),
				getString(R.string.memo)}, ", ");
		((TextView) findViewById(R.id.cust_csv_format)).setText(csvFormat);
		// set csv sample
		String sampleCustomer1 = StringUtil.join(new String[] {getString(R.string.demo_user_1), "", "M", "user1@salon.example",
				"0123-456-789", "15-02", "2044", "\"" + getString(R.string.demo_user_address_1) + "\"",
				getString(R.string.memo) + "1"}, ", ");
		// The sample rows follow readCustomerCsv's column order: name, alias, F/M, email, phone,
		// day-month birthday, postcode, address and memo. The address is wrapped in quotes so that
		// any commas inside it stay in one cell.
		String sampleCustomer2 = StringUtil.join(new String[] {getString(R.string.demo_user_2), "", "F", "", "0123-111-222",
				"20-04", "", "\"" + getString(R.string.demo_user_address_2) + "\"", getString(R.string.memo) + "2"}, ", ");
		String sampleCustomer3 = StringUtil.join(
				new String[] {getString(R.string.demo_user_3), "", "F", "user3@salon.example", "", "", "4054", "", ""}, ", ");
		// Rows are joined with a newline so that the TextView shows one CSV row per line.
		String sampleCustomer = StringUtil.join(new String[] {sampleCustomer1, sampleCustomer2, sampleCustomer3}, "\n");
		((TextView) findViewById(R.id.cust_csv_sample)).setText(sampleCustomer);

		// set csv format info
		String goodsCsvFormat = StringUtil.join(
				new String[] {getString(R.string.goods_name), getString(R.string.barcode), getString(R.string.price),
						getString(R.string.stock), getString(R.string.refill_point), getString(R.string.tax_rate),
						getString(R.string.commission_rate), getString(R.string.memo), getString(R.string.goods_category)},
				", ");
		((TextView) findViewById(R.id.goods_csv_format)).setText(goodsCsvFormat);
		// set csv sample
		String sampleGoods1 = StringUtil.join(new String[] {getString(R.string.demo_goods_name_1), "1234567890",
				getString(R.string.demo_goods_fee_1), "20", "15", "10.0", "25.0", getString(R.string.memo) + "1",
				getString(R.string.goods_category) + "1"}, ", ");
		String sampleGoods2 = StringUtil.join(new String[] {getString(R.string.demo_goods_name_2), "1111111111",
				getString(R.string.demo_goods_fee_2), "40", "20", "8.0", "20.0", getString(R.string.memo) + "2",
				getString(R.string.goods_category) + "1"}, ", ");
		// This sample has only four cells, which shows that trailing goods columns may be left
		// out. readGoodsCsv fills the missing ones with defaults.
		String sampleGoods3 = StringUtil.join(
				new String[] {getString(R.string.demo_goods_name_3), "", getString(R.string.demo_goods_fee_3), "150"}, ", ");
		String sampleGoods = StringUtil.join(new String[] {sampleGoods1, sampleGoods2, sampleGoods3}, "\n");
		((TextView) findViewById(R.id.goods_csv_sample)).setText(sampleGoods);
	}

	/**
	 * onClickListener
	 */
	View.OnClickListener goodsExportListener = new View.OnClickListener() {
		public void onClick(View v) {
			exportGoodsCsv();
		}
	};

	/**
	 * onClickListener
	 */
	View.OnClickListener customerExportListener = new View.OnClickListener() {
		// Builds one nine-cell row per customer without a header row, so a re-imported export
		// starts directly with data. A null or empty search result shows the no-data message and
		// writes no file.
		public void onClick(View v) {
			List<Customer> custList = CustomerMgr.search(null);
			if (custList == null || custList.size() == 0)
				showMessage(R.string.msg_no_data_to_export);
			else {
				// create contents
				DateFormatter formatter = new DateFormatter("dd/MM/yyyy", Locale.US);
				List<String[]> csvData = new ArrayList<String[]>();
				for (Customer cust : custList) {
					String[] cells = new String[9];
					cells[0] = cust.getName();
					cells[1] = cust.getAliasName();
					String genderCode = cust.getGenderCode();
					// This is the inverse of readCustomerCsv's mapping: code "11" is written as F
					// and "12" as M. Any other code gives an empty cell.
					if ("11".equals(genderCode))
						cells[2] = "F";
					else if ("12".equals(genderCode))
						cells[2] = "M";
					else
						cells[2] = "";
					cells[3] = cust.getEmail();
					cells[4] = cust.getPhoneNumber();
					// Birthdays are written as dd/MM/yyyy, the first pattern readCustomerCsv
					// tries, so the year survives a round trip. A formatting failure leaves the
					// cell null.
					try {
						if (cust.getBirthday() != null)
							cells[5] = formatter.format(cust.getBirthday());
					} catch (Exception e) {
					}
					cells[6] = cust.getZipCode();
					cells[7] = cust.getAddress();
					cells[8] = cust.getMemo();

					csvData.add(cells);
				}
				// create file
				String fileBase = "cust_data_exp_" + new DateFormatter("yyyyMMdd", Locale.US).format(new Date()) + ".csv";
				String fileName = StringUtil.sanitizeFileName(fileBase);
				File tempFile = new File(FileUtil.getSecondaryDir(), fileName);
				if (tempFile.exists()) {
					tempFile.delete();
				}
				try {
					if (tempFile.createNewFile()) {
						CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(new FileOutputStream(tempFile)));
						// write data
						csvWriter.writeAll(csvData);
						csvWriter.close();
					}
				} catch (IOException e) {
					// On an I/O failure the method returns before the success message, so nothing
					// is shown to the user.
					e.printStackTrace();
					return;
				}
				// write message
				String msg = getString(R.string.msg_data_exported, fileName, FileUtil.getSecondaryDir());
				showMessage(msg);
			}
		}
	};

	private final View.OnClickListener contactImportListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The contacts button only requests permission here; the contacts are not loaded
			// directly from this click.
			ContactsPermission.requestPermission(DataImportActivity.this);
		}
	};

	private final View.OnClickListener fileImportListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onFileImportClicked(v);
		}
	};

	/**
	 * read customers from a csv file, one customer per non-empty row
	 */
	private List<BaseEntity> readCustomerCsv(File file) {
		// Rows parsed before an I/O or CSV validation error stay in the list and are returned. A
		// failure when opening the file returns an empty list.
		List<BaseEntity> entityList = new ArrayList<>();
		CSVReader csvReader = null;
		try {
			csvReader = new CSVReader(new FileReader(file));
			// accepted birthday formats; those with a year are tried first and strictly, so
			// "20/11/1985" keeps its year and "1985/11/20" is no day 1985
			DateFormatter dayMonthDashFormatter = new DateFormatter("dd-MM", Locale.US);
			DateFormatter dayMonthSlashFormatter = new DateFormatter("dd/MM", Locale.US);
			DateFormatter dayMonthYearFormatter = new DateFormatter("dd/MM/yyyy", Locale.US);
			DateFormatter yearMonthDayFormatter = new DateFormatter("yyyy/MM/dd", Locale.US);
			dayMonthYearFormatter.setLenient(false);
			yearMonthDayFormatter.setLenient(false);
			String[] cells;
			while ((cells = csvReader.readNext()) != null) {
				// A row needs a non-blank first cell, the name, to count as a customer. Blank
				// lines are skipped.
				if (cells.length == 0 || cells[0] == null || cells[0].trim().length() == 0) {
					continue;
				}
				Customer cust = new Customer();
				try {
					cust.setName(cells[0].trim());
					cust.setAliasName(cells[1].trim());
					// Gender is matched case-insensitively. Any value other than F or M leaves the
					// gender code unset.
					if (cells[2].trim().equalsIgnoreCase("f")) {
						cust.setGenderCode("11");
					} else if (cells[2].trim().equalsIgnoreCase("m")) {
						cust.setGenderCode("12");
					}
					cust.setEmail(cells[3].trim());
					cust.setPhoneNumber(cells[4].trim());
					// The four patterns are tried in turn, and a value that none of them accepts
					// leaves the birthday unset. For example, the sample value 15-02 fails both
					// slash patterns and is read by dd-MM. These inner catches handle only
					// ParseException, so a row with fewer than six cells jumps straight to the
					// outer catch.
					try {
						cust.setBirthday(dayMonthYearFormatter.parse(cells[5].trim()));
					} catch (ParseException e1) {
						try {
							cust.setBirthday(yearMonthDayFormatter.parse(cells[5].trim()));
						} catch (ParseException e2) {
							try {
								cust.setBirthday(dayMonthDashFormatter.parse(cells[5].trim()));
							} catch (ParseException e3) {
								try {
									cust.setBirthday(dayMonthSlashFormatter.parse(cells[5].trim()));
								} catch (ParseException e4) {
								}
							}
						}
					}
					cust.setZipCode(cells[6].trim());
					cust.setAddress(cells[7].trim());
					cust.setMemo(cells[8].trim());
				} catch (ArrayIndexOutOfBoundsException e) {
					// missing trailing columns are left empty
				}
				// A short row is still kept. The name is set before any column can be missing, and
				// the fields read up to the first missing cell are kept.
				entityList.add(cust);
			}
			csvReader.close();
			return entityList;
		} catch (IOException | CsvValidationException e) {
			e.printStackTrace();
		} finally {
			// Whether the body returns normally or fails, the reader is also closed here.
			closeReader(csvReader);
		}
		return entityList;
	}

	/**
	 * Closes quietly and ignores close failures. It accepts null because the reader may never have
	 * been constructed.
	 */
	private static void closeReader(CSVReader csvReader) {
		if (csvReader != null) {
			try {
				csvReader.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * read goods from a csv file, one item per non-empty row
	 */
	private List<BaseEntity> readGoodsCsv(File file) {
		List<BaseEntity> entityList = new ArrayList<>();
		CSVReader csvReader;
		try {
			// If the file cannot be opened, an empty list is returned, which FileLoadTask reports
			// as no data.
			csvReader = new CSVReader(new FileReader(file));
		} catch (IOException e) {
			return entityList;
		}
		try {
			String[] cells;
			while ((cells = csvReader.readNext()) != null) {
				if (cells.length == 0 || cells[0] == null || cells[0].trim().length() == 0) {
					continue;
				}
				// a header row as written by exportGoodsCsv is not an item
				if (entityList.isEmpty() && cells.length > 2 && getString(R.string.name).equals(cells[0].trim())
						&& getString(R.string.barcode).equals(cells[1].trim()) && getString(R.string.price).equals(cells[2].trim())) {
					// Only the first non-blank row can be skipped this way, because entityList is
					// still empty at that point. It matches exportGoodsCsv's header, since
					// headers[0..2] use the same name, barcode and price strings.
					continue;
				}
				// Every item gets its own Category object even when the category column is
				// missing. ImportSaveTask reads that object's name.
				Goods goods = new Goods();
				Category category = new Category();
				goods.setCategory(category);
				try {
					goods.setName(cells[0].trim());
					goods.setBarcode(cells[1].trim());
					// Each numeric cell has its own catch of Exception, and this also catches a
					// missing column. The sample row "name, , fee, 150" therefore gets its price,
					// a stock of 150, a refill point of 0, a tax rate of 0.0 and a null
					// commission.
					try {
						Double price = StringUtil.toDouble(cells[2].trim());
						goods.setPrice(price == null ? 0.0 : price.doubleValue());
					} catch (Exception e) {
						goods.setPrice(0.0);
					}
					try {
						Integer stock = StringUtil.parseIntegerString(cells[3].trim());
						goods.setStock(stock == null ? 0 : stock.intValue());
					} catch (Exception e) {
						goods.setStock(0);
					}
					try {
						Integer refillPoint = StringUtil.parseIntegerString(cells[4].trim());
						goods.setReplenishPoint(refillPoint == null ? 0 : refillPoint.intValue());
					} catch (Exception e) {
						goods.setReplenishPoint(0);
					}
					// A RateType is always attached, so ImportSaveTask can read the rate without a
					// null check on the tax rate object.
					try {
						Double rate = StringUtil.toDouble(cells[5].trim());
						RateType taxRate = new RateType();
						taxRate.setRate(rate == null ? 0.0 : rate.doubleValue());
						goods.setTaxRate(taxRate);
					} catch (Exception e) {
						RateType taxRate = new RateType();
						taxRate.setRate(0.0);
						goods.setTaxRate(taxRate);
					}
					try {
						goods.setCommissionRate(StringUtil.toDouble(cells[6].trim()));
					} catch (Exception e) {
						goods.setCommissionRate(null);
					}
					// Memo and category have no inner catch. In the four-cell sample, reading
					// cells[7] throws to the outer catch, and both memo and category name stay
					// unset.
					goods.setMemo(cells[7].trim());
					category.setCategoryName(cells[8].trim());
				} catch (ArrayIndexOutOfBoundsException e) {
					// missing trailing columns are left empty
				}
				entityList.add(goods);
			}
			csvReader.close();
		} catch (IOException | CsvValidationException e) {
			e.printStackTrace();
		} finally {
			closeReader(csvReader);
		}
		return entityList;
	}

	/**
	 * Lists the root Dropbox folder in the background. DropboxListCallback hides the progress
	 * indicator and keeps v so it can later choose the import mode.
	 */
	void onFileImportClicked(View v) {
		showProgress(null);
		DropboxFileLister folderTask = new DropboxFileLister(DropboxClientHolder.getClient(),
				new DropboxListCallback(this, v));
		folderTask.execute("");
	}

	/**
	 * Package-visible so that other classes in this package can start the contacts load.
	 */
	void startContactsImport() {
		(new ContactsLoadTask(this)).execute();
	}

	@Override
	protected void refreshOnResume() {
		super.refreshOnResume();
		DebugLog.logDebug(tag, "onResume");
		// The client is set up before the buttons are refreshed, so they match the current link
		// state each time the screen comes back.
		DropboxClientHolder.initClient();
		updateImportButtons();
	}

	void showPermissionNeeded() {
		Toast.makeText(this, getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT).show();
	}

	/**
	 * asynchronously load contacts from the device contact list
	 */
	private class ContactsLoadTask extends AsyncTask<Void, Void, Void> implements ContactSelectDialog.DialogListener {

		/**
		 * Filled in doInBackground and read on the UI thread afterwards. List positions match the
		 * dialog's row positions, which onItemsSelected relies on.
		 */
		List<Customer> contacts;

		public ContactsLoadTask(Context context) {
		}

		@Override
		protected void onPreExecute() {
			showProgress(getString(R.string.msg_executing));
		}

		@Override
		protected Void doInBackground(Void... params) {
			ContentResolver cr = getContentResolver();
			// Only contacts with at least one phone number are returned.
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts.HAS_PHONE_NUMBER + " > 0 ", null, null);
			contacts = new ArrayList<>();
			// Each contact needs separate queries by id for phone, email, birthday and address.
			// Only the first row of each is used, and a contact is still added when every
			// sub-query is empty.
			while (cur.moveToNext()) {
				// read contents
				Customer cust = new Customer();
				// read display name
				String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
				cust.setName(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
				// read phone number
				Cursor pCur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[]{id}, null);
				if (pCur.moveToFirst()) {
					cust.setPhoneNumber(pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
				}
				pCur.close();
				// read email
				Cursor eCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
				if (eCur.moveToFirst()) {
					cust.setEmail(eCur.getString(eCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
				}
				eCur.close();
				// read birthday
				DateFormatter formatter = new DateFormatter("yyyy-MM-dd");
				Cursor dCur = cr.query(ContactsContract.Data.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Event.START_DATE}, ContactsContract.Data.CONTACT_ID
						+ " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + ContactsContract.CommonDataKinds.Event.TYPE + " = ?", new String[]{id,
						ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, String.valueOf(ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)}, null);
				if (dCur.moveToFirst()) {
					try {
						cust.setBirthday(formatter.parse(dCur.getString(0)));
					} catch (Exception e) {
					}
				}
				dCur.close();
				// read address
				String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
				String[] params2 = new String[]{id, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
				Cursor aCur = cr.query(ContactsContract.Data.CONTENT_URI, null, where, params2, null);
				// get defined address component order
				String lang = Locale.getDefault().getLanguage();
				if (aCur.moveToFirst()) {
					// read values
					String street = aCur.getString(aCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET));
					String city = aCur.getString(aCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY));
					String region = aCur.getString(aCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION));
					// get concatenated address string
					List<String> $address = new ArrayList<String>();
					if (!StringUtil.isEmpty(street))
						$address.add(street);
					if (!StringUtil.isEmpty(city))
						$address.add(city);
					if (!StringUtil.isEmpty(region))
						$address.add(region);
					// check order
					if (lang.equals("ja") || lang.equals("zh") || lang.equals("ko")) {
						Collections.reverse($address);
						cust.setAddress(StringUtil.joinList($address, " "));
					} else {
						cust.setAddress(StringUtil.joinList($address, ", "));
					}
					// set postcode
					cust.setZipCode(aCur.getString(aCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)));
				}
				aCur.close();
				contacts.add(cust);
			}
			cur.close();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			hideProgress();
			if (contacts.size() == 0) {
				showMessage(R.string.msg_no_data_to_import_found);
			} else {
				// show dialog
				List<List<String>> itemList = new ArrayList<List<String>>();
				// Rows are built in the same order as contacts, so a position checked in the
				// dialog indexes straight into contacts.
				for (Customer c : contacts) {
					// fill customer information into a row
					List<String> row = new ArrayList<String>();
					row.add(c.getName());
					row.add(c.getEmail());
					row.add(c.getPhoneNumber());
					itemList.add(row);
				}
				String[] headerLabels = new String[] {getString(R.string.name), getString(R.string.email), getString(R.string.phone)};
				ContactSelectDialog dialog = ContactSelectDialog
						.newInstance(itemList, headerLabels, R.string.customer, true, this);
				dialog.show(DataImportActivity.this.getSupportFragmentManager(), "test");
			}

		}

		@Override
		public void onItemsSelected(SparseBooleanArray checked) {
			final List<Customer> selectedContacts = new ArrayList<Customer>();
			for (int i = 0; i < checked.size(); i++) {
				if (checked.valueAt(i)) {
					int pos = checked.keyAt(i);
					DebugLog.logDebugFormatted(tag, "selected pos : %d", pos);
					selectedContacts.add(contacts.get(pos));
				}
			}
			if (selectedContacts.size() == 0) {
				showMessage(R.string.msg_no_data_to_import_found);
				return;
			}
			// show message dialog
			AlertDialogBuilder builder = new AlertDialogBuilder(DataImportActivity.this);
			builder.setTitle(R.string.data_import);
			builder.setMessage(getString(R.string.msg_x_data_loaded, selectedContacts.size()));
			// Only OK starts the save. Cancel and dismissal import nothing.
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// start save task
					new CustomerSaveTask(DataImportActivity.this).execute(selectedContacts);
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// do nothing
				}
			});
			builder.setCancelable(true);
			builder.create().show();
		}

		@Override
		public void onCancelSelection() {
		}
	}

	/**
	 * Writes a header row first, followed by one row per item in readGoodsCsv's column order.
	 * Because readGoodsCsv recognises this header by its first three cells, a re-import does not
	 * turn it into an item.
	 */
	void exportGoodsCsv() {
		// check goods info
		List<Goods> goodsList = GoodsMasterMgr.listAll();
		if (goodsList == null || goodsList.size() == 0) {
			showMessage(R.string.msg_no_data_to_export);
		} else {
			List<String[]> csvData = new ArrayList<>();
			// create title row
			String[] headers = new String[9];
			headers[0] = getString(R.string.name);
			headers[1] = getString(R.string.barcode);
			headers[2] = getString(R.string.price);
			headers[3] = getString(R.string.stock);
			headers[4] = getString(R.string.refill_point);
			headers[5] = getString(R.string.tax_rate);
			headers[6] = getString(R.string.commission_rate);
			headers[7] = getString(R.string.memo);
			headers[8] = getString(R.string.category);
			csvData.add(headers);

			for (Goods goods : goodsList) {
				List<String> cells = new ArrayList<>();
				cells.add(goods.getName());
				cells.add(goods.getBarcode());
				cells.add(StringUtil.doubleToString(goods.getPrice()));
				cells.add(StringUtil.integerToString(goods.getStock()));
				cells.add(StringUtil.integerToString(goods.getReplenishPoint()));
				// Tax rate and category are dereferenced directly, so each listed item needs both
				// objects.
				cells.add(StringUtil.doubleToString(goods.getTaxRate().getRate()));
				cells.add(StringUtil.doubleToString(goods.getCommissionRate()));
				cells.add(goods.getMemo());
				cells.add(goods.getCategory().getName());
				csvData.add(cells.toArray(new String[0]));
			}

			// create file
			String dateString = new DateFormatter("yyyyMMdd", Locale.US).format(new Date());
			String fileBase = "goods_data_exp_" + dateString + ".csv";
			String fileName = StringUtil.sanitizeFileName(fileBase);
			// The name carries only the date, and an existing file is deleted first, so a same-day
			// export replaces the earlier file.
			File tempFile = new File(FileUtil.getSecondaryDir(), fileName);
			if (tempFile.exists()) {
				tempFile.delete();
			}
			try {
				if (tempFile.createNewFile()) {
					CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(new FileOutputStream(tempFile)));
					// write data
					csvWriter.writeAll(csvData);
					csvWriter.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			// After writing, the file is handed to ConfirmHelper. An I/O failure returns before
			// reaching this call.
			ConfirmHelper.openFile(this, tempFile);
		}
	}

	/**
	 * asynchronously download and read a csv file
	 */
	class FileLoadTask extends AsyncTask<String, Void, List<BaseEntity>> {

		/**
		 * 1 reads customers and 2 reads goods. FileImportClickListener sets the value from the id
		 * of the clicked button.
		 */
		int importMode;

		public FileLoadTask(Context context, int importMode) {
			this.importMode = importMode;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected List<BaseEntity> doInBackground(String... params) {
			// Downloads the file under the same name into the secondary directory, parses it, then
			// deletes the local copy. Any exception, or a mode other than 1 or 2, leaves the
			// result null.
			List<BaseEntity> entityList = null;
			try {
				String fileName = params[0];
				File file = new File(FileUtil.getSecondaryDir(), fileName);
				// download
				CloudSyncManager.downloadFile("/" + fileName, FileUtil.getSecondaryDir(), DropboxClientHolder.getClient());
				if (importMode == 1) {
					// read
					entityList = readCustomerCsv(file);
				} else if (importMode == 2) {
					entityList = readGoodsCsv(file);
				}
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return entityList;
		}

		@Override
		protected void onPostExecute(List<BaseEntity> entityList) {
			hideProgress();
			// A null result and an empty list both give the same no-data message.
			if (entityList == null || entityList.size() == 0) {
				showMessage(R.string.msg_no_data_to_import_found);
			} else {
				final List<BaseEntity> baseEntityList = entityList;
				// show message dialog
				AlertDialogBuilder builder = new AlertDialogBuilder(DataImportActivity.this);
				builder.setTitle(R.string.data_import);
				builder.setMessage(getString(R.string.msg_x_data_loaded, entityList.size()));
				// OK passes the same mode on to ImportSaveTask, which casts each entity to the
				// type that matches the mode.
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// start save task
						new ImportSaveTask(DataImportActivity.this, importMode).execute(baseEntityList);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				});
				builder.setCancelable(true);
				builder.create().show();
			}
		}
	}

	/**
	 * asynchronously save loaded data into db
	 */
	private class CustomerSaveTask extends AsyncTask<List<Customer>, Void, Integer> {

		public CustomerSaveTask(Context context) {
		}

		@Override
		protected void onPreExecute() {
			showProgress(getString(R.string.msg_executing));
		}

		@Override
		protected Integer doInBackground(List<Customer>... params) {
			int count = 0;
			// Only the first list passed to execute is saved. Each customer is registered on its
			// own, so one failure does not stop the rest.
			for (Customer cust : params[0]) {
				try {
					CustomerMgr.register(cust);
					// Only rows that register without throwing are counted.
					count++;
				} catch (Exception e) {
					// skip exception
					e.printStackTrace();
				}
			}
			return count;
		}

		@Override
		protected void onPostExecute(Integer result) {
			hideProgress();
			// The count includes only the customers that registered without throwing.
			String message = getString(R.string.msg_x_data_registered, result);
			showMessage(message);
		}

	}

	/**
	 * asynchronously save loaded data into db
	 */
	private class ImportSaveTask extends AsyncTask<List<BaseEntity>, Void, Integer> {

		/**
		 * Used only to build the name of a newly created tax rate.
		 */
		Context context;

		int importMode;

		public ImportSaveTask(Context context, int importMode) {
			this.context = context;
			this.importMode = importMode;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected Integer doInBackground(List<BaseEntity>... params) {
			int count = 0;
			// Each entity is saved on its own, so an exception skips just that row. For goods, the
			// category and tax rate are resolved before the insert.
			for (BaseEntity entity : params[0]) {
				try {
					if (importMode == 1) {
						CustomerMgr.register((Customer) entity);
					} else if (importMode == 2) {
						Goods goods = (Goods) entity;
						// category
						Category category = goods.getCategory();
						// Categories are looked up by name for every row. Sample items 1 and 2
						// both name "Category1", so the first inserts it and the second finds it.
						// An empty name leaves the item without a category id.
						if (!StringUtil.isEmpty(category.getCategoryName())) {
							BaseEntity dbCategory = CategoryRepository.findByName(category.getCategoryName(), 1);
							if (dbCategory == null) {
								// save category
								CategoryRepository.insert(category, 1);
								// The id is read back from the same category object that was just
								// inserted.
								goods.setCategoryId(category.getId());
							} else {
								// set category id
								goods.setCategoryId(dbCategory.getId());
							}
						}
						// tax rate
						List<RateType> taxRateList = TaxRateMgr.findAll(false);
						Double defaultRate = goods.getTaxRate().getRate();
						for (RateType rateType : taxRateList) {
							// Matching uses exact double equality. If several existing rates share
							// the value, the last one in the list wins.
							if (defaultRate != null && defaultRate.doubleValue() == rateType.getRate().doubleValue()) {
								goods.setTaxRateId(rateType.getId());
							}
						}
						// With no match, a new rate is inserted, named with the tax rate label and
						// the formatted percent.
						if (goods.getTaxRateId() == null) {
							RateType rateType = new RateType();
							rateType.setName(context.getString(R.string.tax_rate) + ":" + StringUtil.formatPercent(defaultRate));
							rateType.setRate(defaultRate);
							TaxRateMgr.insert(rateType);
							goods.setTaxRateId(rateType.getId());
						}
						GoodsMasterMgr.insert(goods);
					}
					// Only rows saved without throwing are counted.
					count++;
				} catch (Exception e) {
					// skip exception
					e.printStackTrace();
				}
			}
			return count;
		}

		@Override
		protected void onPostExecute(Integer result) {
			hideProgress();
			String message = getString(R.string.msg_x_data_registered, result);
			showMessage(message);
		}

	}

}
