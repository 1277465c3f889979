// Stand-in for a PIN+ card reader (the device is not here). It answers the frames the app sends
// over the link it is found on (Bluetooth Smart, or the audio jack): its device info, speed probes,
// and the announce-and-blocks loading of firmware files. A speed probe is echoed when its dividers
// are no faster than its cable carries (any, unless set), else it comes back garbled. A completed
// file is kept by name; a file whose content starts with "version=X" makes X the firmware version
// the reader reports from then on. A run can make it drop off the link after a number of firmware
// blocks.
// Its Bluetooth Smart side: it reports a power state (asleep until woken, security off) and takes
// and sends messages of a two-byte length and a frame, in chunks of at most 20 bytes.
package net.tapnail.host.reader;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PinPlusReaderStandIn {

    public final String name;
    public final String address;
    public final String serial;
    private String firmwareVersion;
    private final Map<String, byte[]> loadedFiles = new LinkedHashMap<>();
    private String loadingName;
    private ByteBuffer loading;
    private int blocksUntilDrop = -1;
    private boolean dropped;
    private boolean poweredOff;
    private boolean awake;
    private int cableTx;
    private int cableRx;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

    public PinPlusReaderStandIn(String name, String address, String serial, String firmwareVersion) {
        this.name = name;
        this.address = address;
        this.serial = serial;
        this.firmwareVersion = firmwareVersion;
    }

    /** The power state it notifies: 0x33 asleep, 0x34 awake (both with security off). */
    public synchronized byte powerState() {
        return awake ? (byte) 0x34 : (byte) 0x33;
    }

    /** A write to its wake characteristic. */
    public synchronized void wake() {
        awake = true;
    }

    /** One chunk written to it; once a message is whole, the chunks of its answers. */
    public synchronized List<byte[]> receiveChunk(byte[] chunk) {
        incoming.write(chunk, 0, chunk.length);
        byte[] data = incoming.toByteArray();
        if (data.length < 2 || data.length < 2 + ((data[0] & 0xff) << 8 | (data[1] & 0xff))) {
            return Collections.emptyList();
        }
        incoming.reset();
        List<byte[]> chunks = new ArrayList<>();
        for (byte[] answer : receive(Arrays.copyOfRange(data, 2, data.length))) {
            byte[] message = ByteBuffer.allocate(2 + answer.length).putShort((short) answer.length).put(answer).array();
            for (int start = 0; start < message.length; start += 20) {
                chunks.add(Arrays.copyOfRange(message, start, Math.min(message.length, start + 20)));
            }
        }
        return chunks;
    }

    /** The reader's answers to one frame (none when it does not answer). */
    public synchronized List<byte[]> receive(byte[] frame) {
        if (dropped || poweredOff || frame.length == 0) {
            return Collections.emptyList();
        }
        List<byte[]> answers = new ArrayList<>();
        switch (frame[0]) {
            case 0x01: // device info: "serial;version"
                answers.add(withCommand(frame[0], (serial + ";" + firmwareVersion).getBytes(StandardCharsets.UTF_8)));
                break;
            case 0x53: // speed probe: echoed at dividers the cable carries
                boolean carried = frame.length == 3 && (frame[1] & 0xff) >= cableTx && (frame[2] & 0xff) >= cableRx;
                answers.add(carried ? frame.clone() : new byte[]{0x53});
                break;
            case 0x20: { // announce a file: size, then name
                ByteBuffer in = ByteBuffer.wrap(frame, 1, frame.length - 1);
                int size = in.getInt();
                loadingName = new String(frame, 5, frame.length - 5, StandardCharsets.UTF_8);
                loading = ByteBuffer.allocate(size);
                answers.add(new byte[]{0x20});
                break;
            }
            case 0x21: // one block of the announced file
                if (loading == null || frame.length - 1 > loading.remaining()) {
                    break;
                }
                if (blocksUntilDrop >= 0 && blocksUntilDrop-- == 0) {
                    dropped = true;
                    break;
                }
                loading.put(frame, 1, frame.length - 1);
                if (!loading.hasRemaining()) {
                    fileLoaded(loadingName, loading.array());
                    loading = null;
                }
                answers.add(new byte[]{0x21});
                break;
            case 0x30: // power off
                poweredOff = true;
                break;
            default:
                break;
        }
        return answers;
    }

    private void fileLoaded(String fileName, byte[] content) {
        loadedFiles.put(fileName, content);
        String text = new String(content, StandardCharsets.UTF_8);
        if (text.startsWith("version=")) {
            int end = text.indexOf('\n');
            firmwareVersion = text.substring("version=".length(), end < 0 ? text.length() : end).trim();
        }
    }

    private static byte[] withCommand(byte command, byte[] data) {
        byte[] frame = new byte[data.length + 1];
        frame[0] = command;
        System.arraycopy(data, 0, frame, 1, data.length);
        return frame;
    }

    /** The smallest (fastest) tx and rx dividers its cable carries. */
    public synchronized void cableCarries(int txDivider, int rxDivider) {
        cableTx = txDivider;
        cableRx = rxDivider;
    }

    /** After this many more firmware blocks the reader drops off its link. */
    public synchronized void dropAfterBlocks(int blocks) {
        blocksUntilDrop = blocks;
    }

    public synchronized boolean isDropped() {
        return dropped;
    }

    public synchronized boolean isPoweredOff() {
        return poweredOff;
    }

    public synchronized String getFirmwareVersion() {
        return firmwareVersion;
    }

    public synchronized Map<String, byte[]> getLoadedFiles() {
        return new LinkedHashMap<>(loadedFiles);
    }
}
