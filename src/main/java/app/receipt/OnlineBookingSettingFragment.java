/*
 * Sets up the salon's online booking account: an account name, salon contact fields and a switch
 * for reflecting booking status. Create checks the name is free, fetches a Firebase instance token
 * and registers or changes the account through SetupWebBookingTask. Connect asks the server to
 * send a PIN to this device, checks the entered PIN, then links the device through TokenCallback
 * and SaveTokenTask. Other buttons upload data, delete the link, sync block slots or open the
 * booking page. Network calls run in AsyncTasks; most begin after showProgress and end with
 * refreshState, which also re-enables controls from the stored account name.
 */
package app.receipt;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import base.BaseFragment;
import app.support.DebugLog;
import app.support.SubscriptionHelper;
import dialog.AlertDialogBuilder;

import au.com.alrirex.BaseApplication;
import au.com.alrirex.activity.BaseActivity;
import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.DeviceId;
import au.com.alrirex.util.OnlineBookingUtil;
import au.com.alrirex.util.StringUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.lang.ref.WeakReference;

import net.tapnail.R;

/**
 * setting for online booking
 * 
 *
 */
public class OnlineBookingSettingFragment extends BaseFragment {

    /**
     * Package-private so SaveTokenTask can refill them after connecting.
     */
    EditText salonNameField;
    EditText telField;
    EditText emailField;
    private EditText userNameField;
	private SwitchCompat reflectSwitch;

	private Button reviewButton, uploadButton, deleteButton;
    private Button reflectNowButton;

	/**
	 * Passes when subscribed or when all features are switched on; otherwise the activity shows
	 * the license prompt and the calling button stops.
	 */
	private boolean checkLicense(){
		if(SubscriptionHelper.isSubscribed() || BaseApplication.allFeaturesEnabled){
			return true;
		} else {
			((BaseActivity)getActivity()).showLicenseRequired(getString(R.string.msg_license_needed));
			return false;
		}
	}
	
