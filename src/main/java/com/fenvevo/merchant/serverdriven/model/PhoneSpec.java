/*
 * Serializable holder of the phone number rules for each country: a local-country entry and a list
 * of country entries. Lookups by ISO code scan the list with a case-insensitive match. Each result
 * is memoized in a lazily created map, and a miss is stored as null.
 */
package com.fenvevo.merchant.serverdriven.model;

import android.text.TextUtils;

import com.fenvevo.android.logging.Log;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneSpec implements Serializable {

    private Country localCountry;
    /**
     * Starts as an empty immutable list, so a lookup before setCountries finds nothing and returns
     * null.
     */
    private List<Country> countries = Collections.emptyList();
    private Map<String, Country> map;

    public Country getLocalCountry() {
        // Only logs an invalid or missing local country. The value, even null, is still returned.
        if (localCountry == null || TextUtils.isEmpty(localCountry.getCountryCode())) {
            Log.e("Local country spec is null or otherwise invalid!");
        }
        return localCountry;
    }

    public List<Country> getCountries() {
        return countries;
    }

    protected void setLocalCountry(Country localCountry) {
        this.localCountry = localCountry;
    }

    protected void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    public Country getValidationRuleForCountry(String iso) {
        if (map == null) {
            map = new HashMap<>();
        }
        // containsKey is used instead of a null check, so an unknown code is searched once and its
        // null result is cached. Replacing countries later does not clear earlier cached results.
        if (!map.containsKey(iso)) {
            map.put(iso, findRuleFor(iso));

        }
        return map.get(iso);
    }

    private Country findRuleFor(String iso) {
        for (Country country : countries) {
            // Case-insensitive, so "de" matches an entry with code "DE". The first match in list
            // order wins.
            if (country.getCountryCode().equalsIgnoreCase(iso)) {
                return country;
            }
        }
        return null;
    }
}
