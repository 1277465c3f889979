/*
 * Lets the user pick a service menu icon and a frame color, and returns both to the calling
 * activity as its result. setupContent creates one IconGridFragment per icon category enabled for
 * the current app flavor, and IconPagerAdapter shows them as tabbed pages. Each fragment relies on
 * a reflection scan of R.drawable's fields, run once into the shared static iconFieldsByType map,
 * and then feeds its category's list to an IconAdapter that decodes each bitmap off the main
 * thread. Tapping a palette swatch calls setColor, which pushes the color into the grids; tapping
 * an icon puts its field name and color into the result and finishes.
 */
package au.com.alrirex.activity.admin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.util.AppFlavor;
import app.support.DebugLog;
import base.BaseFragment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tapnail.R;

public class ServiceMenuIconSelectActivity extends BaseActivity {

	/**
	 * Result extra holding the chosen drawable field name, taken from the tapped view's tag.
	 */
	public static String EXTRA_ICON_NAME="intent.key.icon.name";
	/**
	 * Result extra holding the frame color as a serializable Integer, or null when an old icon was
	 * picked.
	 */
	public static String EXTRA_ICON_COLOR="intent.key.icon.color";
	/**
	 * Bundle key for the IconType argument; onCreateView reads the same key through the literal
	 * "iconType", so the two must stay equal.
	 */
	static String ICON_TYPE_KEY="iconType";

	/**
	 * Fill color behind every framed icon; static, so it outlives each instance, and 0 means it
	 * has not been loaded yet.
	 */
	static int baseColor;

	/**
	 * One grid per category; setupContent creates only those of the current flavor, the rest stay
	 * null and setColor skips them.
	 */
	IconGridFragment styleFragment;
	IconGridFragment nailFragment;
	IconGridFragment beautyFragment;
	IconGridFragment groomFragment;
	IconGridFragment oldFragment;
	IconGridFragment miscFragment;
	IconGridFragment bizFragment;
	IconGridFragment officeFragment;
	IconGridFragment mediaFragment;
	IconGridFragment peopleFragment;
	IconGridFragment toolFragment;
	IconGridFragment clothFragment;
	IconGridFragment foodFragment;

