package mpay.sdk.lib.interfaces;

public interface DataListener {
    void onDataReceived();
}
