/*
 * Gathers handset facts from system and application properties and holds shared static state. The
 * static initializer classifies the device once, from its platform string, into a code that
 * getPlatformType returns. It also sets up two byte arrays and two flags. The IMEI, IMSI and
 * cell-id getters return an empty string when their property is absent or empty, while getChannel
 * and getPaddedImei fall back to fixed defaults.
 */
package unnamed;

public abstract class PlatformInfo {
    public static byte[] keyBytes;
    public static byte[] dataBytes;
    private static int platformCode;
    /**
     * SettingsScreen also loads ready from its settings record and saves it there.
     */
    public static boolean ready;
    public static boolean extraFlag;
    
    public static final int getPlatformType() {
        return PlatformInfo.platformCode;
    }
    
    public static final String getPlatform() {
        // Returns null when the property is not defined; the static initializer handles that case.
        return System.getProperty("microedition.platform");
    }
    
    public static final String getChannel() {
        // Needs GameScreen's instance and its midlet to exist when called. A missing or empty
        // channel property yields "kjava".
        final String appProperty = GameScreen.getInstance().getMidlet().getAppProperty("Tencent-Channel");
        if (appProperty != null && appProperty.length() != 0) {
            return appProperty;
        }
        return "kjava";
    }
    
    public static final String getImei() {
        String property;
        if ((property = System.getProperty("com.nokia.mid.imei")) == null || property.length() == 0) {
            property = "";
        }
        return property;
    }
    
    // IMEI padded with zeros or cut to exactly 15 digits
    public static final String getPaddedImei() {
        String result = "000000000000000";
        final String property;
        // An absent or empty property yields fifteen zeros. A 13-character IMEI gets two zeros
        // appended, and a 17-character one keeps its first 15.
        if ((property = System.getProperty("com.nokia.mid.imei")) != null && property.length() != 0) {
            final int length = property.length();
            result = property;
            if (length < 15) {
                final StringBuffer sb = new StringBuffer(15);
                sb.append(property);
                for (int i = 15 - length; i > 0; --i) {
                    sb.append("0");
                }
                result = sb.toString();
            }
            else if (length > 15) {
                result = result.substring(0, 15);
            }
        }
        return result;
    }
    
    public static final String getImsi() {
        String property;
        if ((property = System.getProperty("com.nokia.mid.imsi")) == null || property.length() == 0) {
            property = "";
        }
        return property;
    }
    
    public static final String getCellId() {
        String property;
        if ((property = System.getProperty("Cell-ID")) == null || property.length() == 0) {
            property = "";
        }
        return property;
    }
    
    public static final void markReady(final boolean value) {
        // Sets ready and, if a SettingsScreen has been built, saves the settings so the flag is
        // written to the stored record.
        PlatformInfo.ready = true;
        final SettingsScreen instance;
        if ((instance = SettingsScreen.getInstance()) != null) {
            instance.saveSettings();
        }
    }
    
    static {
        keyBytes = new byte[] { 77, 84, 84, 49, 48, 95, 66, 69, 84, 65, 49, 95, 66, 85, 73, 76, 68, 48, 48, 51, 54 };
        dataBytes = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
        PlatformInfo.ready = false;
        PlatformInfo.extraFlag = false;
        
        // classify the handset by its platform string
        final String platform;
        if ((platform = getPlatform()) != null) {
            final String lowerCase = platform.toLowerCase();
            // The model-specific substring is tested before the broader vendor substring, so those
            // handsets get code 2 rather than 1. Platforms that match nothing, and a null
            // platform, also get 2.
            if (lowerCase.indexOf("sonyericsson") != -1 || lowerCase.indexOf("nokia5700") != -1) {
                PlatformInfo.platformCode = 2;
            }
            else if (lowerCase.indexOf("nokia") != -1) {
                PlatformInfo.platformCode = 1;
            }
            else if (lowerCase.indexOf("j2me") != -1 || lowerCase.indexOf("mot") != -1 || lowerCase.indexOf("motorola") != -1) {
                PlatformInfo.platformCode = 3;
            }
            else {
                PlatformInfo.platformCode = 2;
            }
        }
        else {
            PlatformInfo.platformCode = 2;
        }
    }
}
