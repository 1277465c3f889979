package app.support;

import android.view.View;
import android.view.ViewGroup;

import au.com.alrirex.BaseApplication;

import net.tapnail.R;

/**
 * Sizes the three photo views of a photo screen (photo1 to photo3) to the app's thumbnail size,
 * in the 3:4 portrait shape the photos are taken in.
 */
public class ViewUtils {

	public static void setupView(View rootView) {
		int[] ids = {R.id.photo1, R.id.photo2, R.id.photo3};
		for (int id : ids) {
			View v = rootView.findViewById(id);
			if (v == null) continue;
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			lp.width = BaseApplication.thumbnailSize;
			lp.height = BaseApplication.thumbnailSize * 4 / 3;
			v.setLayoutParams(lp);
		}
	}
}
