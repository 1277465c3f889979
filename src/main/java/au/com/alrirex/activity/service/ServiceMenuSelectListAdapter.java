/*
 * Supplies an expandable list of services grouped under their categories for the service selection
 * dialog. All services are loaded once. filterServices picks a visible subset by selection mode,
 * favourite flag or gender, and ServiceFilter narrows that subset further by name. Both paths end
 * in groupServices, which rebuilds the sorted category map that every position-based getter reads
 * from. In multiple-selection mode, the plus and minus buttons in each row change a caller-owned
 * list of service ids, where a repeated id stands for a quantity.
 */
package au.com.alrirex.activity.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.db.entity.Category;
import au.com.alrirex.db.entity.ServiceMenuMaster;
import au.com.alrirex.util.AppFlavor;
import au.com.alrirex.util.StringUtil;
import au.com.alrirex.util.widget.ServiceMenuIconView;

import app.support.AppInitializer;
import app.support.DebugLog;
import app.support.IconDrawable;
import app.support.ServiceRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import net.tapnail.R;

class ServiceMenuSelectListAdapter extends BaseExpandableListAdapter implements Filterable {
	// grouping method
	Comparator<Category> groupComparator = new Comparator<Category>() {
		public int compare(Category c1, Category c2) {
			if (c1 == null && c2 == null) {
				return 0;
			} else if (c1.getViewOrder() == null && c2.getViewOrder() == null) {
				return 0;
			} else if (c2.getViewOrder() == null) {
				return 1;
			} else if (c1.getViewOrder() == null) {
				return -1;
			} else if (c2.getViewOrder().equals(c1.getViewOrder())) {
				return 0;
			}
			return c1.getViewOrder().compareTo(c2.getViewOrder());
		}
	};

	private final Context context;
	private final LayoutInflater inflater;
	private IconDrawable plusIcon;
	private IconDrawable minusIcon;

	private final List<Integer> selectedIds;
	private final boolean editable;
	private final SortedMap<Category, List<ServiceMenuMaster>> groups;

	/**
	 * Captured from the parent the first time a row is drawn; publishResults needs it to re-expand
	 * groups.
	 */
	private ExpandableListView listView;
	private List<ServiceMenuMaster> visibleServices;
	/**
	 * Loaded once per adapter; filters build new lists from it and never change it.
	 */
	private final List<ServiceMenuMaster> allServices = ServiceRepository.listAll();
	private ServiceFilter filter;

	//Single mode
	boolean singleMode;
	private int selectedServiceId = -1;

	static class ViewHolder {
		TextView qtyText;
		ServiceMenuIconView iconView;
		TextView nameText;
		TextView genderText;
		TextView lengthText;
		TextView feeText;
		ImageView plusButton;
		ImageView minusButton;
	}

	//multiple selection
	public ServiceMenuSelectListAdapter(Context context, List<Integer> selectedIds, boolean editable) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Icons are created only for editable lists; otherwise the plus and minus buttons stay
		// hidden and never need them.
		if (editable) {
			int color = context.getResources().getColor(R.color.cyan_500);
			int size = 24;
			plusIcon = new IconDrawable("fa-plus", size, color, context);
			minusIcon = new IconDrawable("fa-minus", size, color, context);
		}

