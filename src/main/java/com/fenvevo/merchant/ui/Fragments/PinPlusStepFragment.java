package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.R;
import com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity;

/**
 * One step of the PIN+ setup screen: a message, a progress indicator while the step runs, and up
 * to two buttons that move the setup on.
 */
public abstract class PinPlusStepFragment extends Fragment {

    /** The step's message. */
    protected abstract CharSequence getMessage();

    protected boolean isRunning() {
        return false;
    }

    /** Text of the first button, 0 for none. */
    protected int getActionText() {
        return 0;
    }

    protected void onAction(PinPlusSetupActivity setup) {
    }

    /** Text of the second button, 0 for none. */
    protected int getSecondActionText() {
        return 0;
    }

    protected void onSecondAction(PinPlusSetupActivity setup) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pinplus_step, container, false);
        ((TextView) view.findViewById(R.id.pp_step_message)).setText(getMessage());
        view.findViewById(R.id.pp_step_progress).setVisibility(isRunning() ? View.VISIBLE : View.GONE);
        bind((Button) view.findViewById(R.id.pp_step_action), getActionText(), false);
        bind((Button) view.findViewById(R.id.pp_step_second_action), getSecondActionText(), true);
        return view;
    }

    private void bind(Button button, int text, final boolean second) {
        if (text == 0) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PinPlusSetupActivity setup = (PinPlusSetupActivity) requireActivity();
                if (second) {
                    onSecondAction(setup);
                } else {
                    onAction(setup);
                }
            }
        });
    }
}