	/**
	 * Passes the category through the arguments bundle rather than a field, so a fragment the
	 * framework recreates from saved state can still read it in onAttach or onCreateView.
	 */
	private IconGridFragment newFragment(IconType iconType) {
		IconGridFragment fragment = new IconGridFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable(ICON_TYPE_KEY, iconType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void configureWindow() {
		super.configureWindow();
		if (BaseApplication.isTablet) {
			applyDialogStyle();
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			setTitle(R.string.icon);
		}
	}

	@Override
	protected void setupContent() {
		setContentView(R.layout.service_menu_icon_select);

		// Only the first instance in the process loads the color; later ones reuse the static
		// value.
		if (baseColor == 0) {
			baseColor = getResources().getColor(R.color.sm_base);
		}

		final LinearLayout colorPallete = (LinearLayout) findViewById(R.id.color_pallete);
		
		// set window size
		if (BaseApplication.isTablet) {
			// The tablet window takes 90% of the screen height and 65% of the width, narrowed to
			// 55% on extra-large screens; a 1600-pixel-wide screen gives 1040 pixels, or 880 when
			// extra large.
			int height = (int) (BaseApplication.screenHeight * 0.9);
			int width = (int) (BaseApplication.screenWidth * 0.65);
			if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
				width = (int) (BaseApplication.screenWidth * 0.55);
			}

			getWindow().setLayout(width, height);
		}

		int memClass = (int) Runtime.getRuntime().maxMemory()/8;
		DebugLog.logDebug("adapter", "maxMemory =" + memClass);

		findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Each flavor creates its own categories; every flavor except the business one also gets
		// the old grid, which is always the last page.
		if (AppFlavor.isAlriRex()) {
			styleFragment = newFragment(IconType.ICON_TYPE_STYLE);
			beautyFragment = newFragment(IconType.ICON_TYPE_BEAUTY);
		} else if (AppFlavor.isTapNail()) {
			nailFragment = newFragment(IconType.ICON_TYPE_NAIL);
			beautyFragment = newFragment(IconType.ICON_TYPE_BEAUTY);
		} else if (AppFlavor.isTapGroom()) {
			groomFragment = newFragment(IconType.ICON_TYPE_GROOM);
		} else if (AppFlavor.isAlriRexBiz()) {
			miscFragment = newFragment(IconType.ICON_TYPE_MISC);
			bizFragment = newFragment(IconType.ICON_TYPE_BIZ);
			officeFragment = newFragment(IconType.ICON_TYPE_OFFICE);
			mediaFragment = newFragment(IconType.ICON_TYPE_MEDIA);
			peopleFragment = newFragment(IconType.ICON_TYPE_PEOPLE);
			toolFragment = newFragment(IconType.ICON_TYPE_TOOL);
			clothFragment = newFragment(IconType.ICON_TYPE_CLOTH);
			foodFragment = newFragment(IconType.ICON_TYPE_FOOD);
		}
		if (!AppFlavor.isAlriRexBiz()) {
			oldFragment = newFragment(IconType.ICON_TYPE_OLD);
		}

		final FragmentManager fm = getSupportFragmentManager();
		final IconPagerAdapter pagerAdapter = new IconPagerAdapter(fm);

		final ViewPager pager = (ViewPager) findViewById(R.id.icon_grid);
		// Keeps one page on each side of the current one alive, so a neighbouring grid already
		// exists when it is swiped to.
		pager.setOffscreenPageLimit(1);

		PagerTabStrip ptStrip = (PagerTabStrip)findViewById(R.id.pager_tab_strip);
		ptStrip.setTabIndicatorColor(getResources().getColor(R.color.orange_a400));
		ptStrip.setDrawFullUnderline(true);

		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Hides the palette on the old page, found by comparing titles, because old icons have
			// no frame and return no color; this relies on no other page title matching the old
			// title text.
			@Override
			public void onPageSelected(int pageNo) {
				DebugLog.logDebugFormatted(tag, "tab title : %s", pagerAdapter.getPageTitle(pageNo));
				if (getString(R.string.old).equals(pagerAdapter.getPageTitle(pageNo))) {
					colorPallete.setVisibility(View.GONE);
				} else {
					colorPallete.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Called with a palette swatch view; only a plain ColorDrawable background yields a color, any
	 * other sends 0. The format masks off the alpha byte, so 0xFFFF8800 logs as #FF8800.
	 */
	public void setColor(View v) {
		Drawable drawable = v.getBackground();
		Integer color = 0;

		if (drawable instanceof ColorDrawable) {
			color = ((ColorDrawable) drawable).getColor();
		}

		DebugLog.logDebugFormatted(tag, "pallete : %d %s", color, String.format("#%06X", (0xFFFFFF & color)));

		if (styleFragment != null) {
			styleFragment.updateColor(color);
		}
		if (nailFragment != null) {
			nailFragment.updateColor(color);
		}
		if (beautyFragment != null) {
			beautyFragment.updateColor(color);
		}
		if (groomFragment != null) {
			groomFragment.updateColor(color);
		}
		if (miscFragment != null) {
			miscFragment.updateColor(color);
		}
		if (bizFragment != null) {
			bizFragment.updateColor(color);
		}
		if (officeFragment != null) {
			officeFragment.updateColor(color);
		}
		if (mediaFragment != null) {
			mediaFragment.updateColor(color);
		}
		if (toolFragment != null) {
			toolFragment.updateColor(color);
		}
		if (peopleFragment != null) {
			peopleFragment.updateColor(color);
		}
		if (clothFragment != null) {
			clothFragment.updateColor(color);
		}
		if (foodFragment != null) {
			foodFragment.updateColor(color);
		}
		// Pages restored by the pager after recreation are not held in the fields above.
		for (Fragment fragment : getSupportFragmentManager().getFragments()) {
			// Old grids are skipped, so they are not rebound; a grid held both in a field and by
			// the manager is updated twice, which only rebinds it again.
			if (fragment instanceof IconGridFragment
					&& ((IconGridFragment) fragment).iconType != IconType.ICON_TYPE_OLD) {
				((IconGridFragment) fragment).updateColor(color);
			}
		}
	}

	// icon adapter
	public static class IconAdapter extends RecyclerView.Adapter<IconViewHolder> {
        /**
         * Drawable R fields of one category in the order the scan found them; each field's name is
         * the tag returned to the caller.
         */
        private final List<Field> iconFields;
        private final Context context;
        /**
         * Static, so one frame color is shared by every adapter: updating one grid recolors the
         * others on their next bind, and the value outlives the activity. Null or 0 means not set,
         * and the constructor then loads R.color.sm_bg_1.
         */
        private static Integer strokeColor;
		private IconType iconType;
		
		public IconAdapter(Context context, List<Field> iconFields, final IconType iconType) {
			this.context = context;
			this.iconFields = iconFields;
			this.iconType = iconType;
			if (strokeColor == null || strokeColor == 0)
				strokeColor = context.getResources().getColor(R.color.sm_bg_1);
		}
		
		@Override
		public int getItemCount() {
			return iconFields.size();
		}

		/**
		 * Stores the color and rebinds every item, which restyles each frame and starts each
		 * bitmap load again.
		 */
		public void updateColor(Integer newColor) {
			strokeColor = newColor;
			notifyDataSetChanged();
		}

        @Override
        public void onBindViewHolder(final IconViewHolder holder, final int position) {
            // The tag is set on each bind so the click listener from onCreateViewHolder reads the
            // name of the icon bound at that moment.
            DebugLog.logDebugFormatted("IconAdapter", "onBind : %d %s", position, iconFields.get(position).getName());
            holder.icon.setTag(iconFields.get(position).getName());
            holder.icon.getWidth();

            // Each bind starts a fresh task that reads the static int resource id from the field,
            // hence getInt on null, and decodes it; if the read fails the image is set to null.
            new AsyncTask<Void, Void, Bitmap>() {
                @Override
                protected Bitmap doInBackground(Void... params) {
                    try {
                        final int id = iconFields.get(position).getInt(null);
                        return BitmapFactory.decodeResource(context.getResources(), id);

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Bitmap bitmap) {
                    super.onPostExecute(bitmap);
                    holder.icon.setImageBitmap(bitmap);
                }
            }.execute();

            // no framed background for old icons
            if (iconType != IconType.ICON_TYPE_OLD) {
                // The cast holds because onCreateViewHolder gives every non-old view a
                // GradientDrawable background; at density 2 a phone gets a 20-pixel corner radius
                // and a 6-pixel stroke, a tablet a 10-pixel stroke.
                final GradientDrawable drawable = (GradientDrawable) holder.icon.getBackground();
                drawable.setCornerRadius(BaseApplication.displayDensity * 10);
                int strokeCoefficient = BaseApplication.isTablet ? 5 : 3;
                drawable.setStroke((int)(BaseApplication.displayDensity * strokeCoefficient), strokeColor);
                drawable.setColor(baseColor);
            }
        }

        @Override
        public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Views are built in code; each non-old icon gets its own GradientDrawable so its
            // frame can be styled apart, plus padding of 8 dp on phones or 10 dp on tablets inside
            // the stroke.
            final ImageView imageView = new ImageView(context);
            imageView.setAdjustViewBounds(true);
            if (iconType != IconType.ICON_TYPE_OLD) {
                imageView.setBackgroundDrawable(new GradientDrawable());
                int paddingCoeffient = BaseApplication.isTablet ? 10 : 8;
                imageView.setPadding((int)(BaseApplication.displayDensity * paddingCoeffient),(int)(BaseApplication.displayDensity * paddingCoeffient),(int)(BaseApplication.displayDensity * paddingCoeffient),(int)(BaseApplication.displayDensity * paddingCoeffient));
            }

            // Returns the tapped icon as an OK result and closes the screen; the color is the
            // static strokeColor at tap time, the last palette choice made in any grid.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.logDebugFormatted("IconAdapter", "clicked : %s", v.getTag());

                    final Intent intent = new Intent();
                    intent.putExtra(EXTRA_ICON_NAME, (String) v.getTag());
                    // old icons return no color
                    intent.putExtra(EXTRA_ICON_COLOR, (iconType == IconType.ICON_TYPE_OLD) ? null : strokeColor);
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);
                    ((Activity) context).finish();
                }
            });

            return new IconViewHolder(imageView);
        }
    }
	
