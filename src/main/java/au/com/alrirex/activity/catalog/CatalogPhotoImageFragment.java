/*
 * Edits and shows up to three photos of a HairStyle. Each slot is an ImageView inside a
 * FrameLayout, with a trash icon and a hint text. In edit mode a tap on a slot stores its view id,
 * then either goes through the storage permission, the gallery picker and the UCrop cropper, or
 * opens PhotoSelectActivity. Both routes end in onActivityResult, which puts the bitmap into the
 * stored slot and marks it changed. saveChanges writes the changed slots to JPEG files, deletes
 * the files they replace and stores the new names on the HairStyle. Files missing on the device
 * are requested from ImageSyncUtil and drawn when onFileDownloaded reports them.
 */
package au.com.alrirex.activity.catalog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import au.com.alrirex.db.entity.HairStyle;
import au.com.alrirex.util.ImageSyncUtil;
import au.com.alrirex.util.ImageUtil;
import au.com.alrirex.util.StringUtil;

import app.support.AppConstants;
import app.support.DebugLog;
import app.support.ViewUtils;

import com.google.android.material.button.MaterialButtonToggleGroup;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.tapnail.R;

import base.BaseFragment;

public class CatalogPhotoImageFragment extends BaseFragment implements ImageSyncUtil.SyncListener {

	ImageView photoView1, photoView2, photoView3;
	TextView clickTextView1, clickTextView2, clickTextView3;
	ImageView trashView1, trashView2, trashView3;
	MaterialButtonToggleGroup imageModeToggle;
	HairStyle catalogPhoto;
	/**
	 * Set when a slot gets a new picture or is trashed, and cleared on leaving edit mode.
	 * saveChanges only touches slots whose flag is set.
	 */
	boolean photoChanged1 = false, photoChanged2 = false, photoChanged3 = false;
	/**
	 * Id of the slot view tapped last. Neither result route says which slot it was for, so
	 * onActivityResult looks the view up by this id.
	 */
	int pendingViewId;
	ActivityResultLauncher<Intent> imagePickerLauncher;

