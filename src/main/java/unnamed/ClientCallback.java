package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * What the network client (Session) calls when a message or a connection event arrives.
 * Channel 1 is the platform, channel 2 the game server; logic messages go to handlePacket.
 */
public interface ClientCallback {
    void handlePacket(InputMessage msg);

    void onConnectState(boolean truncated, byte channel);

    void onNetworkState(byte code, byte channel);

    void onNetworkError(byte kind, byte channel, Exception exception);

    void showServerFetching();

    void onServerListReceived(ServerInfo[] infos);

    void onIdentify(byte code);

    void enterServer();

    void onLoginResult(boolean isRetry, int resultCode);

    void onCommandResponse(CommandResponse response);

    void onResponse(ServerResponse response);

    void onForm(MenuDefinition definition);

    void onItemsUpdated(ItemUpdate[] updates);

    void onRegisterResult(boolean ok, int code, String account, String password);

    void onPasswordChangeResult(int code);

    void onRecoverResult(int code, String password, String account);

    void onOldAccounts(int code, OldAccount[] accounts);

    void showNotice(String message);

    void showServerClosed();

    void showSystemText(String text);

    void setExitUrl(String url, boolean reset);

    MIDlet getMidlet();

    String[] loadTpuids();

    void saveTpuid(String tpuid);
}
