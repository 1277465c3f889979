/*
 * Subclasses implement onSafeCreate instead of onCreate, and onCreate calls it only after the
 * session check passes. The fragment helpers replace whatever is in a single container, tagged by
 * class name by default, so getFragment(Class) finds fragments added by showFragment(fragment,
 * addToBackStack) or fadeInFragment.
 */
package com.fenvevo.merchant.ui.Activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.Models.UserModel;
import com.fenvevo.merchant.R;

/**
 * Base of the module's screens. A screen that needs a session (the default) and starts without
 * one sends the merchant to login instead of building itself; otherwise onSafeCreate builds it.
 * Fragments are shown in the layout's fragment_container, else in the content view.
 */
public abstract class SumUpBaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the check fails, onSafeCreate never runs, so subclass fields stay unset. The
        // activity finishes right after login is started.
        if (requiresAccessToken() && !CoreState.Instance().get(UserModel.class).isLoggedIn()) {
            LoginActivity.startForExpiredAccessToken(true);
            finish();
            return;
        }
        onSafeCreate(savedInstanceState);
    }

    protected abstract void onSafeCreate(Bundle savedInstanceState);

    /**
     * Screens that work without a login override this to return false.
     */
    protected boolean requiresAccessToken() {
        return true;
    }

    public Fragment getFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    public Fragment getFragment(Class<? extends Fragment> fragmentClass) {
        // Matches only fragments whose tag is the class name, which is the default used by
        // showFragment and fadeInFragment.
        return getFragment(fragmentClass.getName());
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getContainerId());
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        showFragment(fragment, fragment.getClass().getName(), addToBackStack);
    }

    public void showFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        // Once state is saved, a commit would throw IllegalStateException, so the call returns
        // without showing anything.
        if (fm.isStateSaved()) {
            return;
        }
        // replace removes the fragment currently in the container. With addToBackStack, back
        // brings it back, and the tag also serves as the back-stack entry's name.
        FragmentTransaction transaction = fm.beginTransaction().replace(getContainerId(), fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /** Shows the fragment with a fade, without a back-stack entry. */
    public void fadeInFragment(Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.isStateSaved()) {
            return;
        }
        fm.beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(getContainerId(), fragment, fragment.getClass().getName())
                .commit();
    }

    /**
     * Looked up on every call, so fragment_container must be in the view tree before any fragment
     * call. Without it, the activity's android.R.id.content root is used.
     */
    private int getContainerId() {
        View container = findViewById(R.id.fragment_container);
        return container != null ? R.id.fragment_container : android.R.id.content;
    }
}
