package au.com.alrirex.activity.catalog;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import app.data.CatalogPhotoMgr;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.HairStyle;

import java.util.List;

import net.tapnail.R;

/**
 * The catalog as a photo grid: a tap opens the photo's details, a long press drags it to a new
 * place, a pinch changes the number of columns, and the add button starts a new catalog photo.
 */
public class CatalogPhotoListActivity extends BaseActivity implements CatalogImageView.CatalogImageListener, CatalogPhotoGridView.ScaleListener {

	static final int MIN_COLUMNS = 1;
	static final int MAX_COLUMNS = 6;

	CatalogPhotoGridView gridView;
	CatalogPhotoAdapter adapter;
	int columns;

	@Override
	protected void setupContent() {
		setTitle(R.string.catalog);
		setContentView(R.layout.catalog_photo_list);
		columns = BaseApplication.isTablet ? 4 : 3;
		gridView = new CatalogPhotoGridView(this);
		gridView.setNumColumns(columns);
		((FrameLayout) findViewById(R.id.catalog_grid_container)).addView(gridView);
		findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CatalogPhotoListActivity.this, CatalogPhotoDetailActivity.class));
			}
		});
	}

	@Override
	protected void refreshOnResume() {
		super.refreshOnResume();
		loadPhotos();
	}

	void loadPhotos() {
		List<HairStyle> photos = CatalogPhotoMgr.search(null);
		findViewById(R.id.empty_message).setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
		if (adapter == null) {
			adapter = new CatalogPhotoAdapter(this, photos);
			gridView.setAdapter(adapter);
		} else {
			adapter.setCatalogPhotos(photos);
		}
	}

	@Override
	public void onPhotoOpened(HairStyle catalogPhoto) {
		onPhotoChosen(catalogPhoto);
	}

	@Override
	public void onPhotoChosen(HairStyle catalogPhoto) {
		if (catalogPhoto == null) return;
		Intent intent = new Intent(this, CatalogPhotoDetailActivity.class);
		intent.putExtra("catalogPhoto", catalogPhoto);
		startActivity(intent);
	}

	@Override
	public void onPhotosReordered() {
		loadPhotos();
	}

	/**
	 * Spreading the fingers (factor above 1) shows fewer, larger photos; pinching shows more.
	 */
	@Override
	public void onScaleFinished(float f) {
		if (f > 1.1f && columns > MIN_COLUMNS) columns--;
		else if (f < 0.9f && columns < MAX_COLUMNS) columns++;
		else return;
		gridView.setNumColumns(columns);
		adapter.notifyDataSetChanged();
	}
}
