/*
 * Keeps the merchant's VAT rates, rebuilt from each successful VAT answer that the shared
 * rpcManager delivers once registerListeners has run. Error answers are ignored and leave the last
 * list in place. recover can also be called directly with an event to restore the list. No event
 * is sent to this model's own listeners after a reload.
 */
package com.fenvevo.merchant.Models;

import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetVats;
import com.fenvevo.merchant.Network.rpcManager;
import com.fenvevo.merchant.legacyEvents.EventDispatcher;
import com.fenvevo.merchant.legacyEvents.kcEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * The merchant's VAT rates, taken from a VAT response ({"result": [{"id":..,"rate":..}, ...]}).
 */
public class VatsModel extends EventDispatcher<kcEvent> implements EventDispatcher.kcEventListener {

    private final String mEventListenerKey = UUID.randomUUID().toString();
    private final List<kcVat> mVats = new ArrayList<>();

    public void recover(rpcEventGetVats event) {
        // Cleared first, so a result that is not a JSONArray leaves an empty list rather than
        // stale rates.
        mVats.clear();
        Object result = event.getResultArray();
        if (result instanceof JSONArray) {
            JSONArray rates = (JSONArray) result;
            for (int i = 0; i < rates.length(); i++) {
                JSONObject rate = rates.optJSONObject(i);
                if (rate != null) {
                    // optInt gives 0 and optDouble gives NaN for a missing key, so an entry
                    // without "rate" still becomes a kcVat, with a NaN rate; non-object entries
                    // are skipped.
                    mVats.add(new kcVat(rate.optInt("id"), rate.optDouble("rate")));
                }
            }
        }
    }

    public List<kcVat> getVats() {
        // A read-only view over the live list, so it reflects later reloads.
        return Collections.unmodifiableList(mVats);
    }

    @Override
    public void registerListeners() {
        rpcManager.Instance().addListener(mEventListenerKey, this, rpcEventGetVats.class);
    }

    @Override
    public void unRegisterListeners() {
        rpcManager.Instance().rmvListener(mEventListenerKey);
    }

    @Override
    public void onEvent(kcEvent event) {
        // Other event types and error answers fall through with no effect.
        if (event instanceof rpcEventGetVats && !((rpcEventGetVats) event).isError()) {
            recover((rpcEventGetVats) event);
        }
    }
}
