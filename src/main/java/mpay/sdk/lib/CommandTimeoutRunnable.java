/*
 * Handles a command timeout by telling any timeout listener the current action, then cancelling
 * the current command.
 */
package mpay.sdk.lib;

final class CommandTimeoutRunnable implements Runnable {
    private CommonLib lib=null;

    CommandTimeoutRunnable(CommonLib lib){
        this.lib=lib;
    }

    @Override
    public final void run() {
        try {
                if(lib.timeoutCall!=null)  lib.timeoutCall.onCommandTimeout(lib.currentAction);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached even when the listener throws, because that exception is caught above.
        lib.cancelCurrentCommand();
    }
}
