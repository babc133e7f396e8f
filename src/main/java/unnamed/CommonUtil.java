/*
 * Static helpers for a MIDP user interface: a CRC-32 table built at class load, word wrapping for
 * a font, reading a stream fully into memory, clipped image drawing and clip save/restore,
 * readable byte sizes, clock and date strings, and a rectangle overlap test. The methods are
 * independent except for shared static state: captureClip hands back one reused Rect, and
 * formatTime caches its text and shares the StringBuffer that padNumber replaces.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CommonUtil {
    // CRC-32 lookup table
    private static int[] crcTable = new int[256];
    /**
     * Single Rect returned by captureClip; each call overwrites it, so a capture must be restored
     * before the next one.
     */
    private static Rect clipSave = new Rect();
    private static Calendar calendar;
    private static Date date;
    private static StringBuffer buffer;
    private static int curMinute;
    private static String timeText;
    /**
     * Hour and minute behind the cached timeText; formatTime rebuilds the text only when the
     * minute read from the clock differs from lastMinute.
     */
    private static int lastMinute;
    private static int lastHour;
    
    static {
        // Each table entry is its byte value shifted right eight times, xored with the polynomial
        // constant whenever the bit shifted out is 1.
        for (int n = 0; n < 256; ++n) {
            int crc = n;
            
            for (int bit = 0; bit < 8; ++bit) {
                if ((crc & 1) != 0) {
                    crc = -306674912 ^ crc >>> 1;
                } else {
                    crc >>>= 1;
                }
            }
            
            crcTable[n] = crc;
        }
        
        calendar = null;
        // date is created once here and formatTime later moves it with setTime; calendar is
        // created on first use.
        date = new Date(System.currentTimeMillis());
        buffer = new StringBuffer();
    }
    
    private CommonUtil() {
    }
    
    /**
     * Splits text into lines no wider than maxWidth pixels and returns them as char arrays in a
     * Vector; null or empty text gives an empty Vector.
     */
    public static Vector wrapText(String text, Font font, int maxWidth) {
        Vector lines = new Vector(5);
        if (text != null && text.length() != 0) {
            int lineWidth = 0;
            int lineStart = 0;
            char[] chars = text.toCharArray();
            int length = chars.length;
            
            for (int pos = 0; pos < length; pos++) {
                // A newline ends the current line and is not included in it; a trailing newline
                // adds no empty line.
                if (chars[pos] == '\n') {
                    lineWidth = 0;
                    char[] line = new char[pos - lineStart];
                    System.arraycopy(chars, lineStart, line, 0, pos - lineStart);
                    lines.addElement(line);
                    lineStart = pos + 1;
                } else {
                    char c = chars[pos];
                    int charWidth = font.charWidth(c);
                    // Only a printable ASCII character that overflows triggers the search for an
                    // earlier break; if a blank or non-ASCII character is found after lineStart,
                    // pos moves just past it, so the overflow branch below cuts the line there and
                    // the blank stays at the end of that line.
                    if (lineWidth + charWidth > maxWidth && c > ' ' && c < '\u007f') {
                        // break after the last blank or non-ASCII character of the line
                        for (int back = pos - 1; back > lineStart; back--) {
                            if (chars[back] <= ' ' || chars[back] >= '\u007f') {
                                pos = back + 1;
                                break;
                            }
                        }
                    }
                    
                    // On overflow the line ends before pos, and pos-- makes the loop revisit that
                    // character as the first of the next line with lineWidth back at zero.
                    if ((lineWidth += charWidth) > maxWidth) {
                        lineWidth = 0;
                        char[] line = new char[pos - lineStart];
                        System.arraycopy(chars, lineStart, line, 0, pos - lineStart);
                        lines.addElement(line);
                        lineStart = pos;
                        pos--;
                    } else if (pos == length - 1) {
                        char[] line = new char[pos + 1 - lineStart];
                        System.arraycopy(chars, lineStart, line, 0, pos + 1 - lineStart);
                        lines.addElement(line);
                        return lines;
                    }
                }
            }
            
            return lines;
        }
        
        return lines;
    }
    
    /**
     * Reads until read returns zero or less and returns exactly the bytes read; e.g. 300 bytes
     * fill a 128-byte buffer, which doubles to 256 and then 512, and the result is a 300-byte
     * copy.
     */
    public static byte[] readAll(InputStream in) throws IOException {
        int total = 0;
        byte[] data = null;
        
        while (true) {
            int read;
            if (data == null) {
                data = new byte[128];
            } else if (total == data.length) {
                // The buffer doubles only once it is full.
                byte[] grown = new byte[data.length << 1];
                System.arraycopy(data, 0, grown, 0, data.length);
                data = grown;
            }
            
            if ((read = in.read(data, total, data.length - total)) <= 0) {
                break;
            }
            
            total += read;
        }
        
        byte[] result = new byte[total];
        System.arraycopy(data, 0, result, 0, total);
        return result;
    }
    
    // anchor 3 centres the visible part on (x, y), 17 centres it horizontally only
    public static void drawImageAligned(Image image, int x, int y, int srcX, int srcY, int width, int height, int anchor, Graphics g) {
        if (image == null) {
            return;
        }
        
        // The caller's clip is saved here and restored after drawing, so clipRect below narrows it
        // only for this one image.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        
        int drawX;
        int drawY;
        switch (anchor) {
            // Example: anchor 3 with x=100, width=20 and srcX=40 clips to columns 90..109 and
            // draws the image at 50, so source column 40 lands at column 90.
            case 3:
                drawX = x - srcX - width / 2;
                drawY = y - srcY - height / 2;
                g.clipRect(x - width / 2, y - height / 2, width, height);
                break;
            case 17:
                drawX = x - srcX - width / 2;
                drawY = y - srcY;
                g.clipRect(x - width / 2, y, width, height);
                break;
            default:
                drawX = x - srcX;
                drawY = y - srcY;
                g.clipRect(x, y, width, height);
        }
        
        // 20 is Graphics.TOP | Graphics.LEFT, so drawX and drawY are the image's top-left corner.
        g.drawImage(image, drawX, drawY, 20);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
    
    public static Rect captureClip(Graphics g) {
        clipSave.set(g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight());
        return clipSave;
    }
    
    public static void restoreClip(Rect clip, Graphics g) {
        g.setClip(clip.x, clip.y, clip.width, clip.height);
    }
    
    /**
     * Non-positive sizes give 0KB, below 1024 whole bytes, below 100 KB KB with one decimal, below
     * 1 MB whole KB, below 10 MB MB with two decimals and above that MB with one decimal.
     */
    public static String formatSize(long size) {
        StringBuffer result = new StringBuffer();
        if (size <= 0L) {
            result.append("0KB");
        } else if (size < 1024L) {
            result.append(size).append("B");
        } else {
            byte kbMode;
            if (size < 102400L) {
                kbMode = 10;
            } else {
                if (size >= 1048576L) {
                    if (size < 10485760L) {
                        // 10486 is about a hundredth of a megabyte, so fraction is the two-digit
                        // part; e.g. 2000000 gives 1 and 951424 / 10486 = 90, hence 1.90MB, and a
                        // fraction below 10 gets a leading zero.
                        long fraction = size % 1048576L / 10486L;
                        result.append(size / 1048576L).append('.');
                        if (fraction < 10L) {
                            result.append("0");
                        }
                        result.append(fraction).append("MB");
                    } else {
                        // One decimal from tenths of a megabyte; e.g. 20000000 gives 19 and 77056
                        // / 104858 = 0, hence 19.0MB.
                        result.append(size / 1048576L).append('.').append(size % 1048576L / 104858L).append("MB");
                    }
                    
                    return result.toString();
                }
                
                kbMode = 0;
            }
            
            if (kbMode == 10) {
                // Tenths come from dividing by 103, about a tenth of 1024; e.g. 5000 gives 4 and
                // 904 / 103 = 8, hence 4.8KB.
                result.append(size / 1024L).append('.').append(size % 1024L / 103L).append("KB");
            } else {
                result.append(size / 1024L).append("KB");
            }
        }
        
        return result.toString();
    }
    
    // Returns "HH:mm"; the text is only rebuilt when the minute changes.
    public static String formatTime(long millis) {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        
        // First call, while timeText is still null: the text is built from scratch; fields 11 and
        // 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE.
        if (buffer == null || timeText == null) {
            buffer = new StringBuffer(13);
            date = new Date(millis);
            calendar.setTime(date);
            lastHour = calendar.get(11);
            lastMinute = calendar.get(12);
            if (lastHour < 10) {
                buffer.append("0").append(lastHour).append(":");
            } else {
                buffer.append(lastHour).append(":");
            }
            
            if (lastMinute < 10) {
                buffer.append("0").append(lastMinute);
            } else {
                buffer.append(lastMinute);
            }
            
            timeText = buffer.toString();
        } else {
            date.setTime(millis);
            calendar.setTime(date);
            curMinute = calendar.get(12);
            // Only the minute is compared, so the text is rebuilt at most once per clock minute;
            // buffer is cleared first because it still holds the previous text or whatever
            // padNumber last left in it.
            if (lastMinute != curMinute) {
                lastHour = calendar.get(11);
                lastMinute = curMinute;
                buffer.setLength(0);
                if (lastHour < 10) {
                    buffer.append("0").append(lastHour).append(":");
                } else {
                    buffer.append(lastHour).append(":");
                }
                
                if (lastMinute < 10) {
                    buffer.append("0").append(lastMinute);
                } else {
                    buffer.append(lastMinute);
                }
                
                timeText = buffer.toString();
            }
        }
        
        return timeText;
    }
    
    /**
     * Formats as MM-dd HH:mm; Calendar months start at 0, hence the +1 on field 2, and field 5 is
     * the day of the month.
     */
    public static String formatDateTime(long millis) {
        Date time = new Date(millis);
        Calendar cal;
        (cal = Calendar.getInstance()).setTime(time);
        StringBuffer text;
        (text = new StringBuffer()).append(padNumber(cal.get(2) + 1, 2)).append("-").append(
            padNumber(cal.get(5), 2)).append(' ').append(padNumber(cal.get(11), 2)).append(
            ':').append(padNumber(cal.get(12), 2));
        return text.toString();
    }

    /**
     * Left-pads with zeros to two characters, e.g. 7 gives 07 while 123 stays as it is; it
     * reassigns the shared static buffer.
     */
    private static String padNumber(int value, int digits) {
        (buffer = new StringBuffer()).append(value);

        int missing = 2 - buffer.length();

        for (int i = 0; i < missing; ++i) {
            buffer.insert(0, 0);
        }

        return buffer.toString();
    }

    /**
     * Strict comparisons mean rectangles that only touch count as apart; e.g. x1=0, w1=10 and
     * x2=10 fails x1 + w1 > x2.
     */
    public static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return y1 + h1 > y2 && y2 + h2 > y1 && x2 + w2 > x1 && x1 + w1 > x2;
    }
}
