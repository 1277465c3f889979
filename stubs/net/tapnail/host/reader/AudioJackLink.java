// Stand-in for the audio jack link to a PIN+ GMX reader on its cable (the phone's jack and the
// audio modem that carries the reader's frames as sound are not here). A reader stand-in is
// plugged into the jack or pulled out; the link to the plugged-in reader hands it each frame the
// app sends and gives the reader's answers back on the main thread, after the frame went out.
package net.tapnail.host.reader;

import android.os.Handler;
import android.os.Looper;

import com.fenvevo.readerlib.Devices.PinPlusReaderDevice;

import java.util.List;

public class AudioJackLink implements PinPlusReaderDevice.Link {

    /** Gets the reader's answers to one frame. */
    public interface Listener {
        void onFrames(List<byte[]> frames);
    }

    private static PinPlusReaderStandIn plugged;

    /** Plugs the reader into the jack; null pulls it out. */
    public static synchronized void plugIn(PinPlusReaderStandIn reader) {
        plugged = reader;
    }

    /** The link to the reader in the jack, or null when none is plugged in. */
    public static synchronized AudioJackLink open(Listener listener) {
        return plugged == null ? null : new AudioJackLink(plugged, listener);
    }

    private final PinPlusReaderStandIn reader;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private AudioJackLink(PinPlusReaderStandIn reader, Listener listener) {
        this.reader = reader;
        this.listener = listener;
    }

    @Override
    public void transmit(byte[] frame) {
        final List<byte[]> answers = reader.receive(frame);
        if (!answers.isEmpty()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFrames(answers);
                }
            });
        }
    }
}
