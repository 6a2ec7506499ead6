/*
 * Sends commands to a card reader one at a time from a queue drained on a background
 * HandlerThread, and turns the reader's hex responses into typed listener callbacks. Start creates
 * the thread and Handler, which addCommand and the scheduling code need. Stop cancels pending work
 * and quits the thread. addCommand stores cmdParam and commandTimeout in a CommandEntry and posts
 * sendRunnable with a commandDelayTime gap after the previous command; the queue, the sending flag
 * and lastCommandTime are all guarded by queueLock. Subclasses supply the transport and the
 * per-command methods. onDataReceived checks the length and CRC of getCommand(), picks a parser
 * from currentAction, reports to cmdCall, then calls clearAll and scheduleNext to release the next
 * queued entry.
 */
package mpay.sdk.lib;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mpay.sdk.lib.interfaces.CommandListener;
import mpay.sdk.lib.interfaces.DataListener;
import mpay.sdk.lib.interfaces.NextListener;
import mpay.sdk.lib.interfaces.TimeoutListener;
import mpay.sdk.lib.util.Commands;
import mpay.sdk.lib.util.Util;

public abstract class CommonLib implements DataListener {
    public static final String CommonLib_TAG = "CommonLib";
    public static File fpath;
    static boolean debugEnabled = false;
    static boolean fileLogEnabled = false;
    /**
     * Passed into each CommandEntry when it is queued, so SetCommandTimeout only affects commands
     * added after the call; starts at 0.
     */
    private long commandTimeout = 0;
    /**
     * Minimum gap in milliseconds between one command finishing or being cancelled
     * (lastCommandTime) and the next post of sendRunnable. It is read each time a post is
     * scheduled, so a change applies to the next post; 0 means no wait.
     */
    private long commandDelayTime = 0;
    public Context context = null;
    /**
     * Compared in onDataReceived with field 2 of the ';'-separated Commands.COPMMANDS entries to
     * choose how the current response is parsed and which callback receives it.
     */
    public String currentAction = "";
    /**
     * The reference held here goes into every CommandEntry created after SetCmdParam; entries
     * already in the queue keep the reference they were given.
     */
    private Object cmdParam = null;
    Object responseParam = null;
    /**
     * Accumulates response text. For most actions it holds the data parameters; for actions that
     * also fill sb2, it holds the status message. Across a multi-packet response it keeps every
     * packet's data. In this class only clearAll empties it.
     */
    public StringBuilder sb = new StringBuilder();
    /**
     * Holds the raw data parameter for actions that report both a number and a message;
     * Util.hexToInt turns it into the numeric argument of the callback.
     */
    public StringBuilder sb2 = new StringBuilder();
    /**
     * While this is null, onDataReceived does nothing at all: no callback, no buffer reset and no
     * dequeue.
     */
    public CommandListener cmdCall = null;
    /**
     * Called without a null check when a multi-packet response needs another packet, so it must be
     * set through setNextListener before such commands run.
     */
    public NextListener nextCall = null;
    public TimeoutListener timeoutCall = null;
    /**
     * Pending CommandEntry objects, added at the tail; every access in this class happens while
     * holding queueLock.
     */
    List commandQueue = new ArrayList();
    /**
     * Guards commandQueue, sending and lastCommandTime together, so the check of the flag and the
     * post of sendRunnable happen as one step.
     */
    Object queueLock = new Object();
    private HandlerThread handlerThread = null;
    Handler handler = null;
    /**
     * Set when sendRunnable is posted and cleared by scheduleNext or a cancel. While it is true,
     * addCommand only appends and leaves posting to scheduleNext, so a new entry does not cause a
     * second post.
     */
    boolean sending = false;
    /**
     * SystemClock.elapsedRealtime, in milliseconds, of the last finish or cancel. It starts at 0,
     * so the first command normally satisfies the delay check and is posted at once.
     */
    private long lastCommandTime = 0;
    /**
     * Posted and removed through handler; cancelTimeout removes it whenever a response finishes or
     * a command is cancelled.
     */
    Runnable timeoutRunnable = new CommandTimeoutRunnable(this);
    /**
     * The single runnable posted to drain the queue; removeCallbacks on this instance is what
     * cancels a pending send.
     */
    private Runnable sendRunnable = new SendRunnable(this);

