package com.fenvevo.merchant.cardreader;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.cardreader.events.CardReaderErrorEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderHotPluggedEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderNotFoundEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderReadyEvent;
import com.fenvevo.merchant.cardreader.events.CardReaderResponseEvent;
import com.fenvevo.merchant.cardreader.events.LoadFileResultEvent;
import com.fenvevo.merchant.cardreader.events.PinPlusDeviceInfoEvent;
import com.fenvevo.merchant.cardreader.events.PrepareFileLoadResultEvent;
import com.fenvevo.merchant.legacyEvents.EventDispatcher;
import com.fenvevo.merchant.legacyEvents.kcEvent;
import com.fenvevo.readerlib.Devices.CardReaderDevice;
import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;
import com.fenvevo.readerlib.model.ConnectionMode;
import com.fenvevo.readerlib.model.ReaderType;
import com.fenvevo.readerlib.pinplus.transport.BtSmartLink;

import net.tapnail.host.reader.AudioJackLink;

import java.nio.charset.StandardCharsets;
import java.util.List;
import com.fenvevo.readerlib.model.CardReaderDeviceInfo;

/**
 * The card reader in use: the device once detected and what it reported about itself.
 */
public class ReaderLibManager {

    private CardReaderDevice mDevice;
    private CardReaderDeviceInfo mDeviceInfo;
    private boolean mReadyToTransmit;

    public CardReaderDevice getDevice() {
        return mDevice;
    }

    public CardReaderDeviceInfo getCurrentDeviceInfo() {
        return mDeviceInfo;
    }

    /** Records a detected reader; it can take commands from now on. */
    public void setDevice(CardReaderDevice device, CardReaderDeviceInfo deviceInfo) {
        mDevice = device;
        mDeviceInfo = deviceInfo;
        mReadyToTransmit = device != null;
    }

    public boolean isReadyToTransmit() {
        return mReadyToTransmit;
    }

    /** Drops the current reader so the next payment detects it afresh. */
    public void cleanAndWakePinPlusDevice() {
        mReadyToTransmit = false;
        mDevice = null;
        mDeviceInfo = null;
    }

    // Added by card-readers: detection and the reader's events for the setup and firmware flows.
    private final EventDispatcher<kcEvent> mDispatcher = new EventDispatcher<>();
    private CardReaderDevice mAttachedReader;
    private CardReaderDeviceInfo mAttachedInfo;

    public void addListener(String key, EventDispatcher.kcEventListener listener, Class<? extends kcEvent> eventClass) {
        mDispatcher.addListener(key, listener, eventClass);
    }

    public void rmvListener(String key) {
        mDispatcher.rmvListener(key);
    }

    /** Called by the link a reader is found on (BLE, Bluetooth classic, audio cable, USB); null when it goes. */
    public void onReaderAttached(CardReaderDevice reader) {
        mAttachedReader = reader;
        mAttachedInfo = null;
    }

    /**
     * Takes the attached reader if it is of the asked type and tells the listeners: ready or not
     * found. A Bluetooth Smart reader that is not attached is connected to at its stored address
     * first (the answer follows once the link is up or lost); a cable reader is looked for on the
     * audio jack.
     */
    public void detectCardReader(ReaderType type, ConnectionMode mode) {
        if (mAttachedReader != null && mAttachedReader.getReaderType() == type) {
            setDevice(mAttachedReader, mAttachedInfo);
            mDispatcher.sendEvent(new CardReaderReadyEvent(mAttachedReader));
        } else if (mode == ConnectionMode.CABLE) {
            connectCable(type);
        } else if (mode == ConnectionMode.BLUETOOTH_SMART && getStoredBtSmartAddress(type) != null) {
            if (mLink == null) {
                connectBtSmart(type, getStoredBtSmartAddress(type));
            } else if (mLink.isReady()) {
                mDispatcher.sendEvent(new CardReaderNotFoundEvent());
            }
        } else {
            mDispatcher.sendEvent(new CardReaderNotFoundEvent());
        }
    }

    private BtSmartLink mLink;
    private AudioJackLink mAudioLink;

    /** Opens the audio jack link; a reader on it is attached and detected, none is not found. */
    private void connectCable(ReaderType type) {
        mAudioLink = AudioJackLink.open(new AudioJackLink.Listener() {
            @Override
            public void onFrames(List<byte[]> frames) {
                onReaderResponse(frames);
            }
        });
        if (mAudioLink == null) {
            mDispatcher.sendEvent(new CardReaderNotFoundEvent());
            return;
        }
        onReaderAttached(new PinPlusReaderDevice(type, mAudioLink));
        detectCardReader(type, ConnectionMode.CABLE);
    }

