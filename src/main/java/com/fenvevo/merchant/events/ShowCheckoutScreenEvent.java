package com.fenvevo.merchant.events;

import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * A button's directive to open another screen of the flow.
 */
public class ShowCheckoutScreenEvent {

    private final Directive mDirective;

    public ShowCheckoutScreenEvent(Directive directive) {
        mDirective = directive;
    }

    public Directive getDirective() {
        return mDirective;
    }
}
