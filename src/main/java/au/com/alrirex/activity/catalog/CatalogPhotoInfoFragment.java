/*
 * Shows and edits one HairStyle's memo and ten yes/no flags inside a CatalogPhotoDetailActivity.
 * onCreateView inflates the layout, binds the widgets and labels the three group headings and the
 * checkboxes from AppPreferences. onActivityCreated then resolves the HairStyle, copies it into
 * the widgets with fillViews and sets whether they can be edited. readViews writes the widget
 * state back into that HairStyle. The HairStyle is fetched from the host activity's catalogPhoto
 * field whenever this fragment's own reference is still null.
 */
package au.com.alrirex.activity.catalog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.db.entity.HairStyle;
import au.com.alrirex.util.AppPreferences;

import base.BaseFragment;

import app.support.DebugLog;

import net.tapnail.R;

public class CatalogPhotoInfoFragment extends BaseFragment {

	HairStyle catalogPhoto;

	EditText memoField;
	CheckBox ladiesCheckBox;
	CheckBox mensCheckBox;
	CheckBox shortCheckBox;
	CheckBox mediumCheckBox;
	CheckBox longCheckBox;
	CheckBox colorCheckBox;
	CheckBox permanentCheckBox;
	CheckBox straightCheckBox;
	CheckBox easyToSetCheckBox;
	CheckBox weddingCheckBox;

	/**
	 * Needs onCreateView to have bound the widgets. If no HairStyle is found here or on the
	 * activity, the widgets keep their inflated state.
	 */
	void fillViews() {
		if (catalogPhoto == null) {
			catalogPhoto = ((CatalogPhotoDetailActivity)getActivity()).catalogPhoto;
		}
		if (catalogPhoto != null) {
			memoField.setText(catalogPhoto.getMemo());
			mensCheckBox.setChecked(catalogPhoto.isMensFlg());
			ladiesCheckBox.setChecked(catalogPhoto.isLadiesFlg());
			shortCheckBox.setChecked(catalogPhoto.isShortFlg());
			mediumCheckBox.setChecked(catalogPhoto.isMediumFlg());
			longCheckBox.setChecked(catalogPhoto.isLongFlg());
			colorCheckBox.setChecked(catalogPhoto.isColorFlg());
			permanentCheckBox.setChecked(catalogPhoto.isPermanentFlg());
			straightCheckBox.setChecked(catalogPhoto.isStraightFlg());
			easyToSetCheckBox.setChecked(catalogPhoto.isEasyToStyleFlg());
			weddingCheckBox.setChecked(catalogPhoto.isWeddingFlg());
		}
	}

	/**
	 * Assumes a HairStyle is available from this fragment or the host activity, since unlike
	 * fillViews there is no null check before the setters run. Each checkbox maps to the flag of
	 * the same name; the easy-to-set box feeds the easy-to-style flag.
	 */
	void readViews() {
		if (catalogPhoto == null) {
			catalogPhoto = ((CatalogPhotoDetailActivity)getActivity()).catalogPhoto;
		}
		catalogPhoto.setMemo(memoField.getText().toString());
		catalogPhoto.setMensFlg(mensCheckBox.isChecked());
		catalogPhoto.setLadiesFlg(ladiesCheckBox.isChecked());
		catalogPhoto.setShortFlg(shortCheckBox.isChecked());
		catalogPhoto.setMediumFlg(mediumCheckBox.isChecked());
		catalogPhoto.setLongFlg(longCheckBox.isChecked());
		catalogPhoto.setColorFlg(colorCheckBox.isChecked());
		catalogPhoto.setPermanentFlg(permanentCheckBox.isChecked());
		catalogPhoto.setStraightFlg(straightCheckBox.isChecked());
		catalogPhoto.setEasyToStyleFlg(easyToSetCheckBox.isChecked());
		catalogPhoto.setWeddingFlg(weddingCheckBox.isChecked());
	}

