/*
 * Settles the confirmation shown after a new auth method button is checked. Confirming saves the
 * checked button, and cancelling checks the stored one again.
 */
package au.com.alrirex.activity.admin;

import au.com.alrirex.util.AppPreferences;

import com.google.android.material.button.MaterialButtonToggleGroup;

import ui.ConfirmCallback;

class AuthMethodCallback implements ConfirmCallback {

    final ToggleGroupListener toggleListener;

    AuthMethodCallback(ToggleGroupListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    @Override
    public void onConfirmed() {
        MaterialButtonToggleGroup group = toggleListener.buttonGroup;
        // The stored method is the checked button's position among the group's children, so the
        // second button saves 1.
        AppPreferences.setSecurityAuthMethod(group.indexOfChild(group.findViewById(group.getCheckedButtonId())));
    }

    @Override
    public void onCancelled() {
        // revert to original setting
        toggleListener.activity.skipAuthPrompt = true;
        // check() runs the group listener again. The skipAuthPrompt flag set just above makes that
        // listener return without opening a second prompt.
        toggleListener.buttonGroup.check(toggleListener.buttonGroup.getChildAt(AppPreferences.getSecurityAuthMethod()).getId());
    }
}
