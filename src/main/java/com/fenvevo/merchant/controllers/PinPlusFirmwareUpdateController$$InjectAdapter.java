/*
 * Dagger binding that builds PinPlusFirmwareUpdateController objects for the object graph.
 * attach() looks up the two dependency bindings by key through the linker, and it must run before
 * get() or injectMembers() because both read those bindings. get() passes the ReaderLibManager to
 * the constructor and then fills the reader quality handler field through injectMembers().
 */
package com.fenvevo.merchant.controllers;

import com.fenvevo.merchant.cardreader.ReaderLibManager;
import com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PinPlusFirmwareUpdateController$$InjectAdapter extends Binding<PinPlusFirmwareUpdateController>
    {

    private Binding<ReaderLibManager> readerLibManagerBinding;

    private Binding<ReaderQualityIndicatorEventHandler> readerQualityIndicatorEventHandlerBinding;



    /**
     * The false flag marks the binding as not a singleton, so each get() builds a new controller.
     */
    public PinPlusFirmwareUpdateController$$InjectAdapter() {
        super("com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController", "members/com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController", false, PinPlusFirmwareUpdateController.class);
    }


    @Override
    @SuppressWarnings("unchecked")
    public final void attach(Linker linker) {

        readerLibManagerBinding = (Binding<ReaderLibManager>) linker.requestBinding("com.fenvevo.merchant.cardreader.ReaderLibManager", PinPlusFirmwareUpdateController.class, getClass().getClassLoader());

        readerQualityIndicatorEventHandlerBinding = (Binding<ReaderQualityIndicatorEventHandler>) linker.requestBinding("com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler", PinPlusFirmwareUpdateController.class, getClass().getClassLoader());

    }

    @Override
    public final void getDependencies(Set<Binding<?>> injectBindings, Set<Binding<?>> dependencies) {

        // The constructor dependency goes into the first set and the field dependency into the
        // second.
        injectBindings.add(readerLibManagerBinding);

        dependencies.add(readerQualityIndicatorEventHandlerBinding);

    }

    @Override
    public final PinPlusFirmwareUpdateController get() {
        PinPlusFirmwareUpdateController pinPlusFirmwareUpdateController = new PinPlusFirmwareUpdateController(readerLibManagerBinding.get());
        injectMembers(pinPlusFirmwareUpdateController);
        return pinPlusFirmwareUpdateController;
    }



    @Override
    public final void injectMembers(PinPlusFirmwareUpdateController object) {

        // Assigns the package-visible field directly, and it is the only member this adapter
        // injects.
        object.mReaderQualityIndicatorEventHandler = readerQualityIndicatorEventHandlerBinding.get();

    }

}
