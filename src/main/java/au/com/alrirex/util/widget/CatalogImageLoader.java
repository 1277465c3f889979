package au.com.alrirex.util.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.util.ImageUtil;

import app.support.AppConstants;

import java.io.File;

import net.tapnail.R;

/**
 * Loads photo files into list and grid cells by file name. The folder depends on the image type:
 * catalog photos, customer booking photos offered to the catalog, or goods photos. Decoded
 * bitmaps are kept in a memory cache keyed by file name and cell width.
 */
public class CatalogImageLoader {

	public enum ImageType {
		ImageTypeCatalog, ImageTypeCustomerForCatalog, ImageTypeGoodsMaster
	}

	private final ImageType imageType;
	private int columnWidth;
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public CatalogImageLoader(ImageType imageType) {
		this.imageType = imageType;
	}

	public CatalogImageLoader(ImageType imageType, Context context) {
		this(imageType);
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}

	/**
	 * A null or unreadable file shows the empty-photo placeholder.
	 */
	public void loadImage(String fileName, ImageView imageView) {
		if (fileName == null) {
			imageView.setImageResource(R.drawable.no_image);
			return;
		}
		int size = columnWidth > 0 ? columnWidth : (int) (100 * BaseApplication.displayDensity);
		String key = fileName + "@" + size;
		Bitmap bitmap = cache.get(key);
		if (bitmap == null) {
			bitmap = ImageUtil.decodeScaledBitmap(getFile(fileName).getPath(), size, size);
			if (bitmap != null) cache.put(key, bitmap);
		}
		if (bitmap == null) {
			imageView.setImageResource(R.drawable.no_image);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private File getFile(String fileName) {
		switch (imageType) {
			case ImageTypeCustomerForCatalog:
				return new File(AppConstants.CUSTOMER_IMAGE_DIR, fileName);
			case ImageTypeGoodsMaster:
				return new File(AppConstants.GOODS_IMAGE_DIR, fileName);
			default:
				return new File(AppConstants.CATALOG_IMAGE_DIR, fileName);
		}
	}

	/**
	 * Forgets every decoded bitmap, so changed files are read again.
	 */
	public void clearCache() {
		cache.evictAll();
	}

	public void reset() {
		clearCache();
	}
}
