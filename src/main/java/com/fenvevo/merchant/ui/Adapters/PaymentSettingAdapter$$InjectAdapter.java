/*
 * Dagger members-injection binding for PaymentSettingAdapter. attach resolves the ImageLoader
 * binding, getDependencies reports it, and injectMembers copies its current value into the
 * adapter's mImageLoader field.
 */
package com.fenvevo.merchant.ui.Adapters;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class PaymentSettingAdapter$$InjectAdapter
extends Binding<PaymentSettingAdapter> {
    private Binding<ImageLoader> mImageLoader;

    public PaymentSettingAdapter$$InjectAdapter() {
        // The null provide key means this binding cannot construct the adapter; it only injects
        // fields into an instance created elsewhere.
        super(null, "members/com.fenvevo.merchant.ui.Adapters.PaymentSettingAdapter", false, PaymentSettingAdapter.class);
    }

    @Override
    public final void attach(Linker linker) {
        this.mImageLoader = (Binding<ImageLoader>) linker.requestBinding("com.nostra13.universalimageloader.core.ImageLoader", PaymentSettingAdapter.class, this.getClass().getClassLoader());
    }

    @Override
    public final void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(this.mImageLoader);
    }

    @Override
    public final void injectMembers(PaymentSettingAdapter paymentSettingAdapter) {
        // attach must have run first, otherwise mImageLoader is still null here.
        paymentSettingAdapter.mImageLoader = this.mImageLoader.get();
    }
}