	/**
	 * Returns false when Play Services is unavailable: a problem the user can fix shows Google's
	 * resolution dialog, anything else a plain alert. Create and Connect are disabled on false
	 * because both need a Firebase token.
	 */
	private boolean checkPlayServices(){
		final GoogleApiAvailability instance = GoogleApiAvailability.getInstance();
		final int resultCode = instance.isGooglePlayServicesAvailable(getActivity());
		if(resultCode != ConnectionResult.SUCCESS){
			if(instance.isUserResolvableError(resultCode)){
				instance.getErrorDialog(getActivity(), resultCode, 9000).show();
			} else {
				showAlert("No Google Play Service is found on this device.");
				DebugLog.logInfo("OnlineBookingSettingFragment", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	/**
	 * The token arrives asynchronously; the listener is scoped to the activity, so it is dropped
	 * if the activity stops before the token comes.
	 */
	private void registerBookingUrl(String userName, String pin){
		FirebaseInstanceId.getInstance().getInstanceId()
				.addOnSuccessListener(getActivity(), new TokenCallback(this, userName, pin));
	}
	
	/**
	 * Copies the three salon fields into AppPreferences; runs after every passing validate and
	 * before each upload.
	 */
	private void saveSettings() {
        AppPreferences.setOnlineBookingSalonName(salonNameField.getText().toString());
        AppPreferences.setOnlineBookingSalonEmail(emailField.getText().toString());
        AppPreferences.setOnlineBookingSalonTel(telField.getText().toString());
    }

    /**
     * Checks in order: not blank, at most 20 characters (a 21-character name fails), then URL
     * validity; only the first failure is reported, and salon fields are saved only when all pass.
     */
    private boolean validate(){
		if(StringUtil.isBlankInput(userNameField)){
			showAlert(getString(R.string.msg_mandate_common, getString(R.string.access_url)));
			return false;
		} else if(userNameField.getText().length() > 20){
			showAlert(getString(R.string.msg_max_x_characters, 20));
			return false;
		} else if(!StringUtil.isValidUrl(userNameField.getText().toString())){
			showError(R.string.msg_not_valid_url);
			return false;
		}

        saveSettings();
		return true;
	}
	
	private void updateControls(){
		// The five account controls need a stored account name; Create and Connect are not touched
		// here and follow Play Services instead.
		boolean ready = !StringUtil.isEmpty(AppPreferences.getOnlineBookingAccountName());
		reviewButton.setEnabled(ready);
		uploadButton.setEnabled(ready);
		deleteButton.setEnabled(ready);
		reflectSwitch.setEnabled(ready);
		reflectNowButton.setEnabled(ready);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.online_booking_setting, container, false);
		
		Button registerBtn = rootView.findViewById(R.id.button_create);
		Button connectBtn = rootView.findViewById(R.id.button_connect);
		uploadButton = rootView.findViewById(R.id.data_upload);
		deleteButton = rootView.findViewById(R.id.delete);
		reviewButton = rootView.findViewById(R.id.review);

        salonNameField = rootView.findViewById(R.id.salon_name);
        telField = rootView.findViewById(R.id.tel);
        emailField = rootView.findViewById(R.id.email);
        salonNameField.setText(AppPreferences.getOnlineBookingSalonName());
        telField.setText(AppPreferences.getOnlineBookingSalonTel());
        emailField.setText(AppPreferences.getOnlineBookingSalonEmail());

		userNameField = rootView.findViewById(R.id.user_name);
		userNameField.setText(AppPreferences.getOnlineBookingAccountName());
		
		reflectSwitch = rootView.findViewById(R.id.switch_reflect_booking_status);
		reflectSwitch.setChecked(AppPreferences.isOnlineBookingReflectBookingStatus());
		// Stores the choice first, then schedules or cancels the background reflect through the
		// application; when detached only the preference changes.
		reflectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreferences.setOnlineBookingReflectBookingStatus(isChecked);
				if(getActivity() != null){
					if(isChecked){
						((BaseApplication)getActivity().getApplication()).scheduleOnlineBookingReflect();
					} else {
						((BaseApplication)getActivity().getApplication()).cancelOnlineBookingReflect();
					}
				}
			}
		});

        reflectNowButton = rootView.findViewById(R.id.reflect_now);
        reflectNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the name currently in the field, lowercased as Create and Connect send it.
                new ReflectBookingTask(userNameField.getText().toString().toLowerCase()).execute();
            }
        });
		
		// Create: license, validation, then, if an account name is already stored, the user must
		// confirm the change; cancelling puts the stored name back in the field.
		registerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!checkLicense()) return;				
				
				if(!validate()){					
					return;
				}
				
				// add check if same name exists in client
				if(!StringUtil.isEmpty(AppPreferences.getOnlineBookingAccountName())){
					AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
					builder.setMessage(getString(R.string.msg_change_online_booking_url,
							AppPreferences.getOnlineBookingAccountName(), userNameField.getText().toString()));					
					builder.setTitle(getString(R.string.confirmation));
					builder.setCancelable(true);
					builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							userNameField.setText(AppPreferences.getOnlineBookingAccountName());
						}
					});
					builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// true marks a change of an existing account, so SetupWebBookingTask
							// tries changeAccount before registerToken.
							new UsernameCheckTask(userNameField.getText().toString().toLowerCase(), true, OnlineBookingSettingFragment.this).execute();
							OnlineBookingSettingFragment.this.showProgress();
						}
					});
					
					builder.create().show();					
				} else {
					// No stored account, so this runs as a fresh registration.
					new UsernameCheckTask(userNameField.getText().toString().toLowerCase(), false, OnlineBookingSettingFragment.this).execute();
					OnlineBookingSettingFragment.this.showProgress();
				}
				
			}
		});
		
		// Connect links this device to an account that already exists, starting with a request for
		// a PIN.
		connectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!checkLicense()) return;				
				
				if(!validate()){					
					return;
				}				
				
				new GeneratePinTask(userNameField.getText().toString().toLowerCase()).execute();
				OnlineBookingSettingFragment.this.showProgress();
			}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation shows the booking page address built from the stored name, and
				// the task is given that stored name, not the field text.
				AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
				builder.setMessage(getString(R.string.msg_confirmation_delete, "http://booking-site.example/booking/" + AppPreferences.getOnlineBookingAccountName()));					
				builder.setTitle(getString(R.string.confirmation));
				builder.setCancelable(true);
				builder.setNegativeButton(R.string.cancel, null);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new DeleteBookingTask(AppPreferences.getOnlineBookingAccountName()).execute();
						OnlineBookingSettingFragment.this.showProgress();
					}
				});
				
				builder.create().show();			
				
			}
		});		
		
		uploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!checkLicense()) return;	

                // Saved without validation; the upload sends the stored account name rather than
                // the field text.
                saveSettings();
				
				new UploadDataTask(AppPreferences.getOnlineBookingAccountName()).execute();
				OnlineBookingSettingFragment.this.showProgress();			
			}
		});		
		
		reviewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the page for the stored account name in whatever app handles ACTION_VIEW.
				Uri url = Uri.parse("http://booking-site.example/booking/" + AppPreferences.getOnlineBookingAccountName());
				Intent intent = new Intent(Intent.ACTION_VIEW, url);
				startActivity(intent);
			}
		});

		// Checked once per view creation; the result is not rechecked on resume.
		boolean playServicesAvailable = checkPlayServices();
		registerBtn.setEnabled(playServicesAvailable);
		connectBtn.setEnabled(playServicesAvailable);
		
		return rootView;
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		updateControls();
	}	
	
	@Override
	protected void refreshState() {
		super.refreshState();
		// The tasks call refreshState when they finish, so the controls follow any change to the
		// stored account name.
		updateControls();
	}



	
	/**
	 * Connect step one, asking the server about the name for this device id. Result 1 opens a PIN
	 * dialog, 3 links straight away with "existing" in place of a PIN, 4 reports the name as not
	 * registered, and any other value shows a generic error.
	 */
	private class GeneratePinTask extends AsyncTask<Void, Void, Integer> {
		String url;
        int pinRequiredCode = 1;
        int existingCode = 3;
        int notRegisteredCode = 4;		
		
		GeneratePinTask(String url){
			this.url = url;
		}
		@Override
		protected Integer doInBackground(Void... params) {			
			return OnlineBookingUtil.sendPinToDevice(url, DeviceId.get(getActivity()));
		}
		
		@Override
		protected void onPostExecute(Integer resultCode) {
			DebugLog.logDebugFormatted("GeneratePinAndSendToDeviceTask", "resultCode : %d", resultCode);
			refreshState();
			// ask for the pin sent to the device
			if(resultCode == pinRequiredCode){
				AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
				builder.setTitle(getString(R.string.pin));
				final EditText pinInput = new EditText(getActivity());
				// Numeric keyboard for the PIN.
				pinInput.setInputType(InputType.TYPE_CLASS_NUMBER);				
                builder.setView(pinInput);

				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// The entered PIN and the same lowercased name go to PasswordCheckTask.
						new PasswordCheckTask(pinInput.getText().toString(), url).execute();
						OnlineBookingSettingFragment.this.showProgress();
					}
				});

				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

				builder.show();

			} else if(resultCode == existingCode){
				// Skips the PIN dialog, passing "existing" where the PIN would go.
				registerBookingUrl(url, "existing");
			} else if(resultCode == notRegisteredCode){
				// The address is built from the raw field text, while the name sent to the server
				// was lowercased.
				showAlert(getString(R.string.msg_url_not_registered, "http://booking-site.example/booking/" + userNameField.getText().toString()));
			} else {
				showAlert("error");
			}
		}		
	}
	
	/**
	 * Connect step two: on a correct PIN it is passed on to token registration, whose
	 * SaveTokenTask refreshes the controls; on a wrong PIN the alert shows and controls refresh
	 * here.
	 */
	private class PasswordCheckTask extends AsyncTask<Void, Void, Boolean> {
		String pin;
		String url;		
		
		PasswordCheckTask(String password, String url){
			this.url = url;
			this.pin = password;
		}
		@Override
		protected Boolean doInBackground(Void... params) {			
			return OnlineBookingUtil.checkPin(pin, url);
		}
		
		@Override
		protected void onPostExecute(Boolean res) {
			if(res){
				registerBookingUrl(url, pin);
			} else {
				showAlert(getString(R.string.msg_password_wrong));
                refreshState();
			}
		}		
	}
	
	/**
	 * Static with a weak reference, so the task does not keep the fragment alive; if the fragment
	 * or its activity is gone by the result, nothing happens.
	 */
	private static class UsernameCheckTask extends AsyncTask<Void, Void, Boolean>{
		
		String username;
		boolean isChangingUrl;
		WeakReference<OnlineBookingSettingFragment> activityRef;
		
		UsernameCheckTask(String username, boolean isChangingUrl, OnlineBookingSettingFragment activity){
			this.username = username;
			this.isChangingUrl = isChangingUrl;
			activityRef = new WeakReference<OnlineBookingSettingFragment>(activity);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			return OnlineBookingUtil.checkUserNameAvailable(username);
		}
		
		@Override
		protected void onPostExecute(final Boolean result) {
			final OnlineBookingSettingFragment activity = activityRef.get();
			if(activity == null || activity.getActivity() == null) return;
			
			BaseActivity baseActivity = (BaseActivity)activity.getActivity();
			if(result){ // able to use the username
                DebugLog.logDebugFormatted("OnlineBookingSettingFragment", "username %s is available", username);
				// The token listener is scoped to the activity, and SetupWebBookingTask starts
				// only once a token arrives.
				FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(baseActivity,
						new OnSuccessListener<InstanceIdResult>() {
							@Override
							public void onSuccess(InstanceIdResult instanceIdResult) {
								DebugLog.logDebugFormatted("OnlineBookingSettingFragment", "success to get token");
								new SetupWebBookingTask(username, isChangingUrl, instanceIdResult.getToken(), activity).execute();
							}
						});
			} else { // not able to use
				activity.showAlert(String.format(activity.getString(R.string.msg_selected_path_taken), username));
				// Refreshing here ends the flow, since no further task runs for a taken name.
				activity.refreshState();
			}
		}
	}
	
	/**
	 * Create's final step. Device id and default name are read in the constructor on the UI
	 * thread; deviceId stays null if the fragment had no activity at that moment.
	 */
	private static class  SetupWebBookingTask extends AsyncTask<Void, Void, Boolean> {
		
		String username;
		String token;
		String deviceId;
		boolean isChangingUrl;
		WeakReference<OnlineBookingSettingFragment> activityRef;
		String defaultName;
		
		SetupWebBookingTask(String username, boolean isChangingUrl, String token, OnlineBookingSettingFragment activity){
			this.username = username;
			this.token = token;
			this.isChangingUrl = isChangingUrl;
			activityRef = new WeakReference<OnlineBookingSettingFragment>(activity);
			if(activity.getActivity() != null){
				deviceId = DeviceId.get(activity.getActivity());
			}
			defaultName = activity.getString(R.string.non_named);
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			boolean success = false;
			// Example: a change whose changeAccount returns false falls back to registerToken, a
			// successful change skips it, and a new account goes straight to registerToken.
			if(isChangingUrl){
				success = OnlineBookingUtil.changeAccount(token, username, deviceId);
			}
			if(!isChangingUrl || !success){
				success = OnlineBookingUtil.registerToken(token, username, deviceId);				
			}

			// if success upload existing data
			if(success){
				OnlineBookingUtil.refreshOnlineMaster(username, defaultName);
			}

			return success;
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			OnlineBookingSettingFragment activity = activityRef.get();
			if(activity == null) return;
			
			if(success){
				// Storing the lowercased name sent to the server enables the account controls at
				// the refreshState below.
				AppPreferences.setOnlineBookingAccountName(username);
				activity.showMessage(R.string.msg_online_booking_web_setup_complete);
			} else {
				activity.showError(R.string.error);
			}
			
			activity.refreshState();					
		}


	}
	
	/**
	 * Calls connectDevice with the stored name and this device id; on true the stored name is
	 * cleared and the field emptied, which disables the account controls.
	 */
	private class DeleteBookingTask extends AsyncTask<Void, Void, Boolean> {
		String url;
		DeleteBookingTask(String url){
			this.url = url;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			return OnlineBookingUtil.connectDevice(url, DeviceId.get(getActivity()));
		}
		
		@Override
		protected void onPostExecute(Boolean res) {
			if(res){
				Toast.makeText(getActivity(), R.string.msg_deleted, Toast.LENGTH_SHORT).show();
				AppPreferences.setOnlineBookingAccountName(null);
				userNameField.setText("");
			} else {
				showAlert(getString(R.string.error));
			}
			refreshState();
		}		
	}
	
	private class UploadDataTask extends AsyncTask<Void, Void, Boolean> {
		String url;
		UploadDataTask(String url){
			this.url = url;
		}
		@Override
		protected Boolean doInBackground(Void... params) {
            // The default name string is read through getActivity on the background thread.
            return OnlineBookingUtil.refreshOnlineMaster(url, getActivity().getString(R.string.non_named));
		}
		
		@Override
		protected void onPostExecute(Boolean res) {
			refreshState();
			if(res){
				Toast.makeText(getActivity(), R.string.msg_data_uploaded, Toast.LENGTH_SHORT).show();
			} else {
				showError(R.string.error);
			}
		}		
	}
	
	/**
	 * Unlike the other tasks, this one calls showProgress itself in onPreExecute.
	 */
	private class  ReflectBookingTask extends AsyncTask<Void, Void, Boolean> {

        String url;

        ReflectBookingTask(String url){
            this.url = url;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
           // Runs the block slot sync for the given name off the UI thread.
           return OnlineBookingUtil.syncBlockSlots(url);
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            refreshState();

            if(success){
                Toast.makeText(getActivity(), R.string.completed, Toast.LENGTH_SHORT).show();
            } else {
                showError(R.string.error);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress();
        }
    }
}
