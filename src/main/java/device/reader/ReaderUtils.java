package device.reader;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.fenvevo.reader.core.model.ReaderInfo.DeviceModel;
import com.fenvevo.reader.core.model.Settings;
import com.fenvevo.reader.core.pinplus.transport.ReaderUuids;
import com.fenvevo.reader.core.pinplus.transport.SyncStatus;
import com.fenvevo.reader.core.pinplus.transport.TransportUuids;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import byteutils.ByteUtils;
import hexutils.HexUtils;
import readerlog.DebugLog;

public class ReaderUtils {

    /**
     * Check if there is any connected USB device
     */
    public static boolean hasUsbDevice(Context context) {
        UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        // Any attached USB device counts, not only one matching isTargetUsbDevice.
        if (deviceList.isEmpty()) {
            DebugLog.warn("USB device plugged out!");
            return false;
        } else {
            return true;
        }
    }

    @Deprecated
    public static UUID getLegacyServiceUuidD() {
        return TransportUuids.TERTIARY_LEGACY_SERVICE_UUID;
    }

    @Deprecated
    public static UUID getLegacyServiceUuidB() {
        return TransportUuids.SECONDARY_LEGACY_SERVICE_UUID;
    }


    /**
     * Each byte becomes one hex part, joined by dots with none trailing, so three bytes give the
     * form a.b.c. Null or empty input gives an empty string.
     */
    public static String bytesToVersionString(byte[] versionValue) {
        if (versionValue == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < versionValue.length; i++) {
            builder.append(HexUtils.toHex((versionValue[i])));
            if (i < versionValue.length - 1) {
                builder.append(".");
            }
        }
        return builder.toString();
    }

    /**
     * Read the version field from the raw data
     *
     * @param manufactureData raw data
     * @return the version field, or 0 if the data is null
     */
    public static int readVersionField(byte[] manufactureData) {
        if (manufactureData == null) {
            return 0;
        }
        return ByteUtils.readInt(manufactureData, 4);
    }

    /**
     * Read the serial number from the raw data
     *
     * @param manufactureData raw data
     * @return the serial number, or 0 if the data is empty
     */
    public static long readSerialNumber(byte[] manufactureData) {
        // Empty input gives 0, while null throws NullPointerException here, unlike
        // readVersionField.
        if (manufactureData.length == 0) {
            return 0L;
        }

        final long value = ByteUtils.readLong(manufactureData);
        // The arithmetic shift drops the two low bits and keeps the sign; a raw value of 4000
        // gives 1000.
        return value >> 2;
    }

    /**
     * Read the serial number from raw data, formatted as a zero-padded 12-digit string
     * @param manufactureData raw data
     * @return the serial number
     */
    public static String formatSerialNumber(byte[] manufactureData) {
        long longedSerial = readSerialNumber(manufactureData);
        // Locale.ENGLISH keeps ASCII digits under any default locale. %012d pads to at least 12
        // digits, so 1000 gives 000000001000, and longer values are not cut.
        String serialString = String.format(Locale.ENGLISH, "%012d", longedSerial);
        return serialString;
    }

    /**
     * extracts the last three digits of the serial number string
     * @param serialString string of serial number
     * @return a string containing the last three digits
     */
    public static String getLastThreeDigits(String serialString) {
        // Expects at least three characters, since shorter input throws
        // StringIndexOutOfBoundsException. For 000000001000 this returns 000.
        return serialString.substring(serialString.length() - 3);
    }

    public static List<UUID> getSupportedServiceUuids() {
        // Builds a new list on each call, with transport UUIDs first; duplicates across the two
        // sets are kept.
        List<UUID> supportedUuids = new ArrayList<>();
        supportedUuids.addAll(TransportUuids.SERVICE_UUIDS);
        supportedUuids.addAll(SyncStatus.SERVICE_UUIDS);
        return supportedUuids;
    }

    @Deprecated
    public static UUID getLegacyServiceUuidA() {
        return TransportUuids.PRIMARY_LEGACY_SERVICE_UUID;
    }

