package com.fenvevo.merchant.serverdriven;

import androidx.fragment.app.Fragment;

import com.fenvevo.merchant.Models.OrderModel;
import com.fenvevo.merchant.Network.json.JsonHelperFactory;
import com.fenvevo.merchant.Network.json.JsonParsingException;
import com.fenvevo.merchant.serverdriven.model.Reader;
import com.fenvevo.merchant.serverdriven.model.Screen;
import com.fenvevo.merchant.serverdriven.model.StaticScreenEntry;
import com.fenvevo.merchant.ui.Activities.PaymentSettingsActivity;
import com.fenvevo.merchant.ui.Fragments.AdyenCheckoutFragmentBuilder;
import com.fenvevo.merchant.ui.Fragments.PaymentOptionsFragment;
import com.fenvevo.merchant.ui.Fragments.ReadCardFragment;
import com.fenvevo.merchant.ui.Fragments.ReceiptFragment;
import com.fenvevo.merchant.ui.Fragments.SignatureFragment;
import com.fenvevo.merchant.ui.Fragments.TerminalFragment;
import com.fenvevo.merchant.ui.Fragments.TxFailedFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screens of a server-driven checkout. The server sends them as
 * {"home": ref, "screens": [...], "readers": [...]}; each screen is shown by the fragment for its
 * type. Kept across re-creation of the checkout (Serializable).
 */
public class FlowState implements Serializable {

    /** Names of the app's own screens a directive may open. */
    public static final class StaticScreen {
        public static final String TERMINAL_SCREEN = "terminal";
        public static final String SIGNATURE_SCREEN = "signature";
        public static final String PAYMENT_SETTINGS_SCREEN = "payment_settings";

        private StaticScreen() {
        }
    }

    private static final Map<String, StaticScreenEntry> STATIC_SCREENS = new HashMap<>();

    static {
        STATIC_SCREENS.put(StaticScreen.TERMINAL_SCREEN, new StaticScreenEntry(TerminalFragment.class, true));
        STATIC_SCREENS.put(StaticScreen.SIGNATURE_SCREEN, new StaticScreenEntry(SignatureFragment.class, true));
        STATIC_SCREENS.put(StaticScreen.PAYMENT_SETTINGS_SCREEN, new StaticScreenEntry(PaymentSettingsActivity.class, false));
    }

    private final Map<String, Screen> mScreens = new HashMap<>();
    private final List<Reader> mReaders = new ArrayList<>();

    public static StaticScreenEntry getStaticScreenForRef(String ref) {
        return STATIC_SCREENS.get(ref);
    }

    /** Takes the first screens of the flow; returns the ref of the one to open. */
    public String createScreens(String json) throws JsonParsingException {
        ScreenSet set = JsonHelperFactory.getParser().parseModel(json, ScreenSet.class);
        return add(set);
    }

    /**
     * Adds the screens of a later answer; returns the ref to open, or null when the answer holds
     * no readable screens.
     */
    public String addScreens(String json) {
        try {
            return createScreens(json);
        } catch (JsonParsingException e) {
            return null;
        }
    }

    private String add(ScreenSet set) {
        if (set.screens != null) {
            for (Screen screen : set.screens) {
                mScreens.put(screen.getRef(), screen);
            }
        }
        if (set.readers != null) {
            mReaders.clear();
            mReaders.addAll(set.readers);
        }
        if (set.home != null) {
            return set.home;
        }
        return set.screens == null || set.screens.isEmpty() ? null : set.screens.get(0).getRef();
    }

    public Screen getScreenData(String ref) {
        return ref == null ? null : mScreens.get(ref);
    }

    public List<Reader> getReaders() {
        return mReaders;
    }

    /** The fragment that shows the screen, or null for an unknown ref or a type the app lacks. */
    public Fragment getScreen(String ref) {
        Screen screen = getScreenData(ref);
        if (screen == null || screen.getType() == null) {
            return null;
        }
        switch (screen.getType()) {
            case PAYMENT_OPTIONS:
                return PaymentOptionsFragment.newInstance(screen);
            case READ_CARD:
                return ReadCardFragment.newInstance(screen);
            case RECEIPT:
                return ReceiptFragment.newInstance(transactionCode(), screen);
            case TX_FAILED:
                return TxFailedFragment.newInstance(screen);
            case ADYEN_PAYMENT:
                return AdyenCheckoutFragmentBuilder.newAdyenCheckoutFragment(this, screen);
            default:
                return null;
        }
    }

    private static String transactionCode() {
        return OrderModel.Instance().getTransaction() == null ? null : OrderModel.Instance().getTransaction().getTxCode();
    }

    private static final class ScreenSet {
        private String home;
        private List<Screen> screens;
        private List<Reader> readers;
    }
}
