/*
 * Shows a customer's details as a two-page pager (information and data) above a gallery of booking
 * photos. onCreateView takes the customer from the hosting CustomerInfoActivity and builds the
 * pager. onResume then loads that customer's bookings, collects each booking's first photo as a
 * file in the customer image directory and hands the list to GalleryAdapter. The adapter pads the
 * list to six entries with placeholders and decodes thumbnails. When a photo is missing on the
 * device and cloud sync is linked, it downloads the photo from the cloud image folder.
 */
package au.com.alrirex.activity.customer;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import app.data.BookingMgr;
import app.support.AppConstants;
import app.support.DebugLog;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Booking;
import au.com.alrirex.db.entity.Customer;
import au.com.alrirex.util.ImageUtil;
import au.com.alrirex.util.StringUtil;

import com.dropbox.core.DbxException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import cloud.CloudSyncManager;
import cloud.DropboxClientHolder;
import net.tapnail.R;
import base.BaseFragment;

public class CustomerInfoFragment extends BaseFragment {

	/**
	 * Both page fragments are created once per onCreateView and handed out by position, so the
	 * pager never builds its own instances.
	 */
	private InformationFragment informationFragment;
	private CustomerSummaryDataFragment dataFragment;
	private Gallery photoGallery;

	/**
	 * Stays null when no activity is attached during onCreateView; onResume then shows only
	 * placeholders.
	 */
	private Customer customer;

	private class CustomerPagerAdapter extends FragmentPagerAdapter {
		public CustomerPagerAdapter(FragmentManager fm) {
			// The behaviour value 1 keeps only the page on screen in the resumed state; the other
			// page is held at started.
			super(fm, 1);
		}

