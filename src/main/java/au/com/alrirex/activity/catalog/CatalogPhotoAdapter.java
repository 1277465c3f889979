/*
 * Supplies a GridView with one CatalogImageView per HairStyle, loading each photo at the grid's
 * current column width. The constructor picks the loader's image type from the first list entry.
 * getView reuses or creates the cell, loads photo1 through the shared loader, then either hands
 * the cell to the CatalogPhotoGridView shake effect or fades it in. Replacing the list through
 * setCatalogPhotos resets the loader before the grid redraws.
 */
package au.com.alrirex.activity.catalog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.HairStyle;
import au.com.alrirex.util.widget.CatalogImageLoader;

import java.util.List;

import net.tapnail.R;

public class CatalogPhotoAdapter extends BaseAdapter {

	List<HairStyle> catalogPhotos;
	CatalogImageView.CatalogImageListener activity;
	CatalogImageLoader imageLoader;
	private boolean animateImages;

	private int columnWidth;

	public CatalogPhotoAdapter(CatalogImageView.CatalogImageListener listener, List<HairStyle> catalogs) {
		activity = listener;
		catalogPhotos = catalogs;

		CatalogImageLoader.ImageType type;
		// An empty list or a first entry with a non-null id selects the catalog type. Only a first
		// entry with a null id selects the customer type. The choice is fixed for the adapter's
		// life, even after setCatalogPhotos swaps the list.
		if (catalogs.size() > 0 && catalogs.get(0).getId() == null) {
			type = CatalogImageLoader.ImageType.ImageTypeCustomerForCatalog;
		} else {
			type = CatalogImageLoader.ImageType.ImageTypeCatalog;
		}
		imageLoader = new CatalogImageLoader(type);
	}

	public void setAnimateImages(boolean animateImages) {
		this.animateImages = animateImages;
	}

	public void setCatalogPhotos(List<HairStyle> catalogPhotos) {
		this.catalogPhotos = catalogPhotos;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return catalogPhotos.size();
	}

	@Override
	public Object getItem(final int position) {
		return catalogPhotos.get(position);
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		HairStyle entity = catalogPhotos.get(position);
		// Before layout the parent reports width 0, so the screen width is used instead; e.g. 1080
		// px over 3 columns gives a column width of 360.
		int w = parent.getWidth() == 0 ? BaseApplication.screenWidth : parent.getWidth();
		// The parent must be a GridView, and a CatalogPhotoGridView when animateImages is on, or
		// these casts throw ClassCastException.
		int col = ((GridView)parent).getNumColumns();
		columnWidth = w / col;
		CatalogImageView imageView;
		// A recycled cell keeps its layout params and scale type, so only new cells need them set.
		if (convertView == null) {
			imageView = new CatalogImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (CatalogImageView)convertView;
		}
		imageView.setCatalogPhoto(entity);
		imageLoader.setColumnWidth(columnWidth);
		imageLoader.loadImage(entity.getPhoto1(), imageView);

		if (animateImages) {
			((CatalogPhotoGridView)parent).applyShakeToChild(imageView, true);
		} else {
			imageView.setPadding(0, 0, 0, 0);
			Animation animation = AnimationUtils.loadAnimation((Context)activity, R.anim.fade_in);
			animation.setDuration(500);
			imageView.startAnimation(animation);
		}

		return imageView;
	}

	@Override
	public void notifyDataSetChanged() {
		// Resetting the loader before the base notification means the redraw that follows starts
		// loads from a cleared state.
		imageLoader.reset();
		super.notifyDataSetChanged();
	}
}
