/*
 * Dagger members-injection binding for PaymentTypeAdapter. attach resolves the ImageLoader
 * binding, getDependencies lists it, and injectMembers assigns its value to the adapter's
 * mImageLoader field.
 */
package com.fenvevo.merchant.ui.Adapters;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PaymentTypeAdapter$$InjectAdapter
extends Binding<PaymentTypeAdapter> {
    private Binding<ImageLoader> mImageLoader;

    public PaymentTypeAdapter$$InjectAdapter() {
        // With no provide key, this binding only fills fields of an adapter built by its own
        // constructor.
        super(null, "members/com.fenvevo.merchant.ui.Adapters.PaymentTypeAdapter", false, PaymentTypeAdapter.class);
    }

    @Override
    public final void attach(Linker linker) {
        this.mImageLoader = (Binding<ImageLoader>) linker.requestBinding("com.nostra13.universalimageloader.core.ImageLoader", PaymentTypeAdapter.class, this.getClass().getClassLoader());
    }

    @Override
    public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.mImageLoader);
    }

    @Override
    public final void injectMembers(PaymentTypeAdapter paymentTypeAdapter) {
        // Depends on attach having stored mImageLoader beforehand.
        paymentTypeAdapter.mImageLoader = this.mImageLoader.get();
    }
}
