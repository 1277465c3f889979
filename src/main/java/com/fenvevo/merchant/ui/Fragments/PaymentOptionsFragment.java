/*
 * Shows the server screen's buttons as a list of ways to pay and, when one is tapped, posts that
 * button's directive on the app bus as a ShowCheckoutScreenEvent so the checkout moves on. The
 * Screen travels in the fragment arguments: newInstance stores it, onCreate reads it back, and
 * onCreateView and getTitle use it. A fragment built without newInstance has no arguments, and
 * onCreate fails on getArguments().
 */
package com.fenvevo.merchant.ui.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.events.ShowCheckoutScreenEvent;
import com.fenvevo.merchant.serverdriven.model.ButtonData;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.ui.Adapters.PaymentTypeAdapter;

import java.util.Map;

/**
 * A server screen listing ways to pay (its buttons); choosing one runs the button's directive.
 */
public class PaymentOptionsFragment extends CheckoutFragment {

    private static final String ARG_SCREEN = "screen";

    /**
     * Set in onCreate, so it is in place before onCreateView and getTitle run.
     */
    private Screen mScreenData;

    public static PaymentOptionsFragment newInstance(Screen screen) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SCREEN, screen);
        PaymentOptionsFragment fragment = new PaymentOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments rather than kept from newInstance, because the arguments are
        // saved with the fragment and come back when the system recreates it.
        mScreenData = (Screen) getArguments().getSerializable(ARG_SCREEN);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(getActivity());
        Map<String, Object> images = mScreenData.getSuppInfo(Screen.IMAGES, Map.class);
        final PaymentTypeAdapter adapter = new PaymentTypeAdapter(getActivity(), mScreenData.getButtons(), images);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A button without a directive does nothing when tapped.
                ButtonData button = (ButtonData) adapter.getItem(position);
                if (button.getDirective() != null) {
                    CoreState.getBus().post(new ShowCheckoutScreenEvent(button.getDirective()));
                }
            }
        });
        return list;
    }

    @Override
    public String getTitle() {
        return mScreenData.getTitle();
    }
}