    /**
     * Only stores the context; Start must run before any command is queued, because handler is
     * still null here.
     */
    public CommonLib(Context c) {
        context = c;
    }

    // Finishes the current command and schedules the next queued one after the delay time.
    private void scheduleNext() {
        // Removing timeoutRunnable first means it cannot run for the command whose response was
        // just handled.
        cancelTimeout();
        synchronized (queueLock) {
            sending = false;
            // This stamp is what addCommand measures against when a new command arrives after the
            // queue has emptied.
            lastCommandTime = SystemClock.elapsedRealtime();
            // The head entry is not removed here; sendRunnable is simply posted again after
            // commandDelayTime as long as entries remain.
            if (!commandQueue.isEmpty()) {
                sending = true;
                handler.postDelayed(sendRunnable, commandDelayTime);
            }
        }
    }

    /**
     * Abstract operations supplied by the subclass, each taking its own timeout. For the action
     * names matched in onDataReceived, results reach cmdCall through the matching onSMP_ callback,
     * or through onSMP_Response on failure.
     */
    public abstract void Command(String command, long timeout);

    public String GetCurrentAction() {
        return currentAction;
    }

    public Object GetResponseParam() {
        return responseParam;
    }

    public String GetSDKVersion() {
        return "MPay_Lib_V2.0.2";
    }

    public abstract void SMP_DetectBattery(long timeout);

    public abstract void SMP_GetReaderMode(long timeout);

    public abstract void SMP_GetReaderSN(long timeout);

    public abstract void SMP_GetVersion(long timeout);

    public abstract void SMP_GiveUpAction(long timeout);

    public abstract void SMP_ICC_Access(String apdu, long timeout);

    public abstract void SMP_ICC_GetCardStatus(long timeout);

    public abstract void SMP_ICC_PICC_GetCardholderInfo(long timeout);

    public abstract void SMP_ICC_PowerOff(long timeout);

    public abstract void SMP_ICC_PowerOn(long timeout);

    public abstract void SMP_ICC_SetCardPort(int port, long timeout);

    public abstract void SMP_MEM_AT88SC102_AT88SC1604_BlownFuse(String address, int length, String data, long timeout);

    public abstract void SMP_MEM_AT88SC102_AT88SC1604_CompareSecurityCode(String address, String code, long timeout);

    public abstract void SMP_MEM_AT88SC102_AT88SC1604_SwitchSecurityLevel(int level, long timeout);

    public abstract void SMP_MEM_AT88SC153_AT88SC1608_InitializeAuth(String data, long timeout);

    public abstract void SMP_MEM_AT88SC153_AT88SC1608_VerifyAuth(String data, long timeout);

    public abstract void SMP_MEM_AT88SC153_AT88SC1608_VerifyPassword(String password, long timeout);

    public abstract void SMP_MEM_GetCardType(long timeout);

    public abstract void SMP_MEM_PowerOff(long timeout);

    public abstract void SMP_MEM_PowerOn(long timeout);

    public abstract void SMP_MEM_ReadData(String address, int length, long timeout);

    public abstract void SMP_MEM_SLE4428_ReadDataWithPB(String address, int length, long timeout);

    public abstract void SMP_MEM_SLE4428_SLE4442_GetErrorCounter(long timeout);

    public abstract void SMP_MEM_SLE4428_SLE4442_GetPSC(int mode, long timeout);

    public abstract void SMP_MEM_SLE4428_SLE4442_ModifyPSC(String psc, long timeout);

    public abstract void SMP_MEM_SLE4428_SLE4442_VerifyPSC(String psc, long timeout);

    public abstract void SMP_MEM_SLE4428_WriteDataWithPB(String address, int length, String data, long timeout);

    public abstract void SMP_MEM_SLE4442_ReadProtectionData(long timeout);

    public abstract void SMP_MEM_SLE4442_WriteProtectionData(String address, int length, String data, long timeout);

    public abstract void SMP_MEM_SelectCardType(int cardType, long timeout);

    public abstract void SMP_MEM_WriteData(String address, int length, String data, long timeout);

    public abstract void SMP_MagneticCardRead(long timeout);

    public abstract void SMP_MifareClassic_Auth(String keyType, int block, String key, long timeout);

    public abstract void SMP_MifareClassic_AuththenRead(int sector, int keyType, String key, int block, int count, long timeout);

