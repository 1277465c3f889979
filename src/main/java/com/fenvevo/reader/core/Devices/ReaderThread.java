/*
 * Runs a single worker that takes commands from a blocking queue and passes each to the matching
 * PinPlusAdapter method. It then blocks on a latch until the command's callback calls signal, so
 * at most one command is in flight. Device code feeds it through enqueue and controls it with
 * reset, which drops pending commands and releases the wait, and markFinished, which ends the loop
 * after the current step. The listener hears onStarted, then onReady if the adapter is connected,
 * and onStopped when the loop ends.
 */
package com.fenvevo.reader.core.Devices;

import com.fenvevo.reader.core.model.ConnectionType;
import com.fenvevo.reader.core.model.ReaderError;
import com.fenvevo.reader.core.model.TimedRequest;
import com.fenvevo.reader.core.pinplus.PinPlusAdapter;
import com.fenvevo.reader.core.pinplus.ResponseCallback;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

import logging.DebugLog;
import command.Command;
import command.EchoCommand;
import command.LoadFileCommand;
import command.PrepareFileLoadCommand;
import command.ProcessMessageCommand;
import deviceinfo.DeviceInfoException;

/**
 * Processes the command queue for a {@link PinPlusAdapter}, one command at a time.
 */
public class ReaderThread extends DeviceThread {

    private final PinPlusAdapter adapter;
    private final PinPlusDevice device;
    /**
     * Unbounded, so the put in enqueue never waits for capacity; commands run in arrival order.
     */
    private LinkedBlockingQueue<Command> commandQueue = new LinkedBlockingQueue<>();
    /**
     * Volatile because callbacks on other threads count it down while this thread replaces and
     * awaits it.
     */
    private volatile CountDownLatch latch;
    /**
     * Volatile so that a flag set by markFinished from another thread is seen by the loop.
     */
    private volatile boolean stopped;

    public ReaderThread(PinPlusDevice device, PinPlusAdapter adapter, final Device.DeviceListener listener) {
        super(listener);
        this.device = device;
        this.adapter = adapter;
        this.latch = new CountDownLatch(1);
    }

    /**
     * Clearing before signalling means the released loop finds no stale command; a command already
     * sent is not recalled.
     */
    public void reset() {
        commandQueue.clear();
        signal();
    }

    /**
     * Only sets a flag; a thread blocked in take or await keeps waiting until a command or a
     * signal wakes it.
     */
    public void markFinished() {
        stopped = true;
    }

    private boolean isStopped() {
        if (stopped) {
            DebugLog.info("this reader thread has finished");
        }
        return stopped;
    }

    /**
     * Counts down whichever latch is current; with a count of one, extra calls have no effect.
     */
    public void signal() {
        latch.countDown();
    }

