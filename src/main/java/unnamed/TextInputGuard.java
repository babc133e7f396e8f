/*
 * Holds one pending text in static state and inserts it at the caret of an LCDUI TextBox or
 * TextField, keeping to the remaining capacity and the input constraints. setText stores the text
 * and arms the guard; the apply methods read it without clearing it, so the same text can be
 * applied again.
 */
package unnamed;

import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class TextInputGuard {

    /**
     * -1 means no text has been set; setText is the only method that changes it, to 1.
     */
    private static int state;
    private static String text;

    static {
        state = -1;
        text = "";
    }

    public TextInputGuard() {}

    public static boolean isActive() {
        switch (state) {
            case -1:
                return false;

            default:
                return true;
        }
    }

    public static boolean setText(String s) {
        text = s;
        state = 1;
        return true;
    }

    public static String getText() {
        return text;
    }

    /**
     * Checks the full stored text, not the copy truncated for insertion; Long.parseLong accepts a
     * leading minus sign, so "-42" passes.
     */
    private static boolean isValidNumber() {
        if (state != 1 || text == null || text.length() <= 0) {
            return false;
        }
        try {
            Long.parseLong(text);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Returns -1 when the text does not suit the box's constraints, otherwise 0, including when
     * nothing was inserted.
     */
    public static int applyToTextBox(TextBox textbox) {
        if (state == 1) {
            String s = textbox.getString();
            String insertText = text;
            int i = textbox.getConstraints();
            if (insertText != null) {
                // Trims to the free space: with a max size of 10 and 7 characters present, "12345"
                // becomes "123".
                if (insertText.length() > textbox.getMaxSize() - s.length()) {
                    insertText = insertText.substring(0, textbox.getMaxSize() - s.length());
                }
                // Constraints are compared whole, with 0 as ANY, 2 as NUMERIC and 4 as URL; a
                // modifier flag such as PASSWORD, or any other type, lands in the default branch,
                // inserting nothing yet returning 0.
                switch (i) {
                    case 0:
                        textbox.insert(insertText, textbox.getCaretPosition());
                        break;

                    // numeric input only accepts a parsable number
                    case 2:
                        if (isValidNumber()) {
                            textbox.insert(insertText, textbox.getCaretPosition());
                        } else {
                            return -1;
                        }
                        break;

                    case 4:
                        // A URL box takes only a non-empty text.
                        if (state == 1 && text != null
                                && text.length() > 0) {
                            textbox.insert(insertText, textbox.getCaretPosition());
                        } else {
                            return -1;
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        return 0;
    }

    /**
     * Same as applyToTextBox without the URL branch, so a URL field gets no insertion and 0.
     */
    public static int applyToTextField(TextField textfield) {
        if (state == 1) {
            String s = textfield.getString();
            String insertText = text;
            int i = textfield.getConstraints();
            if (insertText != null) {
                if (insertText.length() > textfield.getMaxSize() - s.length()) {
                    insertText = insertText.substring(0, textfield.getMaxSize() - s.length());
                }
                switch (i) {
                    case 0:
                        textfield.insert(insertText, textfield.getCaretPosition());
                        break;

                    // numeric input only accepts a parsable number
                    case 2:
                        if (isValidNumber()) {
                            textfield.insert(insertText, textfield.getCaretPosition());
                        } else {
                            return -1;
                        }
                        break;

                    default:
                        break;
                }
            }
        }
        return 0;
    }
}
