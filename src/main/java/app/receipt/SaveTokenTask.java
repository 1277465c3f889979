/*
 * Final step of Connect: with a Firebase token, links this device to the account using the PIN
 * carried by TokenCallback, then on success downloads the salon info and stores the account name.
 * Whatever the outcome, the fragment's three salon fields are refilled from AppPreferences and its
 * controls refreshed.
 */
package app.receipt;

import android.os.AsyncTask;

import au.com.alrirex.util.AppPreferences;
import au.com.alrirex.util.DeviceId;
import au.com.alrirex.util.OnlineBookingUtil;

import net.tapnail.R;

class SaveTokenTask extends AsyncTask<Void, Void, Boolean> {
    final TokenCallback callback;
    final String token;

    SaveTokenTask(TokenCallback callback, String token){
        this.callback = callback;
        this.token = token;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Reads the fragment's activity from the background thread to get the device id; the salon
        // info download runs only after a successful link.
        boolean success = OnlineBookingUtil.connectDeviceWithPin(token, callback.username, DeviceId.get(callback.fragment.getActivity()), callback.pin);
        if(success){
            OnlineBookingUtil.downloadOnlineSalonInfo(callback.username);
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if(success){
            AppPreferences.setOnlineBookingAccountName(callback.username);
            callback.fragment.showMessage(R.string.msg_online_booking_web_setup_complete);
        } else {
            callback.fragment.showError(R.string.error);
        }
        // Refilled on failure too, so the fields show whatever AppPreferences holds at this point.
        callback.fragment.salonNameField.setText(AppPreferences.getOnlineBookingSalonName());
        callback.fragment.telField.setText(AppPreferences.getOnlineBookingSalonTel());
        callback.fragment.emailField.setText(AppPreferences.getOnlineBookingSalonEmail());
        callback.fragment.refreshState();
    }
}
