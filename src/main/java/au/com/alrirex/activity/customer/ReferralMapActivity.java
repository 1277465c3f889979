/*
 * Draws the customer referral network as a tree inside a CustomerTreeView and lets the user find
 * and highlight one customer in it. setupContent builds the view and fills the search suggestions
 * from a background query. It calls loadReferrals before selecting the customer passed in the
 * intent, because selection searches the cells already added. loadReferrals clears the map and
 * walks each referrer recursively through addCustomerNode, which places a cell by depth and row
 * and connects it to its parent. Selecting a customer highlights its cell and scrolls it to the
 * centre; a customer missing from the map brings up a dialog offering the detail screen.
 */
package au.com.alrirex.activity.customer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.data.CustomerMgr;
import app.support.DebugLog;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.Customer;

import widget.CustomerTreeView;

import dialog.AlertDialogBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tapnail.R;

public class ReferralMapActivity extends BaseActivity {

	AutoCompleteTextView searchField;
	Button clearButton;
	CustomerTreeView mapView;
	/**
	 * The highlighted cell, or null; cleared by resetMap, clearSelection and the clear button.
	 */
	ReferralCellView selectedNode;
	/**
	 * Maps a depth to the latest cell at that depth that has children; nodes are added depth
	 * first, so the entry at layer - 1 is the parent of the node being added.
	 */
	Map<Integer, ReferralCellView> nodeMap;
	
	/**
	 * xLayerIndex is the row of the last placed cell and yLayerIndex its depth; resetMap sets both
	 * back to 0.
	 */
	int xLayerIndex = 0, yLayerIndex = 0;

	Customer baseCustomer;
	
	@Override
	protected void applyTitle() {
		super.applyTitle();
		setTitle(R.string.customer_referral_map);
	}

