/*
 * Shows a confirmation when an auth method button becomes checked and leaves the result to
 * AuthMethodCallback. A restore flagged through skipAuthPrompt passes without a prompt.
 */
package au.com.alrirex.activity.admin;

import com.google.android.material.button.MaterialButtonToggleGroup;

import ui.ConfirmHelper;

class ToggleGroupListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {

    final MaterialButtonToggleGroup buttonGroup;
    final SecurityActivity activity;

    ToggleGroupListener(SecurityActivity activity, MaterialButtonToggleGroup buttonGroup) {
        this.activity = activity;
        this.buttonGroup = buttonGroup;
    }

    @Override
    public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // Unchecked events, such as the previous button releasing, return before the flag test.
        // skipAuthPrompt is therefore kept for the checked event that follows.
        if (!isChecked) return;
        // if this is from restore due to  cancelled from confirmation dialog, do not show confirmation dialog
        if (activity.skipAuthPrompt) {
            // Clears the flag so the next user choice is confirmed again.
            activity.skipAuthPrompt = false;
            return;
        }
        ConfirmHelper.confirm(new AuthMethodCallback(this), activity);
    }
}
