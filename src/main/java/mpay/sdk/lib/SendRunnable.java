package mpay.sdk.lib;

/** The queue's send step; CommandQueueRunner does the work. */
final class SendRunnable implements Runnable {
    private final Runnable runner;

    SendRunnable(CommonLib lib) {
        runner = new CommandQueueRunner(lib);
    }

    @Override
    public void run() {
        runner.run();
    }
}
