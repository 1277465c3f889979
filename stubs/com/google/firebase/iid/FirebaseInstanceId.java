// Stand-in for Firebase's FirebaseInstanceId (firebase-iid is not served): this install's push
// token, made once per process; the push stand-in (net.tapnail.host.push.PushServer) delivers
// only to messages addressed to it.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = "iid-" + UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return token;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getId() {
                return token.substring(4, 15);
            }

            @Override
            public String getToken() {
                return token;
            }
        });
    }
}
