/*
 * Carries the fragment, account name and PIN from registerBookingUrl to the Firebase token result,
 * then starts SaveTokenTask with the token, which reads these three fields back through this
 * callback.
 */
package app.receipt;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

class TokenCallback implements OnSuccessListener<InstanceIdResult> {

    final OnlineBookingSettingFragment fragment;
    final String username;
    final String pin;

    TokenCallback(OnlineBookingSettingFragment fragment, String username, String pin){
        this.fragment = fragment;
        this.username = username;
        this.pin = pin;
    }

    @Override
    public void onSuccess(InstanceIdResult instanceIdResult) {
        String token = instanceIdResult.getToken();

        new SaveTokenTask(this, token).execute();
    }
}
