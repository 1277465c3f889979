package device.reader;

import android.content.Context;

import com.fenvevo.reader.core.model.Message;
import com.fenvevo.reader.core.model.ReaderConfig;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

import readerlog.DebugLog;

/**
 * Process-wide holder of the current reader device. getInstance returns null before init and after
 * clear.
 */
public class CardReaderManager {

    private final EventBus eventBus;
    private final boolean debug;
    private Context context;
    private com.fenvevo.reader.core.Devices.Device device;
    private DeviceAttachedListener listener;

    //SINGLETON
    private static CardReaderManager instance = null;
    private CardReaderManager(Context context, EventBus eventBus, boolean debug) {
        DebugLog.log("CardReaderManager() constructor");
        this.context = context;
        this.eventBus = eventBus;
        this.debug = debug;
    }

    /**
     * Creates the instance if it does not exist yet
     */
    public static void init(Context context, EventBus eventBus, boolean debug) {
        DebugLog.log("Init()");
        // Later calls are ignored until clear, so a new context, bus or debug flag only takes
        // effect after clearing first.
        if (instance == null) {
            instance = new CardReaderManager(context, eventBus,
                    debug);
        }
    }

    public static void clear() {
        if(instance!=null) {
            DebugLog.log("nullifying everything. Clearing instance:" + instance);
            // Only the static reference is dropped and the device is not stopped, so call
            // releaseDevice or closeDevice beforehand to stop it.
            instance = null;
        }
    }

    /**
     * This method returns instance of the class
     */
    public static CardReaderManager getInstance() {
        Objects.toString(instance);

        return instance;
    }



    /**
     * Creates a PIN+ device for the given reader configuration and starts its adapter.
     * @param readerConfig reader configuration
     */
    public void startDevice(ReaderConfig readerConfig) {
        (device = new com.fenvevo.reader.core.Devices.PinPlusDevice(this, com.fenvevo.reader.core.Devices.Device.DeviceId.ID_SUMUP, readerConfig)).logMessage("PIN+");
        ((com.fenvevo.reader.core.Devices.PinPlusDevice)device).createAdapter();
    }

    /**
     * Called when a device has been attached; stores it and notifies the listener.
     * @param device - the attached device
     */
    public void onDeviceConnected(com.fenvevo.reader.core.Devices.Device device) {
        Objects.toString(device);
        // Checks the static instance rather than this object, so a callback arriving after clear
        // is dropped even on the old manager.
        if(instance == null) {
            // the instance was already cleared
            return;
        }
        this.device = device;
        // setListener must be called before any device connects, because the listener is invoked
        // without a null check.
        listener.onDeviceAttached(device);
    }

    /**
     * Shuts down the current device, if any
     */
    public void closeDevice() {
        // Shuts down but keeps the reference, so getDevice still returns it. releaseDevice stops
        // the device and clears the field instead.
        if(device != null) {
            device.shutdown();
        }
    }

    public Context getContext() {
        return context;
    }

    public com.fenvevo.reader.core.Devices.Device getDevice() {
        return device;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public boolean isDebug() {
        return debug;
    }

    public interface DeviceAttachedListener {
        void onDeviceAttached(com.fenvevo.reader.core.Devices.Device device);
    }

    public void postMessage(Message message) {
        getEventBus().k(message);
    }

    /**
     * set the listener, that will be called when a device is attached
     */
    public void setListener(DeviceAttachedListener listener) {
        this.listener = listener;
    }


    /**
     * Stops the current device and drops the reference to it
     */
    public void releaseDevice() {
        if(device != null) {
            device.stop();
            device = null;
        }
    }
}