	/**
	 * Holds the ImageView that is itself the item view; built with any other view type, the cast
	 * would fail.
	 */
	public static class IconViewHolder extends RecyclerView.ViewHolder {
		public final ImageView icon;
		
		public IconViewHolder(View view) {
			super(view);
			icon = (ImageView)view;
		}
	}
	
	/**
	 * One pager page: a RecyclerView grid of one category's icons, whose adapter is attached only
	 * after the shared icon map is ready.
	 */
	public static class IconGridFragment extends BaseFragment {
		IconType iconType;
		Context context;

		IconAdapter iconAdapter;

		public IconGridFragment() {
			// A fragment has no host while it is constructed, so getActivity gives null here and
			// context is set in onAttach instead.
			if (context == null) context = getActivity();
		}

        void updateColor(Integer color) {
			// Before the background scan finishes iconAdapter is null and the call does nothing;
			// the adapter created later reads the static strokeColor anyway.
			if (iconAdapter != null) {
				iconAdapter.updateColor(color);
			}
		}

		@Override
		public void onAttach(Context context) {
			super.onAttach(context);
			if (this.context == null) this.context = getActivity();
			// Reads the category from the arguments only while iconType is still unset, so a type
			// already held is kept.
			if (getArguments() != null && iconType==null) {
				 iconType = (IconType) getArguments().getSerializable(ICON_TYPE_KEY);
				DebugLog.logDebugFormatted("IconGridFragment", "getting iconType on onAttach iconType %s", iconType);
			} else {
				DebugLog.logDebug("IconGridFragment", "bundle null");
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, 
							 Bundle savedInstanceState) {

			// Fallback for the same read as onAttach, in case the type is still unset when the
			// view is built.
			if (iconType==null && getArguments() != null) {
				iconType = (IconType) getArguments().getSerializable("iconType");
			} else {
				DebugLog.logDebug("IconGridFragment", "bundle null");
			}

			rootView = new RecyclerView(context!=null ? context : getActivity());
			final RecyclerView recyclerView = (RecyclerView) rootView;
			recyclerView.setHasFixedSize(true);
			// Tablets always use 7 columns; phones use 5 for framed icons and 7 for old icons.
			if (BaseApplication.isTablet) {
				GridLayoutManager layoutManager = new GridLayoutManager(context, 7);
				recyclerView.setLayoutManager(layoutManager);
			} else {
				int number = iconType != IconType.ICON_TYPE_OLD ? 5 : 7;
				GridLayoutManager layoutManager = new GridLayoutManager(context, number);
				recyclerView.setLayoutManager(layoutManager);
			}

			recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
				@Override
				public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
					// Adds 2 dp on every side of each cell, so neighbouring icons sit 4 dp apart.
					int divider = (int)(BaseApplication.displayDensity * 2);
					outRect.left = divider;
					outRect.right = divider;
					outRect.bottom = divider;
					outRect.top = divider;
				}
			});

