/*
 * Plain data holder for a parsed account answer. The class has no setters or constructors, so its
 * fields can only be filled from outside by reflection, as a JSON mapper does, and every getter
 * returns the stored value. The nested classes follow the answer's shape: the user with its Adyen
 * credentials, the business with its country and currency, account settings with a FeatureSetting
 * per feature, and extra data such as the support phone, the signup link and the branding logos.
 * Any object or list missing from the answer stays null, so callers must check before chaining
 * getters.
 */
package com.fenvevo.merchant.Models;

import com.fenvevo.adyen.AdyenCredentials;
import com.fenvevo.merchant.serverdriven.model.Field;

import java.util.List;

/**
 * The merchant account as the login and details calls return it.
 */
public class UserDetails {

    private User user;
    private Business business;
    private Settings settings;
    private Data data;
    /**
     * Returned as stored, not copied, so a caller changing the list changes this object.
     */
    private List<CheckoutPreference> checkoutPreferences;
    private List<Field> description;

    public User getUser() {
        return user;
    }

    public Business getBusiness() {
        return business;
    }

    public Settings getSettings() {
        return settings;
    }

    public Data getData() {
        return data;
    }

    public List<CheckoutPreference> getCheckoutPreferences() {
        return checkoutPreferences;
    }

    public List<Field> getDescription() {
        return description;
    }

    /**
     * The signed-in user's email and the Adyen credentials that came with the account.
     */
    public static class User {
        private String email;
        private AdyenCredentials adyenCredentials;

        public String getEmail() {
            return email;
        }

        public AdyenCredentials getAdyenCredentials() {
            return adyenCredentials;
        }
    }

    /**
     * The address is kept as separate strings; the country, with its currency, is nested one level
     * further down.
     */
    public static class Business {
        private String merchantCode;
        private String businessName;
        private String addressLine1;
        private String addressLine2;
        private String city;
        private String postCode;
        private Country country;

        public String getMerchantCode() {
            return merchantCode;
        }

        public String getBusinessName() {
            return businessName;
        }

        public String getAddressLine1() {
            return addressLine1;
        }

        public String getAddressLine2() {
            return addressLine2;
        }

        public String getCity() {
            return city;
        }

        public String getPostCode() {
            return postCode;
        }

        public Country getCountry() {
            return country;
        }
    }

    /**
     * Holds both the ISO code and the English name; nothing here checks that they agree.
     */
    public static class Country {
        private String isoCode;
        private String enName;
        private Currency currency;

        public String getIsoCode() {
            return isoCode;
        }

        public String getEnName() {
            return enName;
        }

        public Currency getCurrency() {
            return currency;
        }
    }

    /**
     * Only the currency code is read from the answer.
     */
    public static class Currency {
        private String code;

        public String getCode() {
            return code;
        }
    }

    /**
     * The primitive fields default to false or 0 when the answer omits them, whereas the
     * FeatureSetting fields stay null, so a missing feature has no object to ask isEnabled on.
     */
    public static class Settings {
        private boolean printersUnavailable;
        private FeatureSetting cashPayment;
        private FeatureSetting mobilePayment;
        private FeatureSetting advancedMode;
        private FeatureSetting readerPayment;
        private FeatureSetting barcodeScanner;
        private FeatureSetting referral;
        private FeatureSetting tipping;
        private boolean employeesEnabled;
        /**
         * An int, so a missing value reads as 0 and cannot be told apart from an explicit 0.
         */
        private int checkoutPreferenceId;
        private boolean includeVat;
        /**
         * Boxed Doubles kept as received, with no scaling or sorting; null when absent.
         */
        private List<Double> tipRates;

        public boolean isPrintersUnavailable() {
            return printersUnavailable;
        }

        public FeatureSetting getCashPayment() {
            return cashPayment;
        }

        public FeatureSetting getMobilePayment() {
            return mobilePayment;
        }

        public FeatureSetting getAdvancedMode() {
            return advancedMode;
        }

        public FeatureSetting getReaderPayment() {
            return readerPayment;
        }

        public FeatureSetting getBarcodeScanner() {
            return barcodeScanner;
        }

        public FeatureSetting getReferral() {
            return referral;
        }

        public FeatureSetting getTipping() {
            return tipping;
        }

        public boolean isEmployeesEnabled() {
            return employeesEnabled;
        }

        public int getCheckoutPreferenceId() {
            return checkoutPreferenceId;
        }

        public boolean isIncludeVat() {
            return includeVat;
        }

        public List<Double> getTipRates() {
            return tipRates;
        }
    }

    /**
     * Extras outside the core account: the support phone, the signup offer and the co-branding
     * logos.
     */
    public static class Data {
        private Phone supportPhone;
        private Signup signup;
        private List<BrandingLogo> brandingLogos;

        public Phone getSupportPhone() {
            return supportPhone;
        }

        public Signup getSignup() {
            return signup;
        }

        public List<BrandingLogo> getBrandingLogos() {
            // Each logo answers only for its own usage, so a caller looking for one usage has to
            // check every entry.
            return brandingLogos;
        }
    }

    /**
     * Both forms of the number are stored as given; nothing derives one from the other.
     */
    public static class Phone {
        private String unformatted;
        private String formatted;

        public String getUnformatted() {
            return unformatted;
        }

        public String getFormatted() {
            return formatted;
        }
    }

    /**
     * The signup link, its label and the enforced flag, which defaults to false when absent.
     */
    public static class Signup {
        private String url;
        private String label;
        private boolean enforced;

        public String getUrl() {
            return url;
        }

        public String getLabel() {
            return label;
        }

        public boolean isEnforced() {
            return enforced;
        }
    }
}
