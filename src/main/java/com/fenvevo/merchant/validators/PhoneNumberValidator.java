package com.fenvevo.merchant.validators;

import com.fenvevo.merchant.serverdriven.model.Country;
import com.fenvevo.merchant.serverdriven.model.PhoneSpec;

/**
 * Checks and normalises receipt phone numbers against the server's per-country rules.
 */
public final class PhoneNumberValidator {

    private PhoneNumberValidator() {
    }

    /**
     * True when the number (ignoring spaces, dashes, brackets) is a "+"-prefixed international
     * number of 8-15 digits, or a national number whose digit count fits the country's rule.
     * Without a rule for the country only the international form is accepted.
     */
    public static boolean isPhoneValid(String number, PhoneSpec spec, String countryCode) {
        String cleaned = clean(number);
        if (cleaned.isEmpty()) {
            return false;
        }
        if (cleaned.startsWith("+")) {
            int digits = cleaned.length() - 1;
            return digits >= 8 && digits <= 15 && cleaned.substring(1).matches("\\d+");
        }
        if (!cleaned.matches("\\d+")) {
            return false;
        }
        Country rule = spec == null ? null : spec.getValidationRuleForCountry(countryCode);
        if (rule == null) {
            return false;
        }
        String national = cleaned.startsWith("0") ? cleaned.substring(1) : cleaned;
        return national.length() >= rule.getMinLength() && national.length() <= rule.getMaxLength();
    }

    /**
     * The number in international form: kept as is when it starts with "+", else the country's
     * dialling code followed by the national number without its leading 0.
     */
    public static String normalisePhoneNumber(String number, PhoneSpec spec, String countryCode) {
        String cleaned = clean(number);
        if (cleaned.startsWith("+")) {
            return cleaned;
        }
        Country rule = spec == null ? null : spec.getValidationRuleForCountry(countryCode);
        if (rule == null || rule.getDialCode() == null) {
            return cleaned;
        }
        String national = cleaned.startsWith("0") ? cleaned.substring(1) : cleaned;
        String dial = rule.getDialCode().startsWith("+") ? rule.getDialCode() : "+" + rule.getDialCode();
        return dial + national;
    }

    private static String clean(String number) {
        return number == null ? "" : number.replaceAll("[\\s\\-()/.]", "");
    }
}
