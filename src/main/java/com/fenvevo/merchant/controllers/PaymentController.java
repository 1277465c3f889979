package com.fenvevo.merchant.controllers;

import com.fenvevo.merchant.serverdriven.model.Directive;

/**
 * Which API the card payment in progress runs on (the triangle API or a gateway flavour).
 */
public class PaymentController {

    private Directive.Api mApi = Directive.Api.TRIANGLE;

    public Directive.Api getApi() {
        return mApi;
    }

    public void setApi(Directive.Api api) {
        mApi = api;
    }
}
