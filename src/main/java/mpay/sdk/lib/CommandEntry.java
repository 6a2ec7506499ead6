package mpay.sdk.lib;

/** A queued command; SendCommand does the sending. */
final class CommandEntry extends Command {
    private final Command send;

    CommandEntry(CommonLib lib, String command, String action, boolean addCrc, Object param, long timeout) {
        super(lib, action, param, timeout);
        send = new SendCommand(lib, action, command, addCrc, param, timeout);
    }

    @Override
    void execute() {
        send.execute();
    }
}
