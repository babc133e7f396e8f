/*
 * Static helpers for text and bytes. They decode raw UTF-8 through DataInputStream, pull one value
 * out of a query string, encode a String to UTF-8, write bytes as hex, split on a literal
 * separator, search an int array and read a big-endian int. The methods keep no state and do not
 * call each other.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

public final class TextUtil {

    static {
        new Random();
    }

    /**
     * 读取UTF-8数组, 并转为字符串
     *
     * @param paramArrayOfByte 字节数组
     * @param paramInt 未使用
     * @param paramLen 数组元素个数
     * @return UTF-8字符串
     */
    public static String readUtfBytes(byte[] paramArrayOfByte,int paramInt,int paramLen)
    {
        String _tmpString = "";
        // Null input or zero length returns the empty string without building any stream.
        if ((paramArrayOfByte == null) || (paramLen == 0))
        {
            return _tmpString;
        }

        DataInputStream dataInputStream = null;
        ByteArrayInputStream byteArrayInputStream = null;

        try
        {
            // readUTF需要两字节的长度前缀
            byte[] _UTFBuffer = new byte[paramLen + 2];
            // The length goes in high byte first, then low byte: 300 is written as 1 and 44, and
            // only the low 16 bits are kept.
            _UTFBuffer[0] = ((byte)(paramLen >> 8));
            _UTFBuffer[1] = ((byte)paramLen);
            System.arraycopy(paramArrayOfByte, 0, _UTFBuffer, 2, paramLen);

            byteArrayInputStream = new ByteArrayInputStream(_UTFBuffer);
            dataInputStream = new DataInputStream(byteArrayInputStream);
            // readUTF decodes Java's modified UTF-8; malformed data throws UTFDataFormatException,
            // an IOException, and the method returns "".
            _tmpString = dataInputStream.readUTF();
        }
        catch (IOException localIOException2)
        {
            return _tmpString;
        }
        catch (Exception localException)
        {
        }finally {
            // Runs on the early return too, closing both streams.
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException ex1) {
                }
            }
            if (byteArrayInputStream != null) {
                try {
                    byteArrayInputStream.close();
                } catch (IOException localIOException8) {
                }
            }
        }
        return _tmpString;
    }

    //?name=value&...
    public static String getQueryParam(String paramString1,String paramString2) {
        // A null or empty name or query gives "".
        if ((paramString1 != null) && (paramString2 != null) && (paramString1.length() != 0) &&
                (paramString2.length() != 0)) {
            int _tmp_1_ = -1;
            int _tmp_aind = -1;
            int _tmp_7_ = 0;

            int j = paramString1.length();
            String str1 = "?" + paramString1 + "=";
            String str2 = "&" + paramString1 + "=";
            String str3 = paramString1 + "=";
            // Looks for the name after '?', then after '&', then at the very start; the first form
            // found in that order wins, even if another appears earlier in the string.
            int k = paramString2.indexOf(str1);
            int m = paramString2.indexOf(str2);
            boolean bool1 = paramString2.startsWith(str3);

            // The value starts after the prefix character, the name and '='. With name "id" in
            // "a=1&id=42&b=3", "&id=" is at 3, so the start is 3 + 1 + 2 + 1 = 7, and the next '&'
            // at 9 gives "42". A name found nowhere returns "".
            if (k != _tmp_1_)
                _tmp_7_ = k + 1 + j + 1;
            else if (m != _tmp_aind)
                _tmp_7_ = m + 1 + j + 1;
            else if (!bool1)
                return "";
            else
                _tmp_7_ = j + 1;

            // The value runs to the next '&' or to the end of the string, so a name followed
            // directly by '&' gives "".
            int n = paramString2.indexOf('&', _tmp_7_);

            String str4 = "";
            if (n == _tmp_aind) {
                str4 = paramString2.substring(_tmp_7_);
            }
            else {
                str4 = paramString2.substring(_tmp_7_, n);
            }
            return str4;
        } else {
            return "";
        }
    }

    /**
     * Null gives null; an empty string gives an empty array.
     */
    public static byte[] toUtf8Bytes(String paramString) {
        if (paramString == null) {
            return null;
        }

        int _localLength = paramString.length();
        // Four bytes per char is the largest encoding used, so the buffer cannot overflow; only
        // the used part is copied out below.
        byte[] _utf8Bytes = new byte[_localLength << 2];
        int k = 0;
        for (int l = 0; l < _localLength; l++) {
            char _tempChar = paramString.charAt(l);

            // Each char is encoded on its own: 'é' (233) becomes 0xC3 0xA9, and U+4E2D becomes
            // 0xE4 0xB8 0xAD.
            if (_tempChar < 128) {
                _utf8Bytes[(k++)] = (byte)_tempChar;
            }
            else if (_tempChar < 2048) {
                _utf8Bytes[(k++)] = (byte)(_tempChar >> 6 & 0x1F | 0xC0);
                _utf8Bytes[(k++)] = (byte)(_tempChar & 0x3F | 0x80);
            }
            else if (_tempChar < 65536) {
                _utf8Bytes[(k++)] = (byte)(_tempChar >> 12 & 0xF | 0xE0);
                _utf8Bytes[(k++)] = (byte)(_tempChar >> 6 & 0x3F | 0x80);
                _utf8Bytes[(k++)] = (byte)(_tempChar & 0x3F | 0x80);
            }
            else if (_tempChar < 2097152) {
                _utf8Bytes[(k++)] = (byte)(_tempChar >> 18 & 0x7 | 0xF0);
                _utf8Bytes[(k++)] = (byte)(_tempChar >> 12 & 0x3F | 0x80);
                _utf8Bytes[(k++)] = (byte)(_tempChar >> 6 & 0x3F | 0x80);
                _utf8Bytes[(k++)] = (byte)(_tempChar & 0x3F | 0x80);
            }
        }

        // Trims to the k bytes actually written.
        byte[] arrayOfByte2 = new byte[k];
        for (int l = 0; l < k; l++) {
            arrayOfByte2[l] = _utf8Bytes[l];
        }
        return arrayOfByte2;
    }

    /**
     * Upper-case hex, two digits per byte, no separator; the array must not be null.
     */
    public static String toHex(byte[] paramArrayOfByte)
    {
        StringBuffer localStringBuffer = new StringBuffer();
        for (int i = 0; i < paramArrayOfByte.length; i++)
        {
            int j = paramArrayOfByte[i];
            // Undoes sign extension: byte -1 becomes 255, giving "FF", while 10 gives "0A".
            if (j < 0) {
                j += 256;
            }
            int k = j / 16;
            int m = j - (k << 4);
            char c1;
            if (k > 9) {
                c1 = (char)(k - 10 + 65);
            }
            else {
                c1 = (char)(k + 48);
            }
            char c2;
            if (m > 9) {
                c2 = (char)(m - 10 + 65);
            }
            else {
                c2 = (char)(m + 48);
            }
            String str = "";
            str = str + new Character(c1).toString();
            str = str + new Character(c2).toString();
            localStringBuffer.append(str);
        }
        return localStringBuffer.toString();
    }

    /**
     * Splits on a literal separator and keeps empty fields: "a,,b" split by "," gives a, an empty
     * string and b, and a trailing separator adds a trailing empty string. The result always has
     * at least one element.
     */
    public static String[] splitString(String paramString1, String paramString2)
    {
        Vector _vec = new Vector();
        int j = 0;
        int k;
        // The separator must be non-empty, since indexOf of an empty string matches at j and j
        // would never advance.
        while ((k = paramString1.indexOf(paramString2, j)) != -1) {
            _vec.addElement(paramString1.substring(j, k));
            j = k + paramString2.length();
        }
        _vec.addElement(paramString1.substring(j, paramString1.length()));
        String[] _results = new String[_vec.size()];
        for (j = 0; j < _results.length; j++) {
            _results[j] = ((String)_vec.elementAt(j));
        }
        return _results;
    }

    /**
     * Returns the first matching index, or -1 when the value is absent or the array is empty.
     */
    public static int indexOfInt(int paramInt, int[] paramArrayOfInt) {
        for (int i = 0; i < paramArrayOfInt.length; i++) {
            if (paramInt == paramArrayOfInt[i]) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Big-endian: bytes 0, 0, 1, 2 at paramInt give 258. Masking with 0xFF keeps negative bytes
     * from sign-extending, and paramInt + 3 must be inside the array.
     */
    public static int readInt(byte[] paramArrayOfByte, int paramInt) {
        return ((paramArrayOfByte[paramInt] & 0xFF) << 24) + ((paramArrayOfByte[(paramInt + 1)] & 0xFF) << 16) + ((paramArrayOfByte[(paramInt + 2)] & 0xFF) << 8) + (paramArrayOfByte[(paramInt + 3)] & 0xFF);
    }

}
