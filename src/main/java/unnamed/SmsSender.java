package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
    private String number = "1700";
    private String text = "";
    private String url = "sms://1700";
    private ScreenHost listener = null;
    private int tag;
    
    public SmsSender(ScreenHost listener) {
        this.listener = listener;
    }
    
    public final void run() {
        int tag = this.tag;
        MessageConnection connection = null;
        
        // The connection is closed in finally on both paths, and a failing close is ignored.
        try {
            try {
                this.url = new StringBuffer("sms://").append(this.number).toString();
                connection = (MessageConnection) Connector.open(this.url);
                TextMessage message = (TextMessage) connection.newMessage("text");
                message.setPayloadText(this.text);
                if (this.url != null) {
                    message.setAddress(this.url);
                }
                
                connection.send(message);
                if (this.listener != null) {
                    this.listener.onResult(2, tag);
                    return;
                }
            } catch (Exception e) {
                if (this.listener != null) {
                    this.listener.onResult(1, tag);
                }
            }
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                }
            }
            
        }
    }
    
    public final boolean startSending(String number, String text, int tag) {
        // The number must be non-null, at most 20 characters and digits only, and an empty string
        // passes; on rejection nothing is stored and no thread starts.
        if (number.length() <= 20) {
            boolean allDigits;
            
            check:
            {
                char[] chars = number.toCharArray();
                
                for (int i = 0; i < chars.length; ++i) {
                    if (!Character.isDigit(chars[i])) {
                        allDigits = false;
                        break check;
                    }
                }
                
                allDigits = true;
            }
            
            if (allDigits == false) {
                return false;
            } else {
                this.number = number;
                this.text = text;
                this.tag = tag;
                (new Thread(this)).start();
                return true;
            }
        } else {
            return false;
        }
    }
}