    public abstract void SMP_MifareClassic_Decrement(int sector, int block, String value, long timeout);

    public abstract void SMP_MifareClassic_Increment(int sector, int block, String value, long timeout);

    public abstract void SMP_MifareClassic_ReadBlock(int sector, int block, long timeout);

    public abstract void SMP_MifareClassic_WriteBlock(int sector, int block, String data, long timeout);

    public abstract void SMP_MifareUltralight_Auth(String key, long timeout);

    public abstract void SMP_MifareUltralight_ReadPage(int page, long timeout);

    public abstract void SMP_MifareUltralight_WriteKey(String key, long timeout);

    public abstract void SMP_MifareUltralight_WritePage(int page, String data, long timeout);

    public abstract void SMP_PICC_Access(String apdu, long timeout);

    public abstract void SMP_PICC_Activate(long timeout);

    public abstract void SMP_PICC_Deactivate(long timeout);

    public abstract void SMP_PICC_GetCardType(long timeout);

    public abstract void SMP_PICC_RATS(long timeout);

    public abstract void SMP_SetBluetoothDeviceName(String name, long timeout);

    public abstract void SMP_SetReaderSN(String sn, long timeout);

    public abstract void SMP_SetSleepTimer(int time, long timeout);

    /**
     * Takes effect only for commands queued after this call, because addCommand reads cmdParam at
     * enqueue time.
     */
    public void SetCmdParam(Object param) {
        cmdParam = param;
    }

    /**
     * Example: with 1000 ms set, scheduleNext posts the next entry 1000 ms after a response
     * completes, and cancelCurrentCommand waits the same 1000 ms after a cancel.
     */
    public void SetCommandDelayTime(long time) {
        commandDelayTime = time;
    }

    public void SetCommandTimeout(long time) {
        commandTimeout = time;
    }