	/**
	 * Passes the memo and all ten checkboxes to BaseActivity.setEditable, so the host must be a
	 * BaseActivity.
	 */
	void setFieldsEnabled(boolean isEditable) {
		((BaseActivity)getActivity()).setEditable(isEditable, memoField, mensCheckBox, ladiesCheckBox, shortCheckBox,
			mediumCheckBox, longCheckBox, colorCheckBox, permanentCheckBox, straightCheckBox, easyToSetCheckBox,
			weddingCheckBox);
	}

	// ///////////////////// callback
	// method//////////////////////////////////////////////////////////////

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be a CatalogPhotoDetailActivity; any other host throws
		// ClassCastException on attach.
		if (catalogPhoto == null) {
			catalogPhoto = ((CatalogPhotoDetailActivity)activity).catalogPhoto;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.logDebug("CatalogPhotoInfoFragment", "onCreateView");
		// The view is inflated without attaching; the container adds it when the fragment is
		// shown.
		rootView = inflater.inflate(R.layout.catalog_photo_detail_info_fragment, container, false);
		memoField = (EditText)rootView.findViewById(R.id.memo);

		((TextView)rootView.findViewById(R.id.tag_1)).setText(AppPreferences.getCatalogTag1());
		ladiesCheckBox = (CheckBox)rootView.findViewById(R.id.flg_ladies);
		ladiesCheckBox.setText(AppPreferences.getCatalogTag11());
		mensCheckBox = (CheckBox)rootView.findViewById(R.id.flg_mens);
		mensCheckBox.setText(AppPreferences.getCatalogTag12());

		((TextView)rootView.findViewById(R.id.tag_2)).setText(AppPreferences.getCatalogTag2());
		shortCheckBox = (CheckBox)rootView.findViewById(R.id.flg_short);
		shortCheckBox.setText(AppPreferences.getCatalogTag21());
		mediumCheckBox = (CheckBox)rootView.findViewById(R.id.flg_medium);
		mediumCheckBox.setText(AppPreferences.getCatalogTag22());
		longCheckBox = (CheckBox)rootView.findViewById(R.id.flg_long);
		longCheckBox.setText(AppPreferences.getCatalogTag23());
		((TextView)rootView.findViewById(R.id.tag_3)).setText(AppPreferences.getCatalogTag3());
		colorCheckBox = (CheckBox)rootView.findViewById(R.id.flg_color);
		colorCheckBox.setText(AppPreferences.getCatalogTag31());
		permanentCheckBox = (CheckBox)rootView.findViewById(R.id.flg_permanent);
		permanentCheckBox.setText(AppPreferences.getCatalogTag32());
		straightCheckBox = (CheckBox)rootView.findViewById(R.id.flg_straight);
		straightCheckBox.setText(AppPreferences.getCatalogTag33());
		easyToSetCheckBox = (CheckBox)rootView.findViewById(R.id.flg_easy_to_set);
		easyToSetCheckBox.setText(AppPreferences.getCatalogTag34());
		weddingCheckBox = (CheckBox)rootView.findViewById(R.id.flg_wedding);
		weddingCheckBox.setText(AppPreferences.getCatalogTag35());
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		DebugLog.logDebug("CatalogPhotoInfoFragment", "onActivityCreated");
		if (catalogPhoto == null) {
			catalogPhoto = ((CatalogPhotoDetailActivity)getActivity()).catalogPhoto;
		}
		// The "catalogPhotoObj" argument is read only when neither the fragment nor the activity
		// already supplies a HairStyle.
		if (catalogPhoto == null && getArguments() != null) {
			DebugLog.logDebug("CatalogPhotoInfoFragment", "get cp  from bundle");
			catalogPhoto = (HairStyle)getArguments().getSerializable("catalogPhotoObj");
		}
		fillViews();
		// Fields are editable only when no HairStyle was found. A form showing an existing photo
		// opens read-only, e.g. a non-null catalogPhoto leads to setFieldsEnabled(false).
		setFieldsEnabled(catalogPhoto == null);
		super.onActivityCreated(savedInstanceState);
	}

}