    public static boolean isServiceUuidGroupOne(UUID serviceUuid) {
        // The shared UUIDs also belong to group two, so one UUID can satisfy both checks and the
        // groups are not exclusive.
        return ReaderUuids.GROUP_ONE_SERVICE_UUID.equals(serviceUuid) ||
                ReaderUuids.GROUP_ONE_ALT_SERVICE_UUID.equals(serviceUuid) ||
                ReaderUuids.SHARED_SERVICE_UUID.equals(serviceUuid) ||
                ReaderUuids.SHARED_ALT_SERVICE_UUID.equals(serviceUuid);
    }

    public static boolean isServiceUuidGroupTwo(UUID serviceUuid) {
        // Overlaps with group one through the two shared UUIDs.
        return ReaderUuids.SHARED_SERVICE_UUID.equals(serviceUuid) ||
                ReaderUuids.SHARED_ALT_SERVICE_UUID.equals(serviceUuid) ||
                ReaderUuids.GROUP_TWO_SERVICE_UUID.equals(serviceUuid) ||
                ReaderUuids.GROUP_TWO_ALT_SERVICE_UUID.equals(serviceUuid) ||
                ReaderUuids.GROUP_TWO_EXTRA_SERVICE_UUID.equals(serviceUuid);
    }

    public static boolean isTransportUuidA(UUID serviceUuid) {
        return TransportUuids.PRIMARY_LEGACY_SERVICE_UUID.equals(serviceUuid);
    }

    public static boolean isTransportUuidB(UUID serviceUuid) {
        return TransportUuids.SECONDARY_LEGACY_SERVICE_UUID.equals(serviceUuid);
    }

    public static boolean isPinplusTransportUuidA(UUID serviceUuid) {
        return SyncStatus.SERVICE_UUID.equals(serviceUuid);
    }

    public static boolean isTransportUuidC(UUID serviceUuid) {
        return TransportUuids.PRIMARY_EXTRA_SERVICE_UUID.equals(serviceUuid);
    }

    public static boolean isTransportUuidD(UUID serviceUuid) {
        return TransportUuids.TERTIARY_LEGACY_SERVICE_UUID.equals(serviceUuid);
    }

    public static boolean isTransportUuidE(UUID serviceUuid) {
        return TransportUuids.SECONDARY_EXTRA_SERVICE_UUID.equals(serviceUuid);
    }

    public static boolean isReaderUuidB(UUID serviceUuid) {
        return ReaderUuids.GROUP_TWO_SERVICE_UUID.equals(serviceUuid);
    }

    public static boolean isReaderUuidC(UUID serviceUuid) {
        return ReaderUuids.GROUP_TWO_ALT_SERVICE_UUID.equals(serviceUuid);
    }

    public static boolean isReaderUuidD(UUID serviceUuid) {
        return ReaderUuids.GROUP_TWO_EXTRA_SERVICE_UUID.equals(serviceUuid);
    }

    public static boolean isReaderUuidX(UUID serviceUuid) {
        return ReaderUuids.GROUP_ONE_ALT_SERVICE_UUID.equals(serviceUuid);
    }

    public static boolean isTargetUsbDevice(UsbDevice usbDevice) {
        return usbDevice.getVendorId() == 0xfff0 && usbDevice.getProductId() == 0x100;
    }

    /**
     * Return boolean whether given device type is Pinplus device type
     * @param type device type
     * @return true if given device type is Pinplus
     */
    public static boolean isPinplusDeviceType(Settings type) {
        // Null input returns false here and in the other type and model checks.
        return type == Settings.PINPLUS;
    }

    /**
     * Return boolean whether given device type is Air device type
     * @param type device type
     * @return true if given device type is Air
     */
    public static boolean isAirDeviceType(Settings type) {
        return type == Settings.AIR;
    }
    public static boolean isAirModel(DeviceModel model){
        return (model == DeviceModel.AIR || model == DeviceModel.AIR_LITE || model == DeviceModel.THREE_G || model == DeviceModel.SOLO);
    }
    public static boolean isPinplusModel(DeviceModel model){
        return (model == DeviceModel.PIN_PLUS || model == DeviceModel.PIN_PLUS_LITE || model==DeviceModel.PIN_PLUS_CLESS);
    }
}