		@Override
		public int getCount() { 
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			// Position 0 is the information page; every other position, in practice only 1,
			// returns the data page.
			if (position == 0) {
				return informationFragment;
			} else {
				return dataFragment;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0) {
				return getString(R.string.information);
			} else {
				return getString(R.string.data);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		DebugLog.logDebug("CustomerInfoFragment", "onCreateView");
		
		rootView = inflater.inflate(R.layout.customer_info_base, container, false);

		// The host must be a CustomerInfoActivity or the cast throws; the customer is read from
		// its field, not from fragment arguments.
		CustomerInfoActivity activity = (CustomerInfoActivity) getActivity();
		if (activity != null) {
			customer = activity.customer;
		}

		photoGallery = (Gallery) rootView.findViewById(R.id.gallery_customer_photo);
		
		// setup page view
		informationFragment = new InformationFragment();
		dataFragment = new CustomerSummaryDataFragment();
		FragmentManager fm = getChildFragmentManager();
		CustomerPagerAdapter adapter = new CustomerPagerAdapter(fm);
		
		ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.view_pager_main2);
		
		PagerTabStrip tabStrip = (PagerTabStrip) rootView.findViewById(R.id.pager_tab_strip2);
		tabStrip.setTabIndicatorColor(getResources().getColor(R.color.pink_a400));
		tabStrip.setDrawFullUnderline(true);
		
		viewPager.setAdapter(adapter);
		
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		List<Booking> bookings;
		if (customer != null) {
			// Bookings are reloaded on every resume, so the gallery reflects photos added while
			// another screen was open.
			bookings = BookingMgr.findByCustomer(customer.getId(), true);
		} else {
			bookings = new ArrayList<Booking>();
		}
		DebugLog.logDebug("CustomerInfoFragment", "complete service list size : " + bookings.size());
		
		int thumbCount = 0;
		
		List<File> photoFiles = new ArrayList<File>();
		// find all photo
		for (Booking booking : bookings) {
			// Only photo1 of each booking is used and empty names are skipped, so thumbCount
			// equals the number of real photo entries.
			if (!StringUtil.isEmpty(booking.getPhoto1())) {
				DebugLog.logDebug("CustomerInfoFragment", "photo exists : " + booking.getPhoto1());
				photoFiles.add(new File(AppConstants.CUSTOMER_IMAGE_DIR, booking.getPhoto1()));
				thumbCount++;
			}
		}

		photoGallery.setAdapter(new GalleryAdapter(photoFiles));
		// With no real photos the gallery holds only placeholders, so a tap explains where
		// customer photos come from; with photos the listener is removed.
		if(thumbCount == 0) {
			photoGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					DebugLog.logDebug("CustomerInfoFragment", "gallery click");
					showMessage(R.string.msg_customer_photo_from_sr);
				}
			});
		} else {
			photoGallery.setOnItemClickListener(null);
		}

		// The adapter always pads to at least six items, so index 2 exists even when there are no
		// photos.
		photoGallery.setSelection(2);
	}

	/**
	 * Adapter over a list of photo files in which files named "dummy" mark empty slots drawn with
	 * the empty_photo drawable.
	 */
	class GalleryAdapter extends BaseAdapter {
		int thumbnailSize;

		List<File> photoFiles;
		Drawable emptyPhoto;

		GalleryAdapter(List<File> photoFiles) {
			// Thumbnails are 100 dp wide on tablets and 81 dp otherwise, and 4/3 as tall; at
			// density 2 on a phone that is 162 by 216 pixels.
			if(BaseApplication.isTablet) {
				thumbnailSize = (int)(BaseApplication.displayDensity * 100);
			} else {
				thumbnailSize = (int)(BaseApplication.displayDensity * 81);
			}
			this.photoFiles = photoFiles;

			// Pads to six items: two photos get four placeholders, eight photos get none. The
			// caller's list is modified in place.
			int noImageCount = Math.max((6 - photoFiles.size()), 0);
			for (int i = 0; i < noImageCount; i++) {
				this.photoFiles.add(new File("dummy"));
			}
			emptyPhoto = ContextCompat.getDrawable(getContext(), R.drawable.empty_photo);
		}

		@Override
		public int getCount() {
			return photoFiles.size();
		}

		@Override
		public Object getItem(int position) {
			return photoFiles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call and convertView is ignored, so each scroll
			// decodes the thumbnail again.
			final ImageView imageView = new ImageView(getActivity());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Horizontal padding of about one density-independent pixel on each side separates
			// neighbouring thumbnails.
			imageView.setPadding((int)BaseApplication.displayDensity, 0, (int)BaseApplication.displayDensity, 0);
			imageView.setLayoutParams(new Gallery.LayoutParams(thumbnailSize, thumbnailSize * 4 / 3));
			DebugLog.logDebugFormatted("CustomerInfoFragment", "gallery iv w : %d h %d", imageView.getLayoutParams().width, imageView.getLayoutParams().height );
			final File photo = photoFiles.get(position);

			if( photo.getName().equals("dummy")) {
				imageView.setImageDrawable(emptyPhoto);
			} else {
				// A photo absent on the device is fetched from /images/customer/ in the linked
				// cloud account into the customer image directory on a background thread. When the
				// task finishes, its decoded bitmap replaces the image, or the empty drawable does
				// if download or decode failed.
				if(!photo.exists() && CloudSyncManager.isLinked()) {
					AsyncTask<Void,Void,Bitmap> task = new AsyncTask<Void,Void, Bitmap>(){
						@Override
						protected Bitmap doInBackground(Void... params) {
							Bitmap bitmap = null;
							try{
								String pathInDB = "/images/customer/" + photo.getName();
								CloudSyncManager.downloadFile(pathInDB, new File(AppConstants.CUSTOMER_IMAGE_DIR), DropboxClientHolder.getClient());
								bitmap = ImageUtil.decodeScaledBitmap(photo.getPath(), thumbnailSize, thumbnailSize * 4 / 3);
								DebugLog.logDebugFormatted("CustomerInfoFragment", "file downloaded from imageSync : %s", pathInDB);
							} catch (DbxException | IOException e){
								e.printStackTrace();
							}
							return bitmap;
						}

						@Override
						protected void onPostExecute(Bitmap bitmap) {
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							} else {
								imageView.setImageDrawable(emptyPhoto);
							}
						}
					};
					task.execute();
				}
				// The file is decoded here on the calling thread in every case; a null result
				// shows the empty photo, which the download task may later replace.
				Bitmap thumbnail = ImageUtil.decodeScaledBitmap(photo.getPath(),  thumbnailSize, thumbnailSize * 4 / 3);
				if (thumbnail != null) {
					imageView.setImageBitmap(thumbnail);
				} else {
					imageView.setImageDrawable(emptyPhoto);
				}
			}
			return imageView;
		}
	}

}