    /**
     * A second call keeps the existing thread and Handler and only drops queued and pending
     * commands. The first call must come before addCommand, because addCommand posts to handler
     * without a null check.
     */
    protected void Start() {
        if (handler != null) {
            cancelAllCommands();
            return;
        }
        // Every runnable posted through handler runs on this one thread, so sends and timeouts
        // never run at the same time as each other.
        handlerThread = new HandlerThread("AsyncCmd");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    /**
     * cancelAllCommands runs before handler is set to null because it needs handler to remove the
     * pending runnables. After Stop, a later Start builds a fresh thread. Exceptions are printed
     * rather than thrown.
     */
    protected void Stop() {
        try {
            if (handler != null) {
                cancelAllCommands();
                handler = null;
            }
            if (handlerThread != null) {
                // HandlerThread.quit stops the looper without running messages still in its queue.
                handlerThread.quit();
                handlerThread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Before Start or after Stop, handler is null; the resulting NullPointerException is caught
     * and printed instead of reaching the caller.
     */
    final void cancelTimeout() {
        try {
            handler.removeCallbacks(timeoutRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one entry. If no send is scheduled, it posts sendRunnable right away when
     * commandDelayTime has already passed since lastCommandTime, otherwise after the remaining
     * time minus 500 ms. When sending is already true, the entry waits for scheduleNext.
     */
    final void addCommand(String command, String action, boolean addCrc, boolean stream) {
        synchronized (queueLock) {
            // The entry gets the current cmdParam reference and the commandTimeout value as they
            // are at this moment.
            commandQueue.add(new CommandEntry(this, command, action, addCrc, cmdParam, commandTimeout));
            if (!sending) {
                sending = true;
                // elapsedRealtime only moves forward and keeps counting during device sleep, so
                // changes to the wall clock do not affect the gap.
                long sinceLast = SystemClock.elapsedRealtime() - lastCommandTime;
                if (sinceLast >= commandDelayTime) {
                    handler.post(sendRunnable);
                } else {
                    // Example: a 2000 ms delay with 800 ms elapsed gives (2000 − 800) − 500 = 700
                    // ms. A 600 ms delay with 400 ms elapsed gives −300, which Handler treats as
                    // no delay.
                    handler.postDelayed(sendRunnable, (commandDelayTime - sinceLast) - 500);
                }
            }
        }
    }

    /**
     * Same as addCommand, with action given before command.
     */
    final void enqueueCommand(String action, String command, boolean addCrc, boolean stream) {
        addCommand(command, action, addCrc, stream);
    }

    /**
     * Empties the queue and removes any pending timeout and send. sb, sb2, the receive buffer and
     * lastCommandTime are left unchanged. Clearing sending lets the next addCommand post again.
     * handler is null-checked here and cancelTimeout catches its own error, so this is callable
     * before Start.
     */
    public void cancelAllCommands() {
        cancelTimeout();
        synchronized (queueLock) {
            sending = false;
            if (!commandQueue.isEmpty()) {
                commandQueue.clear();
            }
            if (handler != null) {
                handler.removeCallbacks(sendRunnable);
            }
        }
    }

    /**
     * Drops the current command, stamps lastCommandTime, and restarts draining after
     * commandDelayTime if entries remain.
     */
    public void cancelCurrentCommand() {
        cancelTimeout();
        synchronized (queueLock) {
            if (handler != null) {
                handler.removeCallbacks(sendRunnable);
            }
            // When nothing is being sent, the head entry, if any, is removed. When a send is in
            // flight, only the flag is cleared.
            if (!sending && !commandQueue.isEmpty()) {
                commandQueue.remove(0);
            } else {
                sending = false;
            }
            // The gap before the next post is therefore measured from the cancel, not from the
            // last response.
            lastCommandTime = SystemClock.elapsedRealtime();
            if (!commandQueue.isEmpty()) {
                sending = true;
                handler.postDelayed(sendRunnable, commandDelayTime);
            }
        }
    }

    /**
     * Resets both accumulators and, through clearCommand, the receive buffer. onDataReceived calls
     * it after every finished response and before scheduleNext, so the next response starts empty.
     */
    public void clearAll() {

        sb.delete(0, sb.length());
        sb2.delete(0, sb2.length());
        clearCommand();
    }

    /**
     * Subclass hook that empties the receive buffer. Between packets of a multi-packet response it
     * is called on its own, so sb keeps the data gathered so far.
     */
    protected abstract void clearCommand();

    /**
     * Returns everything received so far. onDataReceived reads the length header at characters 2
     * to 6 and passes the whole string to the Commands and Util helpers.
     */
    protected abstract String getCommand();

    /**
     * When true, a frame shorter than its declared length is left in place until more data
     * arrives, instead of failing with the length error.
     */
    protected abstract boolean isStreamMode();

    /**
     * Nothing happens while cmdCall is null. The raw-command action skips every check. Any other
     * frame must reach its declared length and pass the CRC check before currentAction picks a
     * parser. A finished branch calls its callback, then clearAll and scheduleNext. The
     * multi-packet branches instead ask for the next packet and keep the command in flight.
     */
    @Override
    public void onDataReceived() {
        if (cmdCall != null) {
            String cmd = getCommand();
            // Field 2 of each ';'-separated COPMMANDS entry is an action name. For the action in
            // entry 0, the buffer goes to onSMP_Command as it stands, with success true and no
            // length or CRC test.
            if (Commands.COPMMANDS[0].split(";")[2].equals(currentAction)) {
                cmdCall.onSMP_Command(true, cmd);
                clearAll();
                scheduleNext();
            } else if (cmd.length() >= 6) {
                // Full frame: payload length (hex chars) plus 8 chars of header and trailer
                if (cmd.length() >= (Util.hexToInt(cmd.substring(2, 6)) << 1) + 8) {
                    // In every branch below, "00" selects the success callback and any other code
                    // goes to onSMP_Response.
                    String respCode = Commands.getResponseIndex(cmd);

                    // The CRC is checked over the whole buffer before any action-specific parsing,
                    // so a bad frame never reaches a success callback.
                    if (Util.isCRCCorrect(cmd)) {
                        // Actions are tried in COPMMANDS order from entry 1 to entry 50. A valid
                        // frame whose action matches none of them gets no callback, and the buffer
                        // and queue are left as they are.
                        if (Commands.COPMMANDS[1].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                // The data is split by Commands.splitMagneticCardData, and its
                                // first four strings go to the callback in order.
                                sb.append(Commands.getDataParameters(cmd));
                                String[] tracks = Commands.splitMagneticCardData(sb.toString());
                                cmdCall.onSMP_MagneticCardRead(true, tracks[0], tracks[1], tracks[2], tracks[3]);
                            } else {

                                // Device error codes are passed negated; the CRC and length errors
                                // at the end of this method are passed without negation.
                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[2].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                // sb gets the readable mode message and sb2 the raw data
                                // parameter, which becomes the numeric mode in the callback.
                                sb.append(Commands.getReaderModeResponseMessage(cmd));
                                sb2.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_GetReaderMode(true, Util.hexToInt(sb2.toString()), sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[3].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                // The data parameter arrives as hex and is decoded to ASCII text
                                // before it is reported.
                                cmdCall.onSMP_GetVersion(true, Util.hexToASCII(sb.toString()));
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[4].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_SetBluetoothDeviceName(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[5].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_GetReaderSN(true, sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[6].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_SetReaderSN(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[7].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_GiveUpAction(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[8].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                // Same pattern as the reader mode branch: a status message in sb
                                // and a number parsed from sb2.
                                sb.append(Commands.getBatteryStatusResponseMessage(cmd));
                                sb2.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_DetectBattery(true, Util.hexToInt(sb2.toString()), sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[9].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_SetSleepTimer(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[10].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_ICC_SetCardPort(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[11].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                // Same message-plus-number pattern, here for the ICC card status.
                                sb.append(Commands.getICCStatusResponseMessage(cmd));
                                sb2.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_ICC_GetCardStatus(true, Util.hexToInt(sb2.toString()), sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[12].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_ICC_PowerOn(true, sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[13].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_ICC_PowerOff(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[14].split(";")[2].equals(currentAction)) {
                            // When more packets follow, this packet's data is kept in sb, and the
                            // calling thread sleeps 500 ms (SystemClock.sleep ignores interrupts)
                            // before nextCall asks for the next packet. scheduleNext is not
                            // called, so the timeout stays pending and no new command is dequeued.
                            if (Util.haveNextPackageToSend(cmd)) {
                                sb.append(Commands.getDataParameters(cmd));
                                SystemClock.sleep(500);
                                nextCall.onBoardReadyReceiveNext();
                                // Only the receive buffer is cleared between packets. sb keeps
                                // each packet's data, so the success callback gets all of it.
                                clearCommand();
                            } else if (respCode.equals("00")) {

                                // The last packet's data is appended to the earlier ones, so the
                                // callback receives the whole response.
                                sb.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_ICC_Access(true, sb.toString());
                                clearAll();
                                scheduleNext();
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                                clearAll();
                                scheduleNext();
                            }
                        } else if (Commands.COPMMANDS[15].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                // The data is split by Commands.splitCardInfoData, and its first
                                // four strings go to the callback in order.
                                String[] cardholder = Commands.splitCardInfoData(sb.toString());
                                cmdCall.onSMP_ICC_PICC_GetCardholderInfo(true, cardholder[0], cardholder[1], cardholder[2], cardholder[3]);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[16].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MEM_SelectCardType(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[17].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_MEM_PowerOn(true, sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[18].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                // Same message-plus-number pattern, here for the memory card type.
                                sb.append(Commands.getMEMCardTypeResponseMessage(cmd));
                                sb2.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_MEM_GetCardType(true, Util.hexToInt(sb2.toString()), sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[19].split(";")[2].equals(currentAction)) {
                            // Multi-packet handling identical to the ICC access branch, with the
                            // joined data going to onSMP_MEM_ReadData.
                            if (Util.haveNextPackageToSend(cmd)) {
                                sb.append(Commands.getDataParameters(cmd));
                                SystemClock.sleep(500);
                                nextCall.onBoardReadyReceiveNext();
                                clearCommand();
                            } else if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_MEM_ReadData(true, sb.toString());
                                clearAll();
                                scheduleNext();
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                                clearAll();
                                scheduleNext();
                            }
                        } else if (Commands.COPMMANDS[20].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MEM_WriteData(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[21].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MEM_PowerOff(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[22].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                // The error counter is reported as the integer parsed from the
                                // data parameter, not as text.
                                cmdCall.onSMP_MEM_SLE4428_SLE4442_GetErrorCounter(true, Util.hexToInt(sb.toString()));
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[23].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MEM_SLE4428_SLE4442_VerifyPSC(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[24].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_MEM_SLE4428_SLE4442_GetPSC(true, sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[25].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MEM_SLE4428_SLE4442_ModifyPSC(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[26].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_MEM_SLE4428_ReadDataWithPB(true, sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[27].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MEM_SLE4428_WriteDataWithPB(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[28].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_MEM_SLE4442_ReadProtectionData(true, sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[29].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MEM_SLE4442_WriteProtectionData(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[30].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MEM_AT88SC153_AT88SC1608_InitializeAuth(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[31].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MEM_AT88SC153_AT88SC1608_VerifyAuth(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[32].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MEM_AT88SC153_AT88SC1608_VerifyPassword(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[33].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MEM_AT88SC102_AT88SC1604_CompareSecurityCode(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[34].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MEM_AT88SC102_AT88SC1604_SwitchSecurityLevel(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[35].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MEM_AT88SC102_AT88SC1604_BlownFuse(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[36].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                // Same message-plus-number pattern, here for the contactless card
                                // type.
                                sb.append(Commands.getPICCTypeResponseMessage(cmd));
                                sb2.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_PICC_GetCardType(true, Util.hexToInt(sb2.toString()), sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[37].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_PICC_Activate(true, sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[38].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_PICC_Deactivate(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[39].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_PICC_RATS(true, sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[40].split(";")[2].equals(currentAction)) {
                            // Multi-packet handling identical to the ICC access branch, with the
                            // joined data going to onSMP_PICC_Access.
                            if (Util.haveNextPackageToSend(cmd)) {
                                sb.append(Commands.getDataParameters(cmd));
                                SystemClock.sleep(500);
                                nextCall.onBoardReadyReceiveNext();
                                clearCommand();
                            } else if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_PICC_Access(true, sb.toString());
                                clearAll();
                                scheduleNext();
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                                clearAll();
                                scheduleNext();
                            }
                        } else if (Commands.COPMMANDS[41].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MifareClassic_Auth(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[42].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_MifareClassic_ReadBlock(true, sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[43].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MifareClassic_WriteBlock(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[44].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MifareClassic_Increment(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[45].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MifareClassic_Decrement(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[46].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MifareUltralight_Auth(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[47].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MifareUltralight_WriteKey(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[48].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                cmdCall.onSMP_MifareUltralight_ReadPage(true, sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[49].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                cmdCall.onSMP_MifareUltralight_WritePage(true);
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        } else if (Commands.COPMMANDS[50].split(";")[2].equals(currentAction)) {
                            if (respCode.equals("00")) {

                                sb.append(Commands.getDataParameters(cmd));
                                // Authentication and read happen in one exchange, so only the
                                // block data comes back on success.
                                cmdCall.onSMP_MifareClassic_AuththenRead(true, sb.toString());
                            } else {

                                cmdCall.onSMP_Response(-Util.hexToInt(respCode), Commands.getResponseMessage(cmd), currentAction);
                            }
                            clearAll();
                            scheduleNext();
                        }
                    } else {

                        // A frame that fails the CRC check is reported with the code from "03",
                        // then discarded, and the queue moves on; the same frame is not retried
                        // here.
                        cmdCall.onSMP_Response(Util.hexToInt("03"), Commands.getCRCErrorMessage(), currentAction);
                        clearAll();
                        scheduleNext();
                    }
                } else if (!isStreamMode()) {
                    // Reached only outside stream mode, when the frame is shorter than its
                    // declared length; it is reported with the code from "23" and discarded.
                    // Buffers under 6 characters reach neither branch and wait for more data.
                    cmdCall.onSMP_Response(Util.hexToInt("23"), Commands.getReceiveLengthErrorMessage(), currentAction);
                    clearAll();
                    scheduleNext();
                }
            }
        }
    }

    /**
     * Until this is set, onDataReceived ignores all incoming data, and queued commands are not
     * advanced by responses.
     */
    public void setCommandListener(CommandListener c) {
        cmdCall = c;
    }

    public void setCommandTimeoutListener(TimeoutListener c) {
        timeoutCall = c;
    }

    /**
     * Sends one command string; addCrc tells the subclass whether to append a CRC before sending.
     */
    protected abstract void sendCommand(String command, boolean addCrc);

    protected abstract void sendCommand(String[] commands);

    /**
     * Must be called before any multi-packet command, because onDataReceived calls nextCall
     * without a null check between packets.
     */
    protected void setNextListener(NextListener c) {
        nextCall = c;
    }
}
