/*
 * Picker that lists the customer photo files in a grid and returns the one the user taps. Each
 * file name is wrapped in a blank HairStyle as photo1, so the list can use CatalogPhotoAdapter. A
 * confirmed single tap reaches onPhotoChosen, which sends back the full path and closes the
 * activity.
 */
package au.com.alrirex.activity.catalog;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.HairStyle;
import au.com.alrirex.util.StringUtil;

import app.data.BookingMgr;
import app.support.AppConstants;
import app.support.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.tapnail.R;

public class PhotoSelectActivity extends BaseActivity implements CatalogImageView.CatalogImageListener {

	private static final String TAG = "PhotoSelectActivity";
	GridView gridView;
	
	@Override
	public void onPhotoChosen(HairStyle photo) {
		DebugLog.logDebugFormatted(TAG, "photo selected : path %s", photo.getPhoto1());
		// The caller reads "imageFilePath" back as a full path, so the file name is joined to
		// the customer photo folder here.
		setResult(RESULT_OK, new Intent().putExtra("imageFilePath", AppConstants.CUSTOMER_IMAGE_DIR + "/" + photo.getPhoto1()));
		finish();
	}
	
	/**
	 * Double taps and reordering have no meaning in this picker, so both callbacks do nothing.
	 */
	@Override
	public void onPhotoOpened(HairStyle photo) {}

	@Override
	public void onPhotosReordered() {}

	@Override
	protected void afterSetupContent() {
	    super.afterSetupContent();
	    if (BaseApplication.isTablet) {
		applyDialogStyle();
		}
	}
	
	@Override
	protected void setupContent() {
		setTitle(R.string.customer_photo);
		gridView = new GridView(this);
		gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		gridView.setNumColumns(BaseApplication.isTablet ? 4 : 3); // if on tablet make the columns 4
		int definedSpacing = (int) (5 * BaseApplication.displayDensity);
		gridView.setHorizontalSpacing(definedSpacing);
		gridView.setVerticalSpacing(definedSpacing);
		int definedPadding = (int) (10 * BaseApplication.displayDensity);
		gridView.setPadding(definedPadding, definedPadding, definedPadding, definedPadding);
		setContentView(gridView);
		
		if (BaseApplication.isTablet) {
			// On tablets the window takes 65% of the screen width and 90% of its height; a 1600 x
			// 2560 screen, for example, gives 1040 x 2304 px.
			int height = (int) (BaseApplication.screenHeight * 0.9);
			int width = (int) (BaseApplication.screenWidth * 0.65);
			getWindow().setLayout(width, height);
		}
		
		//create catalogPhotoList
		List<String> photos = BookingMgr.getPhotoFiles();
		// With no files a toast is shown and the activity is closed. finish() doesn't return from
		// this method, so the rest of setup still runs on the empty list.
		if (photos.size() == 0) {
			Toast.makeText(this, R.string.msg_no_photo_found, Toast.LENGTH_SHORT).show();
			finish();
		}
		List<HairStyle> catalogPhotoList = new ArrayList<HairStyle>();

		for (String photo : photos) {
			DebugLog.logDebugFormatted(TAG, "cust photo %s", photo);
			if (!StringUtil.isEmpty(photo)) {
				HairStyle catalogPhoto = new HairStyle();
				catalogPhoto.setPhoto1(photo);
				catalogPhotoList.add(catalogPhoto);
			}
		}
		Collections.reverse(catalogPhotoList); // show newer one to top
		
		CatalogPhotoAdapter adapter = new CatalogPhotoAdapter(this, catalogPhotoList);
		gridView.setAdapter(adapter);
	}
}
