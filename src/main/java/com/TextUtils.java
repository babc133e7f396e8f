package com;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import unnamed.Codec;
import unnamed.PortalConfig;

public final class TextUtils
{

	private TextUtils() {
	}
	
	/**
	 * Retrieves the UTF-8 byte representation of this string.
	 * 
	 * @return the UTF-8 byte representation of this string
	 */
	public static byte[] toUtf8(String string) {
		int count = string.length();   
		// Four bytes per char is the most any branch below writes, so the buffer never overflows.
		// A Java char never reaches 0x10000, so the four-byte branch never runs and surrogate
		// pairs come out as two three-byte sequences.
		byte result[] = new byte[count << 2];   //4X the size
		int index = 0;   
		char ch;   
		int i = 0;   

		for (i = 0; i < count; ++i) {   
		ch = string.charAt(i);   
		if (ch < 0x80) {   
			result[index++] = (byte) ch;
		} else if (ch < 0x800) {   
			result[index++] = (byte) (0xC0 | ((ch >> 6) & 0x1F));   
			result[index++] = (byte) (0x80 | (ch & 0x3F));   
		} else if (ch < 0x10000) {   
			result[index++] = (byte) (0xE0 | ((ch >> 12) & 0xF));   
			result[index++] = (byte) (0x80 | ((ch >> 6) & 0x3F));   
			result[index++] = (byte) (0x80 | (ch & 0x3F));   
		} else if (ch < 0x200000) {   
			result[index++] = (byte) (0xF0 | ((ch >> 18) & 0x7));   
			result[index++] = (byte) (0x80 | ((ch >> 12) & 0x3F));   
			result[index++] = (byte) (0x80 | ((ch >> 6) & 0x3F));   
			result[index++] = (byte) (0x80 | (ch & 0x3F));   
		}   
		}    
		// now copy only the part we used
		byte utf8[] = new byte[index];
		for (i = 0; i < index; i++) {
			utf8[i] = result[i];
		}
    	
		return utf8;
		}   

	/**
	 * Two nulls are equal; a null and a non-null string are not.
	 */
	public static boolean equalsIgnoreCase(String s1, String s2) {
		if (s1 == null) {
			if (s2 == null) {
				return true;
			} else {
				return false;
			}
		} else {
			return (s1.equalsIgnoreCase(s2));
		}
	}
	
	/**
	 * Returns the 1-based position of name in the next-page words, or 0 when it is absent or
	 * either side is null.
	 */
	public static int indexOfName(String name)
	{
		String[] words = PortalConfig.getNextPageWords();
		if(words == null || name == null) 
		{
            return 0;
		} 
		else
		{
			int len = words.length;

			if(len == 0) {
                return 0;
            }
			for (int i = 0; i < len; i++) {
				if (name.equals(words[i])) {
                    return (i+1);
                }
			}
			return 0;
		}
	}


    /**
     * Trims control characters from string.
     * @param str String to trim.
     * @return String with control characters out.
     */
    public static String trimControl(String str) {
        int firstIndex = 0;
        int lastIndex = str.length();
        char [] strArr = str.toCharArray();
        // Every char at or below the space, control characters included, counts as trimmable; this
        // matches String.trim.
        while ((firstIndex < lastIndex) && (strArr[firstIndex] <= ' ')) {
            firstIndex++;
        }
        while ((firstIndex < lastIndex) && (strArr[lastIndex - 1] <= ' ')) {
            lastIndex--;
        }
        // Returns the same instance when nothing was trimmed.
        return ((firstIndex > 0) || (lastIndex < str.length())) ?
                str.substring(firstIndex, lastIndex): str;
    }
    