			// Builds the shared map off the main thread, then attaches this page's adapter on the
			// main thread in onPostExecute.
			new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					// The map is static and filled only when null, so later pages and later
					// openings of the screen skip the scan.
					if (iconFieldsByType==null) {
						iconFieldsByType = new HashMap<IconType, List<Field>>();
						iconFieldsByType.put(IconType.ICON_TYPE_STYLE, new ArrayList<Field>());
						iconFieldsByType.put(IconType.ICON_TYPE_NAIL, new ArrayList<Field>());
						iconFieldsByType.put(IconType.ICON_TYPE_BEAUTY, new ArrayList<Field>());
						iconFieldsByType.put(IconType.ICON_TYPE_GROOM, new ArrayList<Field>());
						iconFieldsByType.put(IconType.ICON_TYPE_OLD, new ArrayList<Field>());
						iconFieldsByType.put(IconType.ICON_TYPE_MISC, new ArrayList<Field>());
						iconFieldsByType.put(IconType.ICON_TYPE_BIZ, new ArrayList<Field>());
						iconFieldsByType.put(IconType.ICON_TYPE_OFFICE, new ArrayList<Field>());
						iconFieldsByType.put(IconType.ICON_TYPE_MEDIA, new ArrayList<Field>());
						iconFieldsByType.put(IconType.ICON_TYPE_PEOPLE, new ArrayList<Field>());
						iconFieldsByType.put(IconType.ICON_TYPE_TOOL, new ArrayList<Field>());
						iconFieldsByType.put(IconType.ICON_TYPE_CLOTH, new ArrayList<Field>());
						iconFieldsByType.put(IconType.ICON_TYPE_FOOD, new ArrayList<Field>());

						// Each field goes into at most one category, the first whose name check
						// matches, so the branch order decides overlaps; a name matching none, or
						// only checks for other flavors, is left out.
						for(Field field : R.drawable.class.getFields()) {
							try {
								String fname = field.getName();
								DebugLog.logDebugFormatted("IconGridFragment", "field : %s", fname);
								if (AppFlavor.isAlriRex() && fname.contains("sm_style")) {
									iconFieldsByType.get(IconType.ICON_TYPE_STYLE).add(field);
								} else if (AppFlavor.isTapNail() && fname.contains("sm_nail")) {
									iconFieldsByType.get(IconType.ICON_TYPE_NAIL).add(field);
								} else if ((AppFlavor.isAlriRex() || AppFlavor.isTapNail()) && fname.contains("sm_beauty")
										&& !(AppFlavor.isTapNail() && fname.contains("_55_"))) {
									// the nail edition leaves out the "_55_" beauty icons
									iconFieldsByType.get(IconType.ICON_TYPE_BEAUTY).add(field);
								} else if (AppFlavor.isTapGroom() && fname.contains("sm_groom")) {
									iconFieldsByType.get(IconType.ICON_TYPE_GROOM).add(field);
								} else if (!AppFlavor.isAlriRexBiz() && fname.contains("service_menu_icon")) {
									iconFieldsByType.get(IconType.ICON_TYPE_OLD).add(field);
								} else if (AppFlavor.isAlriRexBiz() && fname.contains("sm_biz")) {
									iconFieldsByType.get(IconType.ICON_TYPE_BIZ).add(field);
								} else if (AppFlavor.isAlriRexBiz() && fname.contains("sm_misc")) {
									iconFieldsByType.get(IconType.ICON_TYPE_MISC).add(field);
								} else if (AppFlavor.isAlriRexBiz() && fname.contains("sm_office")) {
									iconFieldsByType.get(IconType.ICON_TYPE_OFFICE).add(field);
								} else if (AppFlavor.isAlriRexBiz() && fname.contains("sm_media")) {
									iconFieldsByType.get(IconType.ICON_TYPE_MEDIA).add(field);
								} else if (AppFlavor.isAlriRexBiz() && fname.contains("sm_ppl")) {
									iconFieldsByType.get(IconType.ICON_TYPE_PEOPLE).add(field);
								} else if (AppFlavor.isAlriRexBiz() && fname.contains("sm_tool")) {
									iconFieldsByType.get(IconType.ICON_TYPE_TOOL).add(field);
								} else if (AppFlavor.isAlriRexBiz() && fname.contains("sm_cloth")) {
									iconFieldsByType.get(IconType.ICON_TYPE_CLOTH).add(field);
								} else if (AppFlavor.isAlriRexBiz() && fname.contains("sm_food")) {
									iconFieldsByType.get(IconType.ICON_TYPE_FOOD).add(field);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void aVoid) {
					super.onPostExecute(aVoid);
					// Every type was put in the map above, so for a set type the list is never
					// null, though it may be empty.
					final List<Field> iconFields = iconFieldsByType.get(iconType);
					iconAdapter = new IconAdapter(context != null ? context : getActivity(), iconFields, iconType);
					recyclerView.setAdapter(iconAdapter);
				}
			}.execute();

			return rootView;
		}
	}
	