	View.OnClickListener photoClickListener = new View.OnClickListener() {
		// pick from the gallery or from the customer photos, depending on the toggle
		@Override
		public void onClick(final View v) {
			pendingViewId = v.getId();
			if (imageModeToggle.getCheckedButtonId() == R.id.toggle_photo) {
				PhotoPermissionHelper.requestStoragePermission(CatalogPhotoImageFragment.this);
			}
			else {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PhotoSelectActivity.class);
				// Request code 101 is matched in onActivityResult, which reads the chosen path
				// from the imageFilePath extra.
				startActivityForResult(intent, 101);
			}
		}
	};

	View.OnClickListener trashClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Expects the trash icon to sit in the slot's FrameLayout with the photo as child 0.
			// Hiding the trash icon is what marks the slot empty: saveChanges reads GONE as no
			// photo.
			FrameLayout frame = ((FrameLayout) v.getParent());
			ImageView iv = (ImageView) frame.getChildAt(0);
			iv.setImageResource(R.drawable.empty_catalog);
			v.setVisibility(View.GONE);
			if (frame.getId() == R.id.FrameLayoutPhoto1) {
				photoChanged1 = true;
			}
			if (frame.getId() == R.id.FrameLayoutPhoto2) {
				photoChanged2 = true;
			}
			if (frame.getId() == R.id.FrameLayoutPhoto3) {
				photoChanged3 = true;
			}
		}
	};

	private void startCrop(Uri uri) {
		// Output always goes to the same cache file, so each crop overwrites the last one;
		// onActivityResult reads that file on REQUEST_CROP.
		UCrop uCrop = UCrop.of(uri, Uri.fromFile(getCropFile())).withAspectRatio(3, 4);
		uCrop.start(getActivity(), this);
	}

	private String saveViewImage(ImageView imageView) {
		OutputStream out = null;
		Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
		// The slot number comes from the view id: photo1 gives 1, photo2 gives 2 and any other id
		// gives 3.
		String fileName = ImageUtil.buildFileName((imageView.getId() == R.id.photo1 ? 1 : (imageView.getId() == R.id.photo2 ? 2 : 3)),
				ImageUtil.ImageFormat.JPG);
		File file = new File(AppConstants.CATALOG_IMAGE_DIR, fileName);
		try {
			File dir = new File(AppConstants.CATALOG_IMAGE_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
				DebugLog.logDebug("CatalogPhotoImageFragment", dir.toString() + " create");
			}
			if (file.createNewFile()) {
				out = new FileOutputStream(file);
				if (bitmap != null) {
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
			}
		}
		catch (IOException e) {
			// Returning null here makes saveChanges stop and show an error.
			DebugLog.logWarningThrowable("CatalogPhotoImageFragment", e);
			fileName = null;
		}
		finally {
			try {
				out.close();
			}
			catch (Throwable ignore) {
			}
			// start sync
			if (out != null) {
				// The upload runs only when an output stream was opened, that is, after
				// createNewFile succeeded.
				ImageSyncUtil.uploadFile(file, ImageSyncUtil.SyncTarget.SYNC_TARGET_CATALOG);
			}
		}
		return fileName;
	}

	private File getCropFile() {
		return new File(getActivity().getCacheDir(), "cropped");
	}

	private void launchImagePicker() {
		// ACTION_GET_CONTENT is limited to JPEG and PNG. The result arrives in the launcher
		// callback set up in onAttach, which hands the Uri to startCrop.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
			.setType("image/*")
			.addCategory(Intent.CATEGORY_OPENABLE);
		intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg", "image/png"});
		imagePickerLauncher.launch(intent);
	}

	private void bindPhotoClick(ImageView imageView, String fileName) {
		// Outside edit mode, a tap on a filled slot opens a zoom dialog of the stored file. An
		// empty slot gets no listener, so taps on it do nothing.
		if (StringUtil.isEmpty(fileName)) {
			imageView.setOnClickListener(null);
		}
		else {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageUtil.createPhotoZoomDialog(getActivity(), new File(AppConstants.CATALOG_IMAGE_DIR, fileName)).show();
				}
			});
		}
	}

	private void showPhoto(ImageView imageView, String fileName) {
		loadPhotoIntoView(imageView, fileName, true);
	}

	/**
	 * createSync controls whether a missing file triggers a download. onFileDownloaded passes
	 * false, so a file still absent after its download isn't requested again.
	 */
	private void loadPhotoIntoView(ImageView imageView, String fileName, boolean createSync) {
		if (!StringUtil.isEmpty(fileName)) {
			File file = new File(AppConstants.CATALOG_IMAGE_DIR, fileName);
			if (file.exists()) {
				DebugLog.logDebug(
						"CatalogPhotoImageFragment",
						"width frame : " + ((FrameLayout) photoView1.getParent()).getWidth() + " image : " + photoView1.getWidth()
								+ " param : " + ((FrameLayout) photoView1.getParent()).getLayoutParams().width);
				imageView.setImageBitmap(ImageUtil.decodeScaledBitmap(file.getPath(), ((FrameLayout) imageView.getParent()).getLayoutParams().width,
						((FrameLayout) imageView.getParent()).getLayoutParams().height));
			}
			else if (createSync) {
				DebugLog.logDebugFormatted("CatalogPhotoImageFragment", "image file not exists : %s", file.getName());
				ImageSyncUtil.syncDownload(file.getName(), ImageSyncUtil.SyncTarget.SYNC_TARGET_CATALOG, this);
			}
		}
		else {
			imageView.setImageResource(R.drawable.empty_catalog);
		}
	}

	boolean saveChanges() {
		if (catalogPhoto == null) {
			catalogPhoto = ((CatalogPhotoDetailActivity) getActivity()).catalogPhoto;
		}
		DebugLog.logDebug("CatalogPhotoImageFragment", "visibility : " + Integer.toString(trashView1.getVisibility()));
		// Slot 1 is mandatory: its trash icon is GONE exactly when it holds no picture, so saving
		// stops here. Because of this check, newPhoto1 below always comes from saveViewImage.
		if (trashView1.getVisibility() == View.GONE) {
			showMessage(R.string.msg_mandate_main_photo);
			return false;
		}
		if (photoChanged1) {
			DebugLog.logDebug("CatalogPhotoImageFragment", "photo1 was changed");
			// The new file is written before the old one is deleted. A failed write cancels the
			// save; a failed delete is only logged.
			String newPhoto1 = trashView1.getVisibility() == View.GONE ? null : saveViewImage(photoView1);
			if (newPhoto1 == null && trashView1.getVisibility() != View.GONE) {
				showMessage(R.string.msg_can_not_set_selected_photo);
				return false;
			}
			// The old file is deleted only when the name changes. For example, old a.jpg with a
			// new null (trashed slot) deletes a.jpg, while a new name equal to the old one keeps
			// the file.
			if (!StringUtil.isEmpty(catalogPhoto.getPhoto1()) && !catalogPhoto.getPhoto1().equals(newPhoto1)) {
				// delete file
				DebugLog.logDebug("CatalogPhotoImageFragment", "deleting : " + catalogPhoto.getPhoto1());
				File f = new File(AppConstants.CATALOG_IMAGE_DIR, catalogPhoto.getPhoto1());
				if (!f.delete()) {
					DebugLog.logError("CatalogPhotoImageFragment", "can not delete file : " + catalogPhoto.getPhoto1());
				}
			}
			// Stores the new file name, or null if the slot was emptied.
			catalogPhoto.setPhoto1(newPhoto1);
		}
		if (photoChanged2) {
			// Same steps as slot 1, but emptying the slot is allowed: a GONE trash icon gives
			// null, the old file is removed and the name is cleared. Slots run in order, so a
			// failure here leaves slot 1 already written to disk and to catalogPhoto.
			String newPhoto2 = trashView2.getVisibility() == View.GONE ? null : saveViewImage(photoView2);
			if (newPhoto2 == null && trashView2.getVisibility() != View.GONE) {
				showMessage(R.string.msg_can_not_set_selected_photo);
				return false;
			}
			if (!StringUtil.isEmpty(catalogPhoto.getPhoto2()) && !catalogPhoto.getPhoto2().equals(newPhoto2)) {
				File f = new File(AppConstants.CATALOG_IMAGE_DIR, catalogPhoto.getPhoto2());
				if (!f.delete()) {
					DebugLog.logError("CatalogPhotoImageFragment", "can not delete file : " + catalogPhoto.getPhoto2());
				}
			}
			catalogPhoto.setPhoto2(newPhoto2);
		}
		if (photoChanged3) {
			String newPhoto3 = trashView3.getVisibility() == View.GONE ? null : saveViewImage(photoView3);
			if (newPhoto3 == null && trashView3.getVisibility() != View.GONE) {
				showMessage(R.string.msg_can_not_set_selected_photo);
				return false;
			}
			if (!StringUtil.isEmpty(catalogPhoto.getPhoto3()) && !catalogPhoto.getPhoto3().equals(newPhoto3)) {
				File f = new File(AppConstants.CATALOG_IMAGE_DIR, catalogPhoto.getPhoto3());
				if (!f.delete()) {
					DebugLog.logError("CatalogPhotoImageFragment", "can not delete file : " + catalogPhoto.getPhoto3());
				}
			}
			catalogPhoto.setPhoto3(newPhoto3);
		}
		return true;
	}

	void refreshPhotos() {
		// A null catalogPhoto shows the placeholder in all three slots.
		showPhoto(photoView1, catalogPhoto != null ? catalogPhoto.getPhoto1() : null);
		showPhoto(photoView2, catalogPhoto != null ? catalogPhoto.getPhoto2() : null);
		showPhoto(photoView3, catalogPhoto != null ? catalogPhoto.getPhoto3() : null);
	}

	void setEditMode(boolean isEdit) {
		clickTextView1.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		clickTextView2.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		clickTextView3.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		// Trash icons appear only in edit mode, and only for slots that already have a stored
		// name. A new pick shows its icon in onActivityResult instead.
		trashView1.setVisibility(catalogPhoto != null && isEdit && !StringUtil.isEmpty(catalogPhoto.getPhoto1()) ? View.VISIBLE : View.GONE);
		trashView2.setVisibility(catalogPhoto != null && isEdit && !StringUtil.isEmpty(catalogPhoto.getPhoto2()) ? View.VISIBLE : View.GONE);
		trashView3.setVisibility(catalogPhoto != null && isEdit && !StringUtil.isEmpty(catalogPhoto.getPhoto3()) ? View.VISIBLE : View.GONE);
		imageModeToggle.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		if (isEdit) {
			photoView1.setOnClickListener(photoClickListener);
			photoView2.setOnClickListener(photoClickListener);
			photoView3.setOnClickListener(photoClickListener);
		}
		else {
			// This branch dereferences catalogPhoto, so false must only be passed once a HairStyle
			// is set; onActivityCreated passes false only when it is non-null. Clearing the flags
			// keeps unsaved picks out of the next saveChanges.
			bindPhotoClick(photoView1, catalogPhoto.getPhoto1());
			bindPhotoClick(photoView2, catalogPhoto.getPhoto2());
			bindPhotoClick(photoView3, catalogPhoto.getPhoto3());
			photoChanged1 = false;
			photoChanged2 = false;
			photoChanged3 = false;
		}
	}

	/**
	 * Called by PhotoPermissionHelper when storage access is already held or has just been
	 * granted.
	 */
	void onPermissionGranted() {
		launchImagePicker();
	}

	void onPermissionDenied() {
		Toast.makeText(getActivity(), this.getString(R.string.msg_need_permission_to_operate), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSyncFinished(boolean success) {
	}

	@Override
	public void onFileDownloaded(File file) {
		// Matches the downloaded name against slots 1 to 3 in order, so a name used in several
		// slots fills only the first match.
		if (file != null && file.getName() != null) {
			if (file.getName().equals(catalogPhoto.getPhoto1())) {
				loadPhotoIntoView(photoView1, file.getName(), false);
			}
			else if (file.getName().equals(catalogPhoto.getPhoto2())) {
				loadPhotoIntoView(photoView2, file.getName(), false);
			}
			else if (file.getName().equals(catalogPhoto.getPhoto3())) {
				loadPhotoIntoView(photoView3, file.getName(), false);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		DebugLog.logDebug("CatalogPhotoImageFragment", "onActivityCreated");
		// The HairStyle comes first from the host activity's field, then from the catalogPhotoObj
		// argument.
		if (catalogPhoto == null) {
			catalogPhoto = ((CatalogPhotoDetailActivity) getActivity()).catalogPhoto;
		}
		if (catalogPhoto == null && getArguments() != null) {
			DebugLog.logDebug("CatalogPhotoImageFragment", "get cp  from bundle");
			catalogPhoto = (HairStyle) getArguments().getSerializable("catalogPhotoObj");
		}
		refreshPhotos();
		// edit state only when there is no catalog photo yet
		setEditMode(catalogPhoto == null);
		super.onActivityCreated(savedInstanceState);
	}

	// handle a photo coming from the cropper or the photo selector
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results for the crop or for request code 101 are handled; anything else,
		// including a cancelled crop, is ignored.
		if (resultCode != Activity.RESULT_OK || (requestCode != UCrop.REQUEST_CROP && requestCode != 101)) {
			return;
		}
		String filePath = null;
		if (requestCode == UCrop.REQUEST_CROP) {
			filePath = getCropFile().getPath();
		}
		else if (requestCode == 101) {
			// PhotoSelectActivity puts the full path, folder included, into this extra.
			filePath = (String) data.getSerializableExtra("imageFilePath");
		}
		if (StringUtil.isEmpty(filePath)) {
			showMessage(R.string.msg_can_not_set_selected_photo);
			return;
		}
		// Relies on the pendingViewId set by the last tap; if that view can't be found, no slot is
		// changed.
		ImageView iv = (ImageView) rootView.findViewById(pendingViewId);
		if (iv == null) {
			showMessage(R.string.msg_can_not_set_selected_photo);
			return;
		}
		// Decoded at the slot's current measured size; the result is null when the file can't be
		// decoded.
		Bitmap bitmap = ImageUtil.decodeScaledBitmap(filePath, iv.getWidth(), iv.getHeight());
		if (bitmap == null) {
			showMessage(R.string.msg_can_not_set_selected_photo);
			return;
		}
		iv.setImageBitmap(bitmap);
		if (pendingViewId == R.id.photo1) {
			DebugLog.logDebug("CatalogPhotoImageFragment", "enabling phot1ChangeFlg,,,,");
			photoChanged1 = true;
			// Showing the trash icon marks the slot as filled for saveChanges and lets the user
			// clear it again.
			trashView1.setVisibility(View.VISIBLE);
		}
		else if (pendingViewId == R.id.photo2) {
			photoChanged2 = true;
			trashView2.setVisibility(View.VISIBLE);
		}
		else if (pendingViewId == R.id.photo3) {
			photoChanged3 = true;
			trashView3.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (catalogPhoto == null) {
			catalogPhoto = ((CatalogPhotoDetailActivity) context).catalogPhoto;
		}
		// Result launchers have to be registered before the fragment is created, which onAttach
		// satisfies. A picker closed without a result gives no data, and nothing happens.
		imagePickerLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				new ActivityResultCallback<ActivityResult>() {
					@Override
					public void onActivityResult(ActivityResult result) {
						if (result.getData() != null) {
							startCrop(result.getData().getData());
						}
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.logDebug("CatalogPhotoImageFragment", "onCreateView");
		// get root view
		rootView = inflater.inflate(R.layout.catalog_photo_detail_image_fragment, container, false);
		if (catalogPhoto == null) { // in case
			catalogPhoto = ((CatalogPhotoDetailActivity) getActivity()).catalogPhoto;
		}
		ViewUtils.setupView(rootView);
		// top photo
		photoView1 = (ImageView) rootView.findViewById(R.id.photo1);
		photoView2 = (ImageView) rootView.findViewById(R.id.photo2);
		photoView3 = (ImageView) rootView.findViewById(R.id.photo3);

		trashView1 = (ImageView) rootView.findViewById(R.id.trash_photo1);
		trashView2 = (ImageView) rootView.findViewById(R.id.trash_photo2);
		trashView3 = (ImageView) rootView.findViewById(R.id.trash_photo3);
		trashView1.setOnClickListener(trashClickListener);
		trashView2.setOnClickListener(trashClickListener);
		trashView3.setOnClickListener(trashClickListener);

		clickTextView1 = (TextView) rootView.findViewById(R.id.clickPhotoText1);
		clickTextView2 = (TextView) rootView.findViewById(R.id.clickPhotoText2);
		clickTextView3 = (TextView) rootView.findViewById(R.id.clickPhotoText3);

		imageModeToggle = (MaterialButtonToggleGroup) rootView.findViewById(R.id.image_mode_segment);

		return rootView;
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Request code 0 is the one PhotoPermissionHelper uses, and the helper then calls
		// onPermissionGranted or onPermissionDenied.
		PhotoPermissionHelper.handlePermissionResult(this, requestCode, grantResults);
	}

}
