package com.fenvevo.merchant.controllers;

import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler;

import dagger.a.b_2;
import dagger.a.h;

import java.util.Set;

public final class PinPlusFirmwareUpdateController$$InjectAdapter extends b_2<PinPlusFirmwareUpdateController>
    {

    private b_2<ReaderLibManager> readerLibManagerBinding;

    private b_2<ReaderQualityIndicatorEventHandler> readerQualityIndicatorEventHandlerBinding;



    public PinPlusFirmwareUpdateController$$InjectAdapter() {
        super("com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController", "members/com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController", false, PinPlusFirmwareUpdateController.class);
    }


    @Override
    @SuppressWarnings("unchecked")
    public final void attach(h linker) {

        readerLibManagerBinding = (b_2<ReaderLibManager>) linker.a("com.fenvevo.merchant.cardreader.ReaderLibManager", PinPlusFirmwareUpdateController.class, getClass().getClassLoader());

        readerQualityIndicatorEventHandlerBinding = (b_2<ReaderQualityIndicatorEventHandler>) linker.a("com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler", PinPlusFirmwareUpdateController.class, getClass().getClassLoader());

    }

    @Override
    public final void getDependencies(Set<b_2<?>> injectBindings, Set<b_2<?>> dependencies) {

        // ReaderLibManager is the constructor argument, while the handler is injected into a field
        // afterwards.
        injectBindings.add(readerLibManagerBinding);

        dependencies.add(readerQualityIndicatorEventHandlerBinding);

    }

    @Override
    public final PinPlusFirmwareUpdateController get() {
        // The constructor runs first. mReaderQualityIndicatorEventHandler is assigned only
        // afterwards by injectMembers, so it is not set by this adapter while the constructor
        // runs.
        PinPlusFirmwareUpdateController pinPlusFirmwareUpdateController = new PinPlusFirmwareUpdateController(readerLibManagerBinding.get());
        injectMembers(pinPlusFirmwareUpdateController);
        return pinPlusFirmwareUpdateController;
    }



    @Override
    public final void injectMembers(PinPlusFirmwareUpdateController object) {

        object.mReaderQualityIndicatorEventHandler = readerQualityIndicatorEventHandlerBinding.get();

    }

}
