package mpay.sdk.lib.interfaces;

public interface TimeoutListener {
    void onCommandTimeout(String action);
}
