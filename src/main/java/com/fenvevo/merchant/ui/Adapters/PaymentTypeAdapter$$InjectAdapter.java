package com.fenvevo.merchant.ui.Adapters;

import com.d.a.b.d_2;

import dagger.a.b_2;
import dagger.a.h;

import java.util.Set;

public final class PaymentTypeAdapter$$InjectAdapter
extends b_2<PaymentTypeAdapter> {
    private b_2<d_2> mImageLoader;

    public PaymentTypeAdapter$$InjectAdapter() {
        // As with the other adapter, only the "members/" key is given and get() is not overridden.
        super(null, "members/com.fenvevo.merchant.ui.Adapters.PaymentTypeAdapter", false, PaymentTypeAdapter.class);
    }

    @Override
    public final void attach(h linker) {
        this.mImageLoader = (b_2<d_2>) linker.a("com.nostra13.universalimageloader.core.ImageLoader", PaymentTypeAdapter.class, this.getClass().getClassLoader());
    }

    @Override
    public final void getDependencies(Set<b_2<?>> getBindings, Set<b_2<?>> injectMembersBindings) {
        injectMembersBindings.add(this.mImageLoader);
    }

    @Override
    public final void injectMembers(PaymentTypeAdapter paymentTypeAdapter) {
        // Sets the field from the binding looked up in attach, so attach must run first.
        paymentTypeAdapter.mImageLoader = this.mImageLoader.get();
    }
}
