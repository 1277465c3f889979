package com.fenvevo.merchant.serverdriven.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A reader the checkout offers, with the card schemes it accepts.
 */
public class Reader implements Serializable {

    private String description;
    private List<CardScheme> cardSchemes;

    public String getDescription() {
        return description;
    }

    /** The scheme whose pattern the card's BIN matches, or null. */
    public CardScheme getCardScheme(String bin) {
        for (CardScheme scheme : cardSchemes == null ? Collections.<CardScheme>emptyList() : cardSchemes) {
            if (scheme.matches(bin)) {
                return scheme;
            }
        }
        return null;
    }
}