	@Override
	protected void setupContent() {
		setContentView(R.layout.referral_map);
		
		final LinearLayout mapRoot = (LinearLayout) findViewById(R.id.map_root);
		final Handler uiHandler = new Handler(); // to handle UI action from
													// worker thread.
		baseCustomer = (Customer) getIntent().getSerializableExtra("customerEntity");
		
		mapView = new CustomerTreeView(this);
		mapRoot.addView(mapView);
		
		// add listener
		searchField = (AutoCompleteTextView) findViewById(R.id.name);
		
		// Any focus change, gained or lost, empties the field so a new search starts blank.
		searchField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				DebugLog.logDebugFormatted(tag, "focus changed %b %s", hasFocus, searchField.getText());
				searchField.setText("");
			}
			
		});

		// The full customer list is queried off the main thread; the adapter is attached through
		// uiHandler, which was created on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DebugLog.logDebug(tag, "query all names for quick search");
				final List<Customer> cList = CustomerMgr.search(null);
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						DebugLog.logDebug(tag, "create arrayAdapter for allCustomer");
						ArrayAdapter<Customer> adapter = new ArrayAdapter<Customer>(ReferralMapActivity.this, android.R.layout.simple_dropdown_item_1line, cList);
						if (searchField != null) {
							searchField.setAdapter(adapter);
							// Suggestions appear after a single typed character.
							searchField.setThreshold(1);
							DebugLog.logDebug(tag, "autocomp adapter size " + adapter.getCount());
							searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
									DebugLog.logDebug(tag, "item selected " + position + " count : " + parent.getCount());
									Customer target = (Customer) parent.getItemAtPosition(position);
									selectCustomer(target);
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									// Hides the soft keyboard after a pick, using the window token
									// of the currently focused view.
									imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
								}
							});
						}
					}
				});
			}
		}).start();
		clearButton = (Button) findViewById(R.id.customer_clear);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the highlight as well as the text, unlike the focus listener, which only
				// empties the field.
				searchField.setText("");
				if (selectedNode != null) {
					selectedNode.resetStyle();
				}
				selectedNode = null;
			}
		});

		// The map must be filled before selectCustomer, which looks for the customer among the
		// cells already added.
		loadReferrals();
		
		if(baseCustomer != null) {
			DebugLog.logDebugFormatted(tag, "base customer : %s", baseCustomer.getName());
			selectCustomer(baseCustomer);
			searchField.setText(baseCustomer.getName());
		}

		findViewById(R.id.button_refresh).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadReferrals();
			}
		});
	}
	
	@Override
	protected void refreshOnResume() {
		super.refreshOnResume();
	}

	private void resetMap() {
		mapView.clearConnections();
		mapView.removeAllViews();
		selectedNode = null;
		// A fresh map drops entries from the previous tree, so no new cell connects to an old one.
		nodeMap = new HashMap<Integer, ReferralCellView>();
		searchField.setText("");
		yLayerIndex = 0;
		xLayerIndex = 0;
	}
	
	

	/**
	 * load all referrals as tree map.
	 */
	private void loadReferrals() {
		resetMap();
		List<Customer> origins = CustomerMgr.listReferrers();
		// An empty result still continues, leaving the map blank after the message.
		if(origins.size() == 0) {
			showMessage(R.string.msg_no_referral_registered);
		}
		DebugLog.logDebugFormatted(tag, "referral origin customer number : %d", origins.size()); 
		for(Customer parent : origins) {
			addCustomerNode(parent, 0);
		}
		mapView.invalidate();
		if(selectedNode != null) {
			scrollToNode(selectedNode);
		}
	}
	
	
	/**
	 * add customerCell with referring children
	 * @param parent customer shown in the new cell
	 * @param layer depth of the cell in the referral tree
	 */
	private void addCustomerNode(Customer parent, int layer) {
		ReferralCellView parentV = new ReferralCellView(this, parent);
		
		mapView.addView(parentV);
		
		// start a new row unless this node goes one layer deeper than the previous one
		if(yLayerIndex >= layer && (yLayerIndex != 0 || xLayerIndex != 0)) {
			// Example: root A at depth 0 sits in row 0 and its child B at depth 1 stays in row 0.
			// B's children C and D at depth 2 take rows 0 and 1, and the next root E at depth 0
			// takes row 2. Only the very first cell skips the increment.
			xLayerIndex++;
		}
		DebugLog.logDebugFormatted(tag, "parent : %s xLayerIndex %d yLayerIndex %d", parent.getName(), layer, xLayerIndex);
		// Depth is passed as the column and the row counter as the row.
		parentV.layoutAt(layer, xLayerIndex);
		
		yLayerIndex = layer;
		
		if(layer != 0) {
			ReferralCellView parentView = nodeMap.get(layer -1 );
			mapView.connect(parentView, parentV);
		}
		
		List<Customer> children = CustomerMgr.listByReferrer(parent.getId());
		
		if(children.size() > 0) {
			// Only cells with children are recorded, since only they are looked up as parents.
			nodeMap.put(layer, parentV);

			// A referrer with five or more referred customers gets the available style unless its
			// cell is already selected.
			if(children.size() >= 5) {
				if(!parentV.isNodeSelected())
					parentV.setAvailableStyle();
			}
			
			for(Customer child : children) {
				addCustomerNode(child, layer + 1);
			}
		}

	}
	
	
	private void scrollToNode(final ReferralCellView target) {
		if(target != null) {
			// Posted so the bounds are read after the current call returns, once the new cells can
			// have been laid out.
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					
					int rX = target.getRight();
					int rY = target.getBottom();
					DebugLog.logDebugFormatted(tag, "move to target x:y %d:%d", rX, rY);

					ScrollView vScroll = (ScrollView) findViewById(R.id.vertical_scroll_view);
					HorizontalScrollView horizontalScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);
					int left = target.getLeft();
					int right = target.getRight();
					int top = target.getTop();
					int bottom = target.getBottom();
					int screenWidth = vScroll.getWidth();
					int screenHeight = vScroll.getHeight();
					
					// Puts the cell's centre mid-screen: top 400, bottom 500 and height 600 give
					// (900 - 600) / 2 = 150.
					vScroll.smoothScrollTo(0, (top + bottom - screenHeight) / 2);
					// The width of the vertical scroll view serves as the visible width for
					// horizontal centring.
					horizontalScrollView.smoothScrollTo((left + right - screenWidth) / 2, 0);
				}
			});
		}

	}
	
	private void selectCustomer(final Customer target) {
		
		boolean found = false;
		for (int i = 0; i < mapView.getChildCount(); i++) {
			View v = mapView.getChildAt(i);
			if (v instanceof ReferralCellView) {

				ReferralCellView cell = (ReferralCellView) v;
				// Cells are matched by customer id, not by object identity, and the first match
				// wins.
				if(target != null && cell.getCustomer().getId().intValue() == target.getId().intValue()) {
					// The old highlight is reset before the new cell is selected, so this path
					// leaves one cell highlighted.
					clearSelection();
					
					cell.select();
					selectedNode = cell;
					scrollToNode(selectedNode);
					found = true;
					break;
				}
			}
		}
		
		// The negative button opens the customer's detail screen, passing the customer under the
		// same extra key this activity reads.
		if(!found) {
			// show not registered dialog.
			AlertDialogBuilder builder = new AlertDialogBuilder(ReferralMapActivity.this);
			builder.setTitle(getString(R.string.information));
			builder.setMessage(getString(R.string.msg_not_found_common, target.getName()));
			builder.setPositiveButton(R.string.ok, null);
			builder.setNegativeButton(R.string.customer_detail, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(ReferralMapActivity.this, CustomerInfoActivity.class);
					intent.putExtra("customerEntity", target);
					startActivity(intent);
				}
			});
			
			Dialog dialog = builder.create();
			// The dialog is shown only while the activity is not finishing, since showing a dialog
			// on a finishing activity can fail with a window error.
			if(dialog != null && !isFinishing()) {
				dialog.show();
			}
		}

	}
	
	public void clearSelection() {
		if(selectedNode != null) {
			selectedNode.resetStyle();
			selectedNode = null;
		}
	}

	/**
	 * Stores the reference only; unlike clearSelection, no style is applied or reset here.
	 */
	public void setSelectedNode(ReferralCellView selectedNode) {
		this.selectedNode = selectedNode;
	}

}
