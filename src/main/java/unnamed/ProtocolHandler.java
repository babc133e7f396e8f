/*
 * Callback contract of sixteen methods. Most are void notifications that carry ints, shorts and
 * strings. onFlag and isReady answer with a boolean, getSession returns a MainController, and
 * setCallback attaches a Callback2.
 */
package unnamed;

public interface ProtocolHandler
{
    public void onReset();

    public void onUserInfo(int uin, String skey, String sid, boolean isVip, String email, int gender, String face);

    public void onPayload(int packetLength, HttpRequest2 packetData);

    public void onNotify(int tipType, String url, String tip);

    public void onCode(short respCode, String notice);

    public void onProgress(int sent, int total);

    public void onText(int dimColor, String text);

    public void onSize(int dimColor, int dimWidth);

    public void onPair(String key, String value);

    public boolean onFlag(boolean needCloseConnection);

    public void setCallback(Callback2 callback);

    public void onNamedText(int stateType, String text);

    public void onLabel(int headerPresent, String label);

    public void onDetail(int action, String animationName, String info);

    public MainController getSession();

    public boolean isReady();
}
