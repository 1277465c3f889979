// Stand-in for Firebase Authentication's FirebaseAuth (not served): the phone sign-in is a
// sign-in service, so no one is signed in here until a sign-in stand-in sets the user.
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Set by the sign-in stand-in (com.firebase.ui.auth.SignInStandInActivity). */
    public void setCurrentUser(FirebaseUser user) {
        currentUser = user;
    }
}
