package mpay.sdk.lib;

abstract class Command {
    final String action;
    final Object param;
    final long timeout;

    Command(CommonLib lib, String action, Object param, long timeout) {
        this.action = action;
        this.param = param;
        this.timeout = timeout;
    }

    abstract void execute();
}
