package com.fenvevo.merchant.helpers;

import dagger.internal.Binding;

/**
 * Kept by hand like the other inject adapters: ReaderQualityIndicatorEventHandler has only its
 * default constructor, so the graph builds it through this binding, one instance for the graph.
 */
public final class ReaderQualityIndicatorEventHandler$$InjectAdapter extends Binding<ReaderQualityIndicatorEventHandler> {

  public ReaderQualityIndicatorEventHandler$$InjectAdapter() {
    super("com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler", "members/com.fenvevo.merchant.helpers.ReaderQualityIndicatorEventHandler",
        true, ReaderQualityIndicatorEventHandler.class);
  }

  @Override
  public ReaderQualityIndicatorEventHandler get() {
    return new ReaderQualityIndicatorEventHandler();
  }

  @Override
  public void injectMembers(ReaderQualityIndicatorEventHandler object) {
  }
}