		//init fields
		this.selectedIds = selectedIds;
		this.editable = editable;
		groups = new TreeMap<>(groupComparator);
		// The groups stay empty until applyFilter or the name filter calls groupServices.
		visibleServices = allServices;
	}

	//single selection
	public ServiceMenuSelectListAdapter(Context context, int serviceId) {
		// Single mode gets a fresh empty id list, so every quantity counts to 0, and those
		// quantity views are hidden anyway.
		this(context, new ArrayList<>(), false);
		selectedServiceId = serviceId;
		singleMode = true;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are service ids, which is what makes the stable-id claim below hold.
		ServiceMenuMaster service = (ServiceMenuMaster) getChild(groupPosition, childPosition);
		return service.getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getChildView(int groupPosition, final int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		if (listView == null) {
			listView = (ExpandableListView) parent;
		}
		final ServiceMenuMaster service = (ServiceMenuMaster) getChild(groupPosition, childPosition);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.service_menu_select_list_record, parent, false);
			holder = new ViewHolder();
			holder.qtyText = convertView.findViewById(R.id.qty);
			holder.iconView = convertView.findViewById(R.id.icon);
			holder.nameText = convertView.findViewById(R.id.name);
			holder.genderText = convertView.findViewById(R.id.gender);
			holder.lengthText = convertView.findViewById(R.id.length);
			holder.feeText = convertView.findViewById(R.id.fee);
			holder.plusButton = convertView.findViewById(R.id.qty_plus);
			holder.minusButton = convertView.findViewById(R.id.qty_minus);

			// The watcher is added only when a row view is first created, so recycled rows keep
			// exactly one.
			if (editable) {
				final ViewHolder capturedHolder = holder;
				holder.qtyText.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						// Quantity text is only ever set from integers by this adapter, so it
						// always parses.
						int qty = Integer.parseInt(s.toString());
						if (qty > 0) {
							capturedHolder.qtyText.setTextColor(context.getResources().getColor(R.color.orange_a700));
							capturedHolder.qtyText.setTypeface(null, Typeface.BOLD);
						} else {
							// "Reset" color
							capturedHolder.qtyText.setTextColor(capturedHolder.lengthText.getCurrentTextColor());
							capturedHolder.qtyText.setTypeface(Typeface.DEFAULT);
						}
					}
				});

				holder.plusButton.setImageDrawable(plusIcon);
				holder.minusButton.setImageDrawable(minusIcon);
			}
			// INVISIBLE keeps the plus button's space in the layout, while GONE drops the minus
			// button's space.
			holder.plusButton.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
			holder.minusButton.setVisibility(editable ? View.VISIBLE : View.GONE);

			if (AppFlavor.isTapGroom()) {
				holder.genderText.setVisibility(View.GONE);
			}

			if (singleMode) {
				holder.plusButton.setVisibility(View.GONE);
				holder.minusButton.setVisibility(View.GONE);
				holder.qtyText.setVisibility(View.GONE);
			}

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// display values
		int qty = 0;
		for (Integer id : selectedIds) {
			if (service.getId().equals(id)) qty++;
		}
		holder.qtyText.setText(Integer.toString(qty));
		holder.iconView.setImage(service);
		holder.nameText.setText(service.getMenu());
		holder.genderText.setText(AppInitializer.getGenderLabel(service.getGenderCode()));
		holder.feeText.setText(StringUtil.formatCurrency(service.getPrice(), true));
		holder.lengthText.setText(StringUtil.formatWorkingHours(service.getDefaultLength(), context));

		final ViewHolder capturedHolder = holder;
		// Click listeners are set on every bind, not only at inflation, because a recycled row
		// must act on the service it now shows.
		holder.plusButton.setOnClickListener(v -> {
			int qty1 = Integer.parseInt(capturedHolder.qtyText.getText().toString());
			qty1++;
			capturedHolder.qtyText.setText(Integer.toString(qty1));
			selectedIds.add(service.getId());
		});
		holder.minusButton.setOnClickListener(v -> {
			int qty2 = Integer.parseInt(capturedHolder.qtyText.getText().toString());
			qty2--;
			// The text never goes below 0, even when the id is no longer in the list.
			if (qty2 <= 0) {
				capturedHolder.qtyText.setText("0");
			} else {
				capturedHolder.qtyText.setText(Integer.toString(qty2));
			}
			// Because the argument is an Integer object, this removes one occurrence of the id;
			// for [5, 5, 7] one tap on minus for service 5 leaves [5, 7].
			selectedIds.remove(service.getId());
		});

		//change background color as selected
		if (singleMode) {
			if (service.getId() == selectedServiceId) {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.cyan_50));
			} else {
				convertView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
			}
		}

		return convertView;
	}

	/**
	 * Services keep their list order inside each category group, while the groups themselves
	 * follow groupComparator.
	 */
	private void groupServices(List<ServiceMenuMaster> services) {
		groups.clear();
		List<ServiceMenuMaster> group;
		for (ServiceMenuMaster s : services) {
			group = groups.get(s.getCategory());
			if (group == null) { //not yet grouped
				group = new ArrayList<>();
				groups.put(s.getCategory(), group);
			}
			group.add(s);
		}
	}

	private void filterServices(String gender, boolean favoriteOnly) {
		// The branches are exclusive and checked in order: a read-only multiple list shows just
		// the selected services, then the favourite flag wins over gender, then an empty gender
		// shows everything. The read-only branch lists each distinct selected id once, in order of
		// first appearance.
		if (!editable && !singleMode) { //only selected services if not editable and multiple mode
			visibleServices = new ArrayList<>();
			List<Integer> added = new ArrayList<>();
			for (Integer id : selectedIds) {
				if (!added.contains(id)) {
					visibleServices.add(ServiceRepository.findById(id));
					added.add(id);
				}
			}
		} else if (favoriteOnly) { //only favorite services if favorite selected
			visibleServices = new ArrayList<>();
			for (ServiceMenuMaster s : allServices) {
				if (s.isFavorite()) {
					visibleServices.add(s);
					DebugLog.logDebugFormatted("ServiceMenuSelectListAdapter", "filter hit : %s", s.getName());
				}
			}
		} else if (StringUtil.isEmpty(gender)) {//select all
			visibleServices = allServices;
		} else {
			visibleServices = new ArrayList<>();
			for (ServiceMenuMaster s : allServices) { //by gender
				// A gender filter drops only the opposite code, so a service with any other code,
				// null included, shows under both "11" and "12".
				if ("11".equals(gender) && !"12".equals(s.getGenderCode())) {
					visibleServices.add(s);
				} else if ("12".equals(gender) && !"11".equals(s.getGenderCode())) {
					visibleServices.add(s);
				}
			}
		}
		groupServices(visibleServices);
	}

	/**
	 * Callers use this rather than filterServices so that the list view is told to redraw.
	 */
	public void applyFilter(String gender, boolean favoriteOnly) {
		filterServices(gender, favoriteOnly);
		notifyDataSetChanged();
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Positions map to the comparator's order of keys; the key array is rebuilt on every call.
		return groups.get(groups.keySet().toArray(new Category[0])[groupPosition]).size();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new ServiceFilter();
		}
		return filter;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(getGroup(groupPosition)).get(childPosition);
	}
	@Override
	public Object getGroup(int groupPosition) {
		return groups.keySet().toArray(new Category[0])[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}
	@Override
	public long getGroupId(int groupPosition) {
		Category c = groups.keySet().toArray(new Category[0])[groupPosition];
		// Group ids fall back to 0 for a null category or one with no id.
		return c != null && c.getId() != null ? c.getId() : 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (listView == null) {
			listView = (ExpandableListView) parent;
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_section_header, parent, false);
		}
		TextView textView = convertView.findViewById(R.id.section_name);
		textView.setPadding((int)(32 * BaseApplication.displayDensity), 0 , 0, 0);
		Category category = groups.keySet().toArray(new Category[0])[groupPosition];
		// A category whose id is null is labelled as not classified.
		textView.setText(category.getId() == null ? context.getString(R.string.not_classified) : category.getCategoryName());
		return convertView;
	}

	/**
	 * Runs a case-insensitive substring match on service names over the current visibleServices.
	 * Per android.widget.Filter, performFiltering runs on a worker thread and publishResults on
	 * the UI thread.
	 */
	public class ServiceFilter extends Filter {
		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence filterString) {
			DebugLog.logDebugFormatted("ServiceMenuSelectListAdapter", "filtering with %s", filterString);
			FilterResults results = new FilterResults();
			// An empty query returns the current visible set unchanged.
			if (filterString == null || filterString.length() == 0) {
				DebugLog.logDebug("ServiceMenuSelectListAdapter", "filter with empty");
				results.values = visibleServices;
			} else {
				List<ServiceMenuMaster> tempList = new ArrayList<>();
				for (ServiceMenuMaster s : visibleServices) {
					if (s.getName().toLowerCase().contains(filterString.toString().toLowerCase())) {
						DebugLog.logDebugFormatted("ServiceMenuSelectListAdapter", "filter hit : %s", s.getName());
						tempList.add(s);
					}
				}
				results.values = tempList;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence filterString, FilterResults results) {
			// An empty query regroups visibleServices directly, so the list goes back to the
			// result of the last type filter.
			List<ServiceMenuMaster> shown = filterString == null || filterString.length() == 0
					? visibleServices : (List<ServiceMenuMaster>) results.values;
			groupServices(shown);
			DebugLog.logDebugFormatted("ServiceMenuSelectListAdapter", "publishing result : %d", shown.size());
			notifyDataSetChanged();

			//init: expand all groups
			for (int i = 0; i < getGroupCount(); i++) {
				listView.expandGroup(i);
			}
		}
	}
}