    /** Connects to the Bluetooth Smart reader at address; detection answers when the link is up or lost. */
    public void connectBtSmart(final ReaderType type, String address) {
        disconnect();
        mLink = new BtSmartLink(CoreState.Instance().getContext(), type, address, new BtSmartLink.Listener() {
            @Override
            public void onLinkReady(BtSmartLink link) {
                onReaderAttached(new PinPlusReaderDevice(type, link));
                detectCardReader(type, ConnectionMode.BLUETOOTH_SMART);
            }

            @Override
            public void onFrames(BtSmartLink link, List<byte[]> frames) {
                onReaderResponse(frames);
            }

            @Override
            public void onLinkLost(BtSmartLink link) {
                boolean wasAttached = mAttachedReader != null;
                mLink = null;
                mAttachedReader = null;
                if (wasAttached) {
                    setDevice(null, null);
                    onReaderError(new java.util.ArrayList<byte[]>());
                } else {
                    mDispatcher.sendEvent(new CardReaderNotFoundEvent());
                }
            }
        });
        mLink.connect();
    }

    /** Closes the Bluetooth or audio jack link to the reader, if there is one. */
    public void disconnect() {
        if (mAudioLink != null) {
            mAudioLink = null;
            mAttachedReader = null;
            setDevice(null, null);
        }
        if (mLink != null) {
            mLink.close();
            mLink = null;
            mAttachedReader = null;
            setDevice(null, null);
        }
    }

    private static String getStoredBtSmartAddress(ReaderType type) {
        if (type == ReaderType.PINPLUS_AIR) {
            return CoreState.Instance().getUserPreferences().getPinPlusAirBtSmartAddress();
        }
        return type == ReaderType.PINPLUS_GMX ? CoreState.Instance().getUserPreferences().getPinPlusGmxBtSmartAddress() : null;
    }

    /** Drops the current reader; the next use detects it again. */
    public void forgetDevice() {
        setDevice(null, null);
    }

    /**
     * Frames from the reader: answers to device info and file loading become their own events
     * (device info carries "serial;version"); the rest go out as a response event.
     */
    public void onReaderResponse(List<byte[]> responses) {
        byte[] first = responses.isEmpty() ? new byte[]{0} : responses.get(0);
        if (first.length > 0 && first[0] == PinPlusReaderDevice.CMD_DEVICE_INFO && mDevice != null) {
            String[] info = new String(first, 1, first.length - 1, StandardCharsets.UTF_8).split(";", 2);
            mDeviceInfo = new CardReaderDeviceInfo(mDevice.getReaderType(), info[0], info.length > 1 ? info[1] : null);
            if (mDevice == mAttachedReader) {
                mAttachedInfo = mDeviceInfo;
            }
            mDispatcher.sendEvent(new PinPlusDeviceInfoEvent(mDeviceInfo));
        } else if (first.length > 0 && first[0] == PinPlusReaderDevice.CMD_PREPARE_FILE_LOAD) {
            mDispatcher.sendEvent(new PrepareFileLoadResultEvent());
        } else if (first.length > 0 && first[0] == PinPlusReaderDevice.CMD_LOAD_FILE_BLOCK) {
            mDispatcher.sendEvent(new LoadFileResultEvent());
        } else {
            mDispatcher.sendEvent(new CardReaderResponseEvent(responses));
        }
    }

    public void powerOffPinPlusDevice() {
        if (mDevice instanceof PinPlusReaderDevice) {
            ((PinPlusReaderDevice) mDevice).powerOff();
        }
        forgetDevice();
    }

    public void onReaderError(List<byte[]> responses) {
        mDispatcher.sendEvent(new CardReaderErrorEvent(responses));
    }

    public void onHotPlugged(boolean pluggedIn) {
        if (!pluggedIn) {
            mAttachedReader = null;
        }
        mDispatcher.sendEvent(new CardReaderHotPluggedEvent(pluggedIn));
    }

    private android.content.BroadcastReceiver mHotPlugReceiver;

    /** Listens for a cable reader being plugged into or pulled out of the audio jack. */
    public void installHotPlugListener() {
        if (mHotPlugReceiver != null) {
            return;
        }
        mHotPlugReceiver = new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, android.content.Intent intent) {
                if (!isInitialStickyBroadcast()) {
                    onHotPlugged(intent.getIntExtra("state", 0) == 1);
                }
            }
        };
        CoreState.Instance().getContext().registerReceiver(mHotPlugReceiver,
                new android.content.IntentFilter(android.media.AudioManager.ACTION_HEADSET_PLUG));
    }

    public void clearHotPlugListener() {
        if (mHotPlugReceiver != null) {
            CoreState.Instance().getContext().unregisterReceiver(mHotPlugReceiver);
            mHotPlugReceiver = null;
        }
    }
}