    /**
     * Decodes bytes the same way as DataInputStream.readUTF(), with the
     * given length written in front of them as the two length bytes.
     * @param utf Encoded bytes.
     * @param off Not used; the bytes are always read from index 0.
     * @param length Number of bytes to decode.
     * @return String read from utf8, or an empty string on error
     */
    public static String readUtfBytes(byte[] utf, int off, int length) {
        String str = "";
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        try {
            // The two prefix bytes fake the length header that readUTF expects; length must fit in
            // 16 bits, otherwise the header wraps and the decode fails, giving "".
            byte[] buf = new byte[2 + length];
            buf[0] = (byte) (length >> 8);
            buf[1] = (byte) (length);
            System.arraycopy(utf, 0, buf, 2, length);
            bais = new ByteArrayInputStream(buf);
            dis = new DataInputStream(bais);
            str = dis.readUTF();
            dis.close();
            dis = null;
            bais.close();
            bais = null;
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException ignore) { }
            }
            if (bais != null) {
                try {
                    bais.close();
                } catch (IOException ignore) { }
            }
        }
        return str;
    }

    /**
     * Compares arrays for equality.
     * @param arr1 Array 1
     * @param arr2 Array 2
     * @return Are arrays equal.
     */
    public static boolean arrayEquals(byte[] arr1, byte[] arr2) {
        // Check nullity
        if ((arr1 == null) && (arr2 == null)) {
            return true;
        }
        if ((arr1 == null) || (arr2 == null)) {
            return false;
        }
        // Check object equality
        if (arr1 == arr2) {
            return true;
        }
        // Check lengths
        if (arr1.length != arr2.length) {
            return false;
        }
        // Compare data arrays
        for (int i = 0; i < arr1.length; i++) {
            if (arr1[i] != arr2[i]) {
                return false;
            }
        }
        return true;
    }
    
    
    /**
     * Strips xhtml= prefix from url
     * @param str Url to strip.
     * @return url without xhtml= prefix
     */
    public static String stripXhtmlPrefix(String str) {
    	if (str == null) return null;
    	int firstIndex = str.indexOf("xhtml=");
    	// A prefix at index 0 is left in place, because only positions above 0 are stripped.
    	if (firstIndex > 0)
    		str = str.substring(6 + firstIndex, str.length());
        return str;        
    }

    /**
     * Strips xhtml= prefix from url and decodes some percent-escaped characters.
     * @param str Url to strip.
     * @return url without xhtml= prefix and with =, &amp;, %, ?, +, : and / decoded
     */
    public static String decodeUrlChars(String str) {
    	if (str == null) return null;
    	int firstIndex = str.indexOf("xhtml=");
    	if (firstIndex > 0)
    		str = str.substring(6 + firstIndex, str.length());

    	int off = 0; // Beginning of string
    	str = replaceSequence(str, off, "%3d", "=");
    	str = replaceSequence(str, off, "%3D", "=");
    	str = replaceSequence(str, off, "%26", "&");
    	// "%25" is decoded before the later escapes, so input "%253d" turns into "%3d" and then
    	// into "=". The output can differ from a single decoding pass.
    	str = replaceSequence(str, off, "%25", "%");
    	str = replaceSequence(str, off, "%3f", "?");
    	str = replaceSequence(str, off, "%3F", "?");
    	str = replaceSequence(str, off, "%2b", "+");
    	str = replaceSequence(str, off, "%2B", "+");
    	str = replaceSequence(str, off, "%3A", ":");
    	str = replaceSequence(str, off, "%3a", ":");
    	str = replaceSequence(str, off, "%2F", "/");
    	str = replaceSequence(str, off, "%2f", "/");
        return str;        
    }
    
    /**
     * Recurses once for each match, so a string with many matches makes a deep call stack.
     */
    private static String replaceSequence(String str, int off, String substr, String replacement) 
    	{
    	int index = str.indexOf(substr, off);
    	// When nothing is found, the text from off to the end is returned; at the top level off is
    	// 0, so the string comes back whole.
    	if (index == -1) { // not found or off > length
    		return str.substring(off);
    	} else {
    		int nextOff = index + substr.length();
    		StringBuffer b = new StringBuffer();
    		b.append(str.substring(off, index)).append(replacement).append(replaceSequence(str, nextOff, substr, replacement));
    		return b.toString();
    	}
    }
    
    /**
     * Reads boolean from given input stream.
     * @param in Data input stream to read the boolean from.
     * @return Read boolean from stream.
     * @throws IOException rethrown unchecked when reading fails.
     */
    public static boolean readBoolean(DataInputStream in) {
        boolean value = false;
        try {
            // The encoding is inverted: 0 means true. It must stay in step with writeBoolean.
            if (in.readShort() == 0) {  // 0 means true, anything else false
                value = true;
            }
        } catch (Throwable tt) {
            throw rethrow(tt);
        }
        
        return value;
    }


    /**
     * Reads String from given input stream.
     * @param in Data input stream to read String from
     * @return String read from stream, or null when the length is 0
     * @throws IOException rethrown unchecked when reading fails.
     */
    public static String readString(DataInputStream in) {
        String value = null;
        try {
            int length = in.readInt();
            if (length == 0) {
                // Length 0 gives null, so an empty string written by writeString comes back as
                // null if Codec.encode yields no bytes.
                return null;
            }
            byte[] buf = new byte[length];
            in.readFully(buf);
            value = new String(Codec.decode(buf, 0, buf.length), "UTF-8");
        } catch (Throwable tt) {
            throw rethrow(tt);
        }
        
        return value;
    }
    
    /**
     * Writes boolean to the given output stream.
     * @param out Data output stream to write the boolean to.
     * @param b Written boolean to the stream.
     * @throws IOException rethrown unchecked when writing fails.
     */
    public static void writeBoolean(DataOutputStream out, boolean b) {
        try {
            if (b) {
                out.writeShort(0);
            } else {
                out.writeShort(1);
            }
        } catch (Throwable tt) {
            throw rethrow(tt);
        }
    }

        
    /**
     * Writes String to output stream as the length of its encoded bytes
     * followed by the bytes; null is written as length 0.
     * @param out Stream to write the encoded String to
     * @param str String to write
     * @throws IOException rethrown unchecked when writing fails.
     */
    public static void writeString(DataOutputStream out, String str) {
        try {
            if (str == null) {
                out.writeInt(0);
                return;
            }
            byte[] buf = Codec.encode(str);
            out.writeInt(buf.length);
            out.write(buf);
        } catch (Throwable tt) {
            throw rethrow(tt);
        }
    }

    
    /**
     * Truncates given text to fit given width.
     * @param font Font to calculate text width while truncating.
     * @param maxWidth Maximum width of text to display.
     * @param inputText Text to potentially truncate.
     * @return Truncated String
     */
    public static String truncateToWidth(Font font, int maxWidth, String inputText) {
    	if (inputText == null) return null;
        StringBuffer sb = new StringBuffer();
        char[] carr = inputText.toCharArray();
    	// Room for the ellipsis is reserved from the start, so a text that fits fully still stops
    	// one ellipsis width short of maxWidth.
    	int currentWidth = font.stringWidth("\u2026");
    	for (int i = 0; i < carr.length; i++) {
    		int width = font.charWidth(carr[i]);
    		if ((currentWidth + width) > maxWidth) {
    			sb.append("\u2026");
    			break;
    		}
    		sb.append(carr[i]);
    		currentWidth += width;    		
    	}
    	
    	return sb.toString();
    }

    /**
     * Splits a string into parts at each occurrence of the delimiter.
     * 
     * @param strSource The string to split
     * @param strDelim The delimiter used for splitting
     */
    public static String[] split(String strSource, String strDelim) {
    	Vector v = new Vector();
    	int index = 0;
    	int oldindex = 0;
    	// An empty delimiter never moves oldindex forward, so the loop never ends.
    	while ((index = strSource.indexOf(strDelim, oldindex)) != -1) {
    		v.addElement(strSource.substring(oldindex, index));
    		oldindex = index + strDelim.length();
    	}
    	// The part after the last delimiter is always added, so "a," gives {"a", ""} and a string
    	// with no delimiter gives one element.
    	v.addElement(strSource.substring(oldindex, strSource.length()));
      	String[] result = new String[v.size()];
    	for ( int i = 0 ; i < result.length ; i++ ) {
    		result[i] = (String) v.elementAt(i);
    	}
    	return result;
    }

    
	// Supported formats:
	// Thu, 01 Jan 1970 00:00:00 GMT
	// Wed, 6-Dec-06 15:07:54 GMT
	// Sun Jan 7 08:08:38 EET 2007
	// yyyy.M.dTHH:mm:ss (month 0-11)
	// a single long number

	public static long parseDate(String strYX) {
		// Zero is the failure value for every format; a real time of 0 looks the same as a
		// failure.
		if(strYX == null || strYX.length() <= 0) return 0;
		String str = strYX.trim();
		int day = 0, month = 0, year = 0;
		int hour = 0, minute = 0, second = 0;
		Calendar cal;
		int comma, p1, p2, p3, p4, p5;

		// Check for GMT
		int isgmt = str.indexOf("GMT");
		// A "GMT" at index 0 is not detected, and the local time zone is used instead.
		if (isgmt > 0)
			cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		else
			cal = Calendar.getInstance();

		comma = str.indexOf(',', 0);
		if (comma >= 0) {
			// data format: Wed, 6-Dec-06 15:07:54 GMT
			// Wed, 01 Jan 1970 00:00:00 GMT
			if (str.length() - comma - 1 < 18) {
				return 0;
			}
			int pos1 = comma + 1;
			// Locate "-" or " " in by delimiter
			int separator = ' ';
			// Any '-' after the comma chooses the dashed form, even one past the date part.
			int pos2 = str.indexOf('-', pos1);
			if (pos2 > 0) {
				// found "-", means data format is Wed, 6-Dec-06 15:07:54 GMT
				separator = '-';
			}

			pos2 = str.indexOf(separator, pos1);
			try {
				if (pos2 > 0 && separator == '-') {
					day = Integer.parseInt(str.substring(pos1, pos2).trim());

					pos1 = pos2 + 1;
					pos2 = str.indexOf('-', pos1);
					month = monthIndex(str.substring(pos1, pos2).trim());
					pos1 = pos2 + 1;
					pos2 = str.indexOf(' ', pos1);
					year = Integer.parseInt(str.substring(pos1, pos2)
							.trim());

					pos1 = pos2 + 1;
					pos2 = str.indexOf(':', pos1);
					hour = Integer.parseInt(str.substring(pos1, pos2).trim());

					pos1 = pos2 + 1;
					pos2 = str.indexOf(':', pos1);
					minute = Integer.parseInt(str.substring(pos1, pos2).trim());

					pos1 = pos2 + 1;
					// Seconds are read as the next two chars and not up to a delimiter.
					pos2 = pos1 + 2;
					second = Integer.parseInt(str.substring(pos1, pos2).trim());
				} else {
					// data format: Wed, 01 Jan 1970 00:00:00 GMT
					str = str.substring(comma + 1).trim();

					pos2 = str.indexOf(" ");
					day = Integer.parseInt(str.substring(0, pos2).trim());

					pos1 = pos2 + 1;
					pos2 = str.indexOf(' ', pos1);
					month = monthIndex(str.substring(pos1, pos2).trim());

					pos1 = pos2 + 1;
					pos2 = str.indexOf(' ',pos1);
					year = Integer.parseInt(str.substring(pos1, pos2).trim());

					pos1 = pos2 + 1;
					pos2 = str.indexOf(':', pos1);
					hour = Integer.parseInt(str.substring(pos1, pos2).trim());

					pos1 = pos2 + 1;
					pos2 = str.indexOf(':', pos1);
					minute = Integer.parseInt(str.substring(pos1, pos2).trim());

					pos1 = pos2 + 1;
					pos2 = pos1 + 2;
					second = Integer.parseInt(str.substring(pos1, pos2).trim());
				}
			} catch (NumberFormatException e) 
			{
				e.printStackTrace();
			}
		} else if ((str.charAt(0) >= '0') && (str.charAt(0) <= '9')) {
			// data format: 2007.0.7T08:08:38 or a single long number
			comma = str.indexOf(TIME_DELIM);
			if (comma <= 0) {
				// Only a string with no 'T' in it is taken as a raw millisecond count. If it is
				// not numeric, the NumberFormatException reaches the caller.
				return Long.parseLong(str);
			} else {
				if (str.length() < DATE_TIME_ISO_LENGTH) {
					return 0;
				}

				p1 = str.indexOf('.', 0);
				year = Integer.parseInt(str.substring(0, p1).trim());

				p2 = str.indexOf('.', p1 + 1);
				// The month is taken as 0-11 here, unlike the named months, which monthIndex maps
				// to 0-11 the same way.
				month = Integer.parseInt(str.substring(p1 + 1, p2).trim());

				p3 = str.indexOf('T', p2 + 1);
				day = Integer.parseInt(str.substring(p2 + 1, p3).trim());

				p4 = str.indexOf(':', p3 + TIME_DELIM_LEN);
				hour = Integer.parseInt(str.substring(p3 + 1, p4).trim());

				p5 = str.indexOf(':', p4 + 1);
				minute = Integer.parseInt(str.substring(p4 + 1, p5).trim());

				second = Integer.parseInt(str.substring(p5 + 1, p5 + 2 + 1).trim());
			}
		} else {
			// data format: Sun Jan 7 08:08:38 EET 2007
			if (str.length() < DATE_TIME_LENGTH) {
				return 0;
			}

			p1 = str.indexOf(' ',0);

			p2 = str.indexOf(' ', p1 + 1);
			month = monthIndex(str.substring(p1 + 1, p2).trim());

			p3 = str.indexOf(' ', p2 + 1);
			day = Integer.parseInt(str.substring(p2+1,p3).trim());

			p4 = str.indexOf(':', p3 + 1);
			hour = Integer.parseInt(str.substring(p3+1, p4).trim());

			p5 = str.indexOf(':', p4 + 1);
			minute = Integer.parseInt(str.substring(p4+1, p5).trim());

			second = Integer.parseInt(
					str.substring(p5 + 1, p5 + 2 + 1).trim());

			year = Integer.parseInt(str.substring(str.lastIndexOf(' ') + 1).trim());
		}

		// expand 2 digit year
		if (year >= 69 && year <= 99)
			// 69-99 = 1969-1999
			year += 1900;
		else if (year >= 0 && year <= 68)
			//0-68 = 2000-2068
			year += 2000;

		// Exit if we do not have a valid date
		if (second < 0 || second > 59 || minute < 0 || minute > 59 || hour < 0 || hour > 23
				|| day <= 0 || day > 31 || month < 0 || month > 11
				|| year < 1970) {
			return 0;
		}

		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		// HOUR_OF_DAY is the 24-hour field, so the AM/PM half the Calendar holds does not matter.
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, second);

		// Fields not set here, such as milliseconds, keep the values from the current
		// time.
		java.util.Date myDate = cal.getTime();
		return myDate.getTime();
	}

	private static String[] monthNames = { "Jan", "Feb", "Mar", "Apr", "May",
			"Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	private static final int TIME_DELIM_LEN = 1;
	private static final String TIME_DELIM = "T";
	private static final int DATE_TIME_LENGTH = 24;
	private static final int DATE_TIME_ISO_LENGTH = 17;
	
	/**
	 * An unknown name gives 0, which is January, so bad month names are not rejected.
	 */
	private static int monthIndex(String name) {
		for (int i = 0; i <= 11; i++)
			if (TextUtils.equalsIgnoreCase(name, monthNames[i]))
				return i;
		return 0;
	}



public static String[] splitWhitespace(String target)
{
    Vector strings = new Vector();

    StringBuffer aux = new StringBuffer("");
    char[] cc = target.toCharArray();

    for (int i=0; i < cc.length; i++)
    {
	// Runs of whitespace give no empty entries, unlike split.
	switch (cc[i])
	{
	case ' ': 
	case '\r':
	case '\n':
	case '\t':
	    if (aux.length() > 0)
	    {
		strings.addElement(aux.toString());
                aux.setLength(0);
	    }
	    break;

	default:
	    aux.append(cc[i]);
	    break;
	} 
    } 
    
    if (aux.length() > 0)
    {
	strings.addElement(aux.toString());
	aux.setLength(0); 
    }

    String[] arr = new String[strings.size()];
    for (int l=0; l < arr.length; l++)
	arr[l] =  (String)strings.elementAt(l);
    
    return arr;
}


    /**
     * Scales image to new size
     *
     * @param src Image source
     * @param width  width
     * @param height height
     *
     * @return scaled image, or null on error
     */
    public static Image scaleImage(Image src, int width, int height) {
	
		int sw = src.getWidth();
		int sh = src.getHeight();

	
		if (sw == width && sh == height) return src;

		// one source row and the destination pixels
		int[] rgbSrc = new int[sw];
		int[] rgbDst = new int[width * height];
		
		try {

			// scale using nearest neighbor algorithm
			int dx = (sw << 16) / width;
			int dy = (sh << 16) / height;

			// Starting half a step in samples the centre of each source cell.
			int u0 = dx/2;
			int v = dy/2;

			// Resetting u0 each row is redundant, because u0 never changes.
			for (int y = 0; y < height; y++, v+=dy, u0 = dx/2)
			{
				src.getRGB(rgbSrc, 0, sw, 0, v >> 16, sw, 1);
				int u = u0;
				for (int x = 0; x < width; x++, u+=dx)
				{ 
					int idx = x + y * width;
					int tdx = u >> 16;
					// Columns that fall outside the source row are left transparent black rather
					// than throwing.
					if((idx) >= 0 && idx < rgbDst.length && tdx < rgbSrc.length )
						rgbDst[idx] = rgbSrc[u >> 16];
				}
			}

			// create new image 
			return Image.createRGBImage(rgbDst, width, height, true);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	  
	}

    /** Rethrows any throwable, checked or not, without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Replaces the HTML entities amp, lt, gt, quot, apos, nbsp (as a space) and the numeric forms
     * #n and #xh, each written between '&' and ';', with their characters. Any other '&' is kept.
     */
    public static String decodeEntities(String str) {
        if (str.indexOf('&') < 0) {
            return str;
        }
        StringBuffer out = new StringBuffer(str.length());
        int i = 0;
        while (i < str.length()) {
            char c = str.charAt(i);
            int end = str.indexOf(';', i);
            int ch = -1;
            if (c == '&' && end > i + 1 && end - i <= 10) {
                String name = str.substring(i + 1, end);
                if (name.equals("amp")) {
                    ch = '&';
                } else if (name.equals("lt")) {
                    ch = '<';
                } else if (name.equals("gt")) {
                    ch = '>';
                } else if (name.equals("quot")) {
                    ch = '"';
                } else if (name.equals("apos")) {
                    ch = '\'';
                } else if (name.equals("nbsp")) {
                    ch = ' ';
                } else if (name.charAt(0) == '#') {
                    try {
                        if (name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X')) {
                            ch = Integer.parseInt(name.substring(2), 16);
                        } else {
                            ch = Integer.parseInt(name.substring(1));
                        }
                    } catch (NumberFormatException e) {
                        ch = -1;
                    }
                }
            }
            if (ch >= 0 && ch <= 0xFFFF) {
                out.append((char) ch);
                i = end + 1;
            } else {
                out.append(c);
                i++;
            }
        }
        return out.toString();
    }
}
