package com.fenvevo.merchant.ui.Adapters;

import com.d.a.b.d_2;

import dagger.a.b_2;
import dagger.a.h;

import java.util.Set;

public final class PaymentSettingAdapter$$InjectAdapter
extends b_2<PaymentSettingAdapter> {
    private b_2<d_2> mImageLoader;

    public PaymentSettingAdapter$$InjectAdapter() {
        // Unlike the activity adapter, the first argument is null and only the "members/" key is
        // given, and get() is not overridden.
        super(null, "members/com.fenvevo.merchant.ui.Adapters.PaymentSettingAdapter", false, PaymentSettingAdapter.class);
    }

    @Override
    public final void attach(h linker) {
        this.mImageLoader = (b_2<d_2>) linker.a("com.nostra13.universalimageloader.core.ImageLoader", PaymentSettingAdapter.class, this.getClass().getClassLoader());
    }

    @Override
    public final void getDependencies(Set<b_2<?>> getBindings, Set<b_2<?>> injectMembersBindings) {
        injectMembersBindings.add(this.mImageLoader);
    }

    @Override
    public final void injectMembers(PaymentSettingAdapter paymentSettingAdapter) {
        // Sets the field from the binding looked up in attach, so attach must run first.
        paymentSettingAdapter.mImageLoader = this.mImageLoader.get();
    }
}
