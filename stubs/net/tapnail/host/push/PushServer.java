// Replacement for Firebase Cloud Messaging's servers (not here): a message sent to a push token
// is delivered to this device's messaging service when the token is this install's
// (FirebaseInstanceId), as FCM would; every message sent is kept.
package net.tapnail.host.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class PushServer {

    private Context device;
    private final List<Map<String, String>> sent = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** device: the app's context on this machine, the only device the push can reach. */
    public PushServer(Context device) {
        attach(device);
    }

    /** The app now running on this machine (a fresh start of the app is a fresh context). */
    public void attach(Context device) {
        this.device = device;
    }

    public List<Map<String, String>> getSent() {
        return new ArrayList<>(sent);
    }

    /** Returns false when the token belongs to no device here. */
    public boolean send(String token, Map<String, String> data) {
        sent.add(data);
        if (token == null || !token.equals(FirebaseInstanceId.getInstance().getToken())) {
            return false;
        }
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setPackage(device.getPackageName());
        List<ResolveInfo> services = device.getPackageManager().queryIntentServices(intent, 0);
        if (services.isEmpty()) {
            return false;
        }
        intent.setClassName(device.getPackageName(), services.get(0).serviceInfo.name);
        intent.putExtra(RemoteMessage.EXTRA_FROM, "push-server");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        device.startService(intent);
        return true;
    }
}
