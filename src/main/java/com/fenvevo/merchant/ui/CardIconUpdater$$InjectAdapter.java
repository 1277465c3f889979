/*
 * Dagger binding that sets CardIconUpdater's mImageLoader field on an existing instance. Its
 * provides key is null and it does not override get, so it can only inject members and cannot
 * construct the class. attach must run before injectMembers, since the loader binding stays null
 * until linking.
 */
package com.fenvevo.merchant.ui;

import com.nostra13.universalimageloader.core.ImageLoader;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * This Binding can be used to inject members into types that have no constructor
 * annotated with {@code @Inject}.
 *
 * @see Binding#injectMembers(Object)
 */
public final class CardIconUpdater$$InjectAdapter extends Binding<CardIconUpdater>
{
    private Binding<ImageLoader> mImageLoader;

    public CardIconUpdater$$InjectAdapter()
    {
        // The null first argument registers no provides key, only the members key.
        super(null, "members/com.fenvevo.merchant.ui.CardIconUpdater", false, com.fenvevo.merchant.ui.CardIconUpdater.class);
    }

    @Override
    public void attach(Linker linker)
    {
        mImageLoader = (Binding<ImageLoader>) linker.requestBinding("com.nostra13.universalimageloader.core.ImageLoader", com.fenvevo.merchant.ui.CardIconUpdater.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        injectMembersBindings.add(mImageLoader);
    }

    @Override
    public void injectMembers(CardIconUpdater object)
    {
        // CardIconUpdater declares no injected supertype, so only this one field is set.
        object.mImageLoader = mImageLoader.get();
    }

}
