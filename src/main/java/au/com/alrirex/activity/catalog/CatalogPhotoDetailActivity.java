/*
 * Shows one catalog photo record across an image pane and an info pane, and drives view, edit,
 * save and delete from four buttons. With no extra the record is new, so the screen opens with
 * Save shown instead of Edit. Save first lets the image fragment write its files and stops if it
 * refuses. The info fragment then reads its fields, and the record is registered or updated.
 */
package au.com.alrirex.activity.catalog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.data.CatalogPhotoMgr;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.HairStyle;

import java.io.File;

import app.support.AppConstants;
import net.tapnail.R;

/**
 * One catalog photo (extra "catalogPhoto"; none for a new one): its three photos and its memo and
 * tags. An existing photo opens read-only until Edit; Save stores it, Delete removes it and its
 * files.
 */
public class CatalogPhotoDetailActivity extends BaseActivity {

	/**
	 * Null for a new photo until save() creates the record.
	 */
	HairStyle catalogPhoto;
	CatalogPhotoImageFragment imageFragment;
	CatalogPhotoInfoFragment infoFragment;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		catalogPhoto = (HairStyle) getIntent().getSerializableExtra("catalogPhoto");
		setTitle(R.string.catalog);
		setContentView(R.layout.catalog_photo_detail);
		// On a fresh start both fragments are added with commitNow, so they are attached at once.
		// After recreation the fragment manager has restored them, so they are looked up by
		// container id instead.
		if (savedInstanceState == null) {
			imageFragment = new CatalogPhotoImageFragment();
			infoFragment = new CatalogPhotoInfoFragment();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.catalog_image_container, imageFragment)
					.add(R.id.catalog_info_container, infoFragment)
					.commitNow();
		} else {
			imageFragment = (CatalogPhotoImageFragment) getSupportFragmentManager().findFragmentById(R.id.catalog_image_container);
			infoFragment = (CatalogPhotoInfoFragment) getSupportFragmentManager().findFragmentById(R.id.catalog_info_container);
		}
		findViewById(R.id.button_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setEditing(true);
			}
		});
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmDialog(getString(R.string.confirmation), getString(R.string.msg_confirm_delete), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delete();
					}
				});
			}
		});
		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only the buttons are set here; the fragments' edit state changes only through
		// setEditing.
		showButtons(catalogPhoto == null);
	}

	void showButtons(boolean editing) {
		findViewById(R.id.button_edit).setVisibility(editing ? View.GONE : View.VISIBLE);
		findViewById(R.id.button_save).setVisibility(editing ? View.VISIBLE : View.GONE);
		// Delete depends only on a stored record with an id, not on the editing flag, so an
		// unsaved new photo never shows it.
		findViewById(R.id.button_delete).setVisibility(catalogPhoto != null && catalogPhoto.getId() != null ? View.VISIBLE : View.GONE);
	}

	void setEditing(boolean editing) {
		imageFragment.setEditMode(editing);
		infoFragment.setFieldsEnabled(editing);
		showButtons(editing);
	}

	/**
	 * The image fragment writes the changed photo files (photo 1 is required), the info fragment
	 * the memo and tags; then the row is inserted or updated.
	 */
	boolean save() {
		// A new photo gets its record here, on the first save.
		if (catalogPhoto == null) catalogPhoto = new HairStyle();
		// A false result from the image fragment ends the save before anything reaches the
		// database, and the screen stays open.
		if (!imageFragment.saveChanges()) return false;
		infoFragment.readViews();
		if (catalogPhoto.getId() == null) {
			// register returns the new id, which is kept on the record so it now counts as stored.
			catalogPhoto.setId(CatalogPhotoMgr.register(catalogPhoto));
		} else {
			CatalogPhotoMgr.update(catalogPhoto);
		}
		showMessage(getString(R.string.msg_saved));
		finish();
		return true;
	}

	void delete() {
		// Each of the three file names that is set is deleted from the catalog image directory.
		// The boolean from File.delete is ignored, so the row is removed even if a file stays.
		for (String name : new String[]{catalogPhoto.getPhoto1(), catalogPhoto.getPhoto2(), catalogPhoto.getPhoto3()}) {
			if (name != null) new File(AppConstants.CATALOG_IMAGE_DIR, name).delete();
		}
		CatalogPhotoMgr.delete(catalogPhoto);
		finish();
	}
}