    public void enqueue(Command command) throws InterruptedException {
        commandQueue.put(command);
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onStarted(device);
        }
        // If the adapter is not connected, no command is ever taken; the listener gets
        // TRANSPORT_ERROR and then onStopped.
        if (device.isConnected()) {
            if (listener != null) {
                listener.onReady(device);
            }
            while (!isStopped()) {
                try {
                    Command command = commandQueue.take();
                    // A fresh latch per command means signals that arrived while the queue was
                    // empty, which hit the previous latch, cannot release this command early.
                    this.latch = new CountDownLatch(1);

                    command.getType().toString();

                    switch (command.getType()) {
                        case Echo:
                            EchoCommand echoCommand = (EchoCommand) command;
                            sendEcho(echoCommand.getData(), echoCommand.getDelay(), echoCommand.getCallback());
                            break;
                        /** Prepare for file loading **/
                        case PrepareFileLoad:
                            PrepareFileLoadCommand prepareFileLoadCommand = (PrepareFileLoadCommand) command;
                            sendPrepareFileLoad(prepareFileLoadCommand.getData(), prepareFileLoadCommand.getCallback());
                            break;
                        /** Load file **/
                        case LoadFile:
                            LoadFileCommand loadFileCommand = (LoadFileCommand) command;
                            sendLoadFile(loadFileCommand.getData(), loadFileCommand.isLastBlock(), loadFileCommand.getCallback());
                            break;
                        /** Enter protected mode **/
                        case EnterProtectedMode:
                            sendEnterProtectedMode(command.getCallback());
                            break;
                        /** Exit protected mode **/
                        case LeaveProtectedModeUnencrypted:
                            sendLeaveProtectedMode(command.getCallback());
                            break;
                        /** Process message **/
                        case ProcessMessage:
                            ProcessMessageCommand processMessageCommand = (ProcessMessageCommand) command;
                            sendProcessMessage(processMessageCommand.getRequest(), processMessageCommand.getCallback());
                            break;
                        /** Show a please wait screen **/
                        case DisplayTextPleaseWait:
                            sendDisplayText(command.getCallback());
                            break;
                        /** Request device info **/
                        case DeviceInfo:
                            sendDeviceInfo(command.getCallback());
                            break;
                        /** Init transaction **/
                        case InitTransaction:
                            sendInitTransaction(command.getCallback());
                            break;
                        /** Wait for card **/
                        case WaitForCard:
                            sendWaitForCard(command.getCallback());
                            break;
                        /** Check current status**/
                        case CardStatus:
                            sendCardStatus(command.getCallback());
                            break;
                        default:
                            DebugLog.error("Unknown reader command received ");
                            // Caught below, so an unknown type becomes GENERAL_ERROR and the loop
                            // moves on without waiting on the latch.
                            throw new RuntimeException("Unknown reader command received " + command.getType());
                    }

                    // Blocks until the command's callback or reset calls signal, with no timeout,
                    // so a callback that never signals holds every later command.
                    latch.await();
                    this.latch = new CountDownLatch(1);
                } catch (Exception e) {
                    // Any failure, including an interrupted take or await, is reported as
                    // GENERAL_ERROR and the loop continues unless the thread is finished.
                    notifyError(device, ReaderError.GENERAL_ERROR);
                }
            }
        } else {
            notifyError(device, ReaderError.TRANSPORT_ERROR);
        }
        if (listener != null) {
            listener.onStopped(device);
        }
    }

    //region PIN+
    private void sendCardStatus(ResponseCallback responseCallback) {
        adapter.requestCardStatus(responseCallback);
    }

    private void sendEnterProtectedMode(ResponseCallback responseCallback) throws IOException {
        adapter.enterProtectedMode(responseCallback);
    }

    private void sendDeviceInfo(ResponseCallback responseCallback) {
        adapter.requestDeviceInfo(responseCallback);
    }

    private void sendProcessMessage(TimedRequest timedRequest, ResponseCallback responseCallback) {
        // The request supplies both the message and its timeout.
        adapter.processMessage(timedRequest.getMessage(), responseCallback, timedRequest.getTimeout());
    }

    private void sendLoadFile(final byte[] postData, boolean isLastBlock, ResponseCallback responseCallback) throws IOException {
        adapter.loadFile(postData, isLastBlock, responseCallback);
    }

    private void sendPrepareFileLoad(byte[] postData, ResponseCallback responseCallback) throws IOException {
        adapter.prepareFileLoad(postData, responseCallback);
    }

    private void sendEcho(final byte[] data, final int delay, ResponseCallback responseCallback) {
        adapter.echo(data, delay, responseCallback);
    }

    private void sendLeaveProtectedMode(ResponseCallback responseCallback) {
        adapter.leaveProtectedMode(responseCallback);
    }

    private void sendInitTransaction(ResponseCallback responseCallback) {
        adapter.initTransaction(responseCallback);
    }

    private void sendDisplayText(ResponseCallback responseCallback) {
        adapter.displayTextPleaseWait(responseCallback);
    }

    private void sendWaitForCard(ResponseCallback responseCallback) {
        adapter.waitForCard(responseCallback);
    }

    /**
     * Reports device info parse failures through their own callback; unlike notifyError, this is
     * not suppressed after the thread finishes.
     */
    public void notifyDeviceInfoError(DeviceInfoException exception, ConnectionType connectionType) {
        if (listener != null) {
            listener.onDeviceInfoError(exception, connectionType);
        }
    }
    //endregion

    public void notifyError(Device mDevice, ReaderError readerError) {
        // Once markFinished has run, errors are dropped so nothing is reported after stop.
        if (isStopped()) {
            return;
        }
        notifyError(mDevice, readerError, null);
    }
}
