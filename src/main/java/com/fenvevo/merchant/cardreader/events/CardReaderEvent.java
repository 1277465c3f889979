package com.fenvevo.merchant.cardreader.events;

import com.fenvevo.merchant.legacyEvents.kcEvent;

/**
 * Base of what the card reader manager tells its listeners.
 */
public abstract class CardReaderEvent extends kcEvent {

    @Override
    public EventType getType() {
        return EventType.kEventType_model;
    }
}
