/*
 * Describes MerchantAppModule to the Dagger 1 runtime: INJECTS holds the member-injection keys the
 * module declares, and getBindings adds its one provided type, SpeedNegotiationController, whose
 * adapter calls the module's provide method on get. The graph matches types by these strings, so
 * each must equal the class's fully qualified name.
 */
package com.fenvevo.merchant;

import dagger.internal.ModuleAdapter;

public final class MerchantAppModule$$ModuleAdapter extends ModuleAdapter<MerchantAppModule> {
  /**
   * Each entry is "members/" plus a class name; moving or renaming one of these classes needs its
   * string changed here too.
   */
  private static final String[] INJECTS = {
      "members/com.fenvevo.merchant.Models.UserModel",
      "members/com.fenvevo.merchant.AdyenLibManager",
      "members/com.fenvevo.merchant.helpers.AdyenCheckoutHelper",
      "members/com.fenvevo.merchant.cardreader.ReaderLibManager",
      "members/com.fenvevo.merchant.ui.Activities.LoginActivity",
      "members/com.fenvevo.merchant.ui.Activities.DashboardActivity",
      "members/com.fenvevo.merchant.ui.Activities.CheckoutAPIDrivenPageActivity",
      "members/com.fenvevo.merchant.ui.Activities.PaymentSettingsActivity",
      "members/com.fenvevo.merchant.ui.Activities.MiuraSetupActivity",
      "members/com.fenvevo.merchant.ui.Activities.PinPlusSetupActivity",
      "members/com.fenvevo.merchant.ui.Activities.MainActivity",
      "members/com.fenvevo.merchant.ui.Activities.ResendReceiptActivity",
      "members/com.fenvevo.merchant.api.LoadSumUpPaymentsActivity",
      "members/com.fenvevo.merchant.api.LoadSumUpPaymentSettingsActivity",
      "members/com.fenvevo.merchant.ui.Fragments.ReceiptFragment",
      "members/com.fenvevo.merchant.ui.Fragments.TxFailedFragment",
      "members/com.fenvevo.merchant.ui.Fragments.SignatureFragment",
      "members/com.fenvevo.merchant.ui.Fragments.AdyenCheckoutFragment",
      "members/com.fenvevo.merchant.ui.Fragments.ReadCardFragment",
      "members/com.fenvevo.merchant.ui.Adapters.PaymentTypeAdapter",
      "members/com.fenvevo.merchant.ui.Adapters.PaymentSettingAdapter",
      "members/com.fenvevo.merchant.ui.CardIconUpdater",
      "members/com.fenvevo.merchant.controllers.SpeedNegotiationController",
      "members/com.fenvevo.merchant.controllers.PinPlusFirmwareUpdateController",
      "members/com.fenvevo.merchant.presenter.MiuraSetupPresenter",
  };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public MerchantAppModule$$ModuleAdapter() {
    // The flags follow @Module(library = true, complete = false): overrides false, complete false,
    // library true, so bindings this module needs may come from other modules of the graph.
    super(MerchantAppModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override
  public void getBindings(dagger.internal.BindingsGroup bindings, MerchantAppModule module) {
    // Registered under the type's full name, the key the graph looks up when a
    // SpeedNegotiationController is requested.
    bindings.contributeProvidesBinding("com.fenvevo.merchant.controllers.SpeedNegotiationController", new ProvideSpeedNegotiationControllerProvidesAdapter(module));
  }

  public static final class ProvideSpeedNegotiationControllerProvidesAdapter extends dagger.internal.ProvidesBinding<com.fenvevo.merchant.controllers.SpeedNegotiationController>
      implements javax.inject.Provider<com.fenvevo.merchant.controllers.SpeedNegotiationController> {
    private final MerchantAppModule module;

    public ProvideSpeedNegotiationControllerProvidesAdapter(MerchantAppModule module) {
      // IS_SINGLETON matches the provider's @Singleton, so the graph keeps the first instance; the
      // last two strings name the module and its method.
      super("com.fenvevo.merchant.controllers.SpeedNegotiationController", IS_SINGLETON, "com.fenvevo.merchant.MerchantAppModule", "provideSpeedNegotiationController");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public com.fenvevo.merchant.controllers.SpeedNegotiationController get() {
      // Builds a SpeedNegotiationController from the module's Context; with the singleton flag the
      // graph runs this once and reuses the result.
      return module.provideSpeedNegotiationController();
    }
  }
}