	/**
	 * Maps page positions to the flavor's fragments; getItem, getCount and getPageTitle must agree
	 * on the same order, with the old page last.
	 */
	@SuppressWarnings("deprecation")
	public class IconPagerAdapter extends FragmentStatePagerAdapter {

		public IconPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int i) {
			if (AppFlavor.isAlriRexBiz()) {
				// Positions 0 to 7 follow the eight business categories in the same order as
				// getPageTitle.
				switch (i) {
					case 0:
						return miscFragment;
					case 1:
						return bizFragment;
					case 2:
						return officeFragment;
					case 3:
						return mediaFragment;
					case 4:
						return peopleFragment;
					case 5:
						return toolFragment;
					case 6:
						return clothFragment;
					case 7:
						return foodFragment;
				}
			} else {
				if (AppFlavor.isAlriRex()) {
					if (i == 0) {
						return styleFragment;
					}
					if (i == 1) {
						return beautyFragment;
					}
				} else if (AppFlavor.isTapNail()) {
					if (i == 0) {
						return nailFragment;
					}
					if (i == 1) {
						return beautyFragment;
					}
				} else {
					if (i == 0) {
						return groomFragment;
					}
				}
			}
			// Any position not matched above gets the old grid, for example position 2 for tap
			// nail or position 1 for grooming.
			return oldFragment;
		}

