/*
 * Listens on the shared rpcManager for shelf-details answers and rebuilds its list of shelf names
 * from each successful one, then tells its own listeners with kcEventShelvesLoaded.
 * registerListeners must run before any answer is seen, and unRegisterListeners removes the
 * listener by the same per-instance key. A failed answer leaves the previous names in place and
 * sends the loaded event flagged as an error.
 */
package com.fenvevo.merchant.Models;

import com.fenvevo.merchant.Network.rpcEvents.rpcEventGetShelfDetails;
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
 * The merchant's product shelves. When a shelves answer arrives its names are kept and
 * kcEventShelvesLoaded is sent (as an error event when the call failed).
 */
public class ProductShelvesModel extends EventDispatcher<kcEvent> implements EventDispatcher.kcEventListener {

    /**
     * A different random key per instance; it is the handle that unRegisterListeners passes to
     * rmvListener.
     */
    private final String mEventListenerKey = UUID.randomUUID().toString();
    private final List<String> mShelfNames = new ArrayList<>();

    public List<String> getShelfNames() {
        // A read-only view over the live list, so it reflects later reloads rather than a
        // snapshot.
        return Collections.unmodifiableList(mShelfNames);
    }

    @Override
    public void registerListeners() {
        rpcManager.Instance().addListener(mEventListenerKey, this, rpcEventGetShelfDetails.class);
    }

    @Override
    public void unRegisterListeners() {
        rpcManager.Instance().rmvListener(mEventListenerKey);
    }

    @Override
    public void onEvent(kcEvent event) {
        if (!(event instanceof rpcEventGetShelfDetails)) {
            return;
        }
        rpcEventGetShelfDetails shelves = (rpcEventGetShelfDetails) event;
        if (shelves.isError()) {
            sendEvent(new kcEventShelvesLoaded(true));
            return;
        }
        // Cleared before parsing, so a successful answer with no shelves array yields an empty
        // list rather than the old names.
        mShelfNames.clear();
        JSONArray list = shelves.getShelves();
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                JSONObject shelf = list.optJSONObject(i);
                if (shelf != null) {
                    // Entries that are not JSON objects are skipped, and optString gives "" for a
                    // shelf without a name, so such a shelf still takes a slot.
                    mShelfNames.add(shelf.optString("name"));
                }
            }
        }
        sendEvent(new kcEventShelvesLoaded(false));
    }

    public static class kcEventShelvesLoaded extends kcModelEvent {
        private final boolean mError;

        public kcEventShelvesLoaded(boolean error) {
            mError = error;
        }

        @Override
        public boolean isError() {
            return mError;
        }
    }
}
