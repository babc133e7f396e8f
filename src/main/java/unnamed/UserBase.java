/*
 * A JCE struct named MTT.UserBase holding identity strings, a session key byte array, a gender int
 * and a vip flag, serialized under tags 0 to 8 in declaration order; writeTo and readFrom must
 * give each field the same tag.
 */
package unnamed;

public final class UserBase extends JceStruct {

    /**
     * Defaults differ from the reset values in readFrom: gender starts at 1 and vip at true here,
     * but at 0 and false before a read.
     */
    public UserBase() {
        userId = "";
        sessionKey = new byte[1];
        nickname = "";
        email = "";
        phone = "";
        avatarUrl = "";
        signature = "";
        gender = 1;
        vip = true;
    }
    public String userId;
    public byte sessionKey[];
    public String nickname;
    public String email;
    public String phone;
    public String avatarUrl;
    public String signature;
    public int gender;
    public boolean vip;

    public final String getStructName() {
        return "MTT.UserBase";
    }

    public final boolean equals(Object obj) {
        UserBase userbase = (UserBase) obj;
        return userId.equals(userbase.userId) && sessionKey.equals(userbase.sessionKey) && nickname.equals(userbase.nickname) && email.equals(userbase.email) && phone.equals(userbase.phone) && avatarUrl.equals(userbase.avatarUrl) && signature.equals(userbase.signature) && ValueCompare.intEquals(gender, userbase.gender) && ValueCompare.boolEquals(vip, userbase.vip);
    }

    public final void writeTo(DataWriter datawriter) {
        try {
            datawriter.write(userId, 0);
            datawriter.write(sessionKey, 1);
            datawriter.write(nickname, 2);
            datawriter.write(email, 3);
            datawriter.write(phone, 4);
            datawriter.write(avatarUrl, 5);
            datawriter.write(signature, 6);
            datawriter.write(gender, 7);
            datawriter.write(vip, 8);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Tags 0 to 5 are read with the flag true and tags 6 to 8 with false. Each field is reset
     * before its read, except that sessionKey's one-byte placeholder is simply replaced by
     * readBytes, which gets no default. Exceptions are printed and swallowed, so fields after a
     * failure keep their previous values.
     */
    public final void readFrom(DataReader datareader) {
        try {
            userId = "";
            userId = datareader.read(userId, 0, true);
            sessionKey = new byte[1];
            sessionKey[0] = 0;
            sessionKey = datareader.readBytes(1, true);
            nickname = "";
            nickname = datareader.read(nickname, 2, true);
            email = "";
            email = datareader.read(email, 3, true);
            phone = "";
            phone = datareader.read(phone, 4, true);
            avatarUrl = "";
            avatarUrl = datareader.read(avatarUrl, 5, true);
            signature = "";
            signature = datareader.read(signature, 6, false);
            gender = 0;
            gender = datareader.read(gender, 7, false);
            vip = false;
            vip = datareader.readBoolean(8, false);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
