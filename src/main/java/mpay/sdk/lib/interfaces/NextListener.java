package mpay.sdk.lib.interfaces;

public interface NextListener {
    void onBoardReadyReceiveNext();
}