		@Override
		public int getCount() {
			// Each count is the flavor's category pages plus the old page where it exists: 2 + 1,
			// 1 + 1, and 8 with no old page.
			if (AppFlavor.isAlriRex() || AppFlavor.isTapNail()) {
				return 3;
			} else if (AppFlavor.isTapGroom()) {
				return 2;
			} else if (AppFlavor.isAlriRexBiz()) {
				return 8;
			}
			// A flavor matching none of the checks shows no pages.
			return 0;
		}

		@Override
		public CharSequence getPageTitle(int pageNo) {

			if (AppFlavor.isAlriRexBiz()) {
				switch(pageNo) {
					case 0:
						return getString(R.string.misc);
					case 1:
						return getString(R.string.business);
					case 2:
						return getString(R.string.office);
					case 3:
						return getString(R.string.media);
					case 4:
						return getString(R.string.people);
					case 5:
						return getString(R.string.tools);
					case 6:
						return getString(R.string.clothes);
					case 7:
						return getString(R.string.food);
					default:
						return null;
				}
			} else {
				if (AppFlavor.isAlriRex()) {
					if (pageNo == 0) {
						return getString(R.string.hairdressing);
					}
					if (pageNo == 1) {
						return getString(R.string.beauty);
					}
				} else if (AppFlavor.isTapNail()) {
					if (pageNo == 0) {
						return getString(R.string.nail);
					}
					if (pageNo == 1) {
						return getString(R.string.beauty);
					}
				} else {
					if (pageNo == 0) {
						return getString(R.string.grooming);
					}
				}
			}
			// Positions not matched above fall through to the old title, which onPageSelected
			// compares to hide the palette.
			return getString(R.string.old);
		}

		// pages are always recreated on a data set change
		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}
	}

    /**
     * Category lists shared by every grid fragment, filled by the first scan; it lives for the
     * whole process.
     */
    static Map<IconType,List<Field>> iconFieldsByType;

	/**
	 * Categories serialized into fragment arguments; ICON_TYPE_OLD is the one unframed category
	 * and returns no color.
	 */
	enum IconType {
		ICON_TYPE_STYLE
		, ICON_TYPE_NAIL
		, ICON_TYPE_BEAUTY
		, ICON_TYPE_GROOM
		, ICON_TYPE_OLD
		, ICON_TYPE_MISC
		, ICON_TYPE_BIZ
		, ICON_TYPE_OFFICE
		, ICON_TYPE_MEDIA
		, ICON_TYPE_PEOPLE
		, ICON_TYPE_TOOL
		, ICON_TYPE_CLOTH
		, ICON_TYPE_FOOD
	}
}
