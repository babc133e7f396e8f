/*
 * Scans CSS text one character at a time with a small state machine and builds one LayoutBox of
 * rules, which goes to the listener's onMessage when the scan ends. Selectors before a '{' are
 * collected into a list, and the declarations up to the matching '}' into a PropertyList of
 * key/value pairs. Each finished rule is passed to the sheet's a method. At-rules and comments are
 * skipped, and any exception ends the scan early while keeping the rules already added. The static
 * writeString and readString helpers give other classes a storage format for strings that may be
 * null.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class CssParser  {

    private MessageListener handler = null;
    private LayoutBox sheet = null;     
    /**
     * Set around each parse, and used only to log how long it took.
     */
    private long startTime = 0, endTime = 0;

    public CssParser(MessageListener handler) {
        this.handler = handler;
    }

    /**
     * Each call starts a fresh sheet tagged with flag, so the listener gets one sheet per call;
     * data must not be null, since its length is read outside the try.
     */
    public final void parse(char[] data, byte flag) {
        this.sheet = new LayoutBox();
        this.sheet.a = flag;
        this.startTime = System.currentTimeMillis();
        
        int i = 0;
        int len = data.length;
        // laststatus remembers which state a comment interrupted, so the scan returns to that
        // state when the comment closes.
        int status = 0, laststatus = 0;  // 0:norm 1:comment 2:pro 3:selector 4:prop
        // target collects the characters of the selector, key or value being read; cates holds the
        // current rule's selectors; prop is the declaration in progress.
        StringBuffer target = new StringBuffer();  
        Vector cates = new Vector();
        PropertyList props = null;
        StringPair prop = null;
        
        try {
        while(i<len) {
            switch(status) {
                case 0: {
                    // 找注释或protocol开始
                    if ('@'==data[i]) {
                        status = 2;
                    } else if (i+1<len && '/'==data[i] && '*'==data[i+1]) {
                        laststatus = status;
                        status = 1;
                        ++i;
                    } else if (isValidClassName(data[i])) {
                        status = 3;
                        cates.removeAllElements();
                        // Stepping back one, before the shared ++i, makes state 3 read this same
                        // character again as the first one of the selector.
                        --i;
                    }
                    ++i;
                    break;
                }
                case 1: {
                    // 注释或其他需要跳过的字符.
                    if (i+1<len && '*'==data[i] && '/'==data[i+1]) {
                        // Resumes the state that opened the comment; laststatus becomes 1 here,
                        // but every entry into the comment state overwrites it first.
                        status = laststatus;
                        laststatus = 1;
                        ++i;
                    }
                    ++i;
                    break;
                }
                case 2: {
                    // 处理protocols，大部分情况下，忽略它们：永远不能用匹配.
                    if (i+1<len && '/'==data[i] && '*'==data[i+1]) {
                        laststatus = status;
                        status = 1;
                        ++i;
                    } else if (';'==data[i]) {
                        status = 0;
                    }
                    ++i;
                    break;
                }
                case 3: {
                    // 找选择器
                    if (isValidClassName(data[i])) {
                        // 取得class名称.
                        target.append(data[i]);
                    } else {
                        switch(data[i]) {
                            case ' ':
                            case '\t':
                            case '\n':
                            case '\r': {
                                target.append(data[i]);
                                break;
                            }
                            case '~':
                            case '>':
                            case '#': {
                                target.append(data[i]);
                                break;
                            }
                            // Each comma closes one selector: for "a, b.c {" cates ends up as
                            // ["a", "b.c"], with surrounding whitespace trimmed.
                            case ',': {
                                String temp = target.toString().trim();
                                target.setLength(0);
                                cates.addElement(temp);

                                break;
                            }
                            case '/': {
                                // A '/' that does not open a comment is left out of the selector
                                // text.
                                if (i+1<len && '*'==data[i+1]) {
                                    laststatus = status;
                                    status = 1;
                                    ++i;
                                }
                                break;
                            }
                            case '.': {
								target.append(data[i]);
								break;
                            }
                            case '{': {
                                String temp = target.toString().trim();
                                target.setLength(0);
                                cates.addElement(temp);

                                status = 4;
                                break;
                            }
                            default: {
                                target.append(data[i]);
                                break;
                            }
                        }
                    }
                    ++i;
                    break;
                }
                case 4: {
                    // 找普通css属性
                    switch (data[i]) {
                        // Whitespace is kept inside values, as in "1px solid", and is trimmed only
                        // at the ends when the value is stored.
                        case ' ':
                        case '\t':
                        case '\n':
                        case '\r': {
                            target.append(data[i]);
                            break;
                        } 
                        case '/': {
                            if (i+1<len && '*'==data[i+1]) {
                                laststatus = status;
                                status = 1;
                                ++i;
                            }
                            break;
                        }
                        case ';': {
							// A declaration with no ':' has no key and is dropped, so "foo;" adds
							// nothing, while "color:red;" stores key "color" and value "red".
							if (null != prop) {
								prop.value = target.toString().trim();
								if (props == null) 
									props = new PropertyList();
								
                                if (null != prop.key) 
                                	props.put(prop);
                                	
                                prop = null;
							}
                            target.setLength(0);
                            break;
                        }
                        case ':': {
							if (null != prop && null == prop.key) {
								prop.key = target.toString().trim();
								target.setLength(0);
							} else if (null != prop) {
								target.append(data[i]);
							}
							break;
                        }
                        // The closing brace also ends the last declaration, so a ';' before '}' is
                        // optional.
                        case '}': {
							if (null != prop) {
								prop.value = target.toString().trim();
								if (props == null) 
									props = new PropertyList();
								
                                if (null != prop.key) 
                                	props.put(prop);
                                	
                                prop = null;
							}
                            
                            // 放入属性
                            if (cates.size() > 0) {
                                this.sheet.a(cates, props);
                            }
                            cates.removeAllElements();
                            props = null;
                            target.setLength(0);
                        
                            // Back in state 0, the next rule starts with an empty selector list
                            // and no declaration in progress.
                            status = 0;
                            break;
                        }
                        default: {
							if (null == prop) prop = new StringPair();
							target.append(data[i]);
							break;
                        }
                    }
                    ++i;
                    break;
                }
                default: {
                    // 不处理
                    ++i;
                    break;
                }
            }
        }

        } catch (Exception e) { 
            
        }

        this.endTime = System.currentTimeMillis();
        if (Log.isEnabled()) {
			Log.getInstance((byte) 0).debug("StyleParser"
                                 ,"endDocument"
                                 ,"parse css success. costTime ="
                                 + (this.endTime-this.startTime));
        }

        // The sheet goes to the listener even when an exception stopped the scan early.
        if (null!=this.sheet) 
        	handler.onMessage(sheet);
        
    }

    /**
     * Digits and '-' are not in this set, so in state 3 they reach the default branch and are
     * still appended; they only fail to start a rule from state 0.
     */
    private final static boolean isValidClassName(char data) {
    	return (data>='a'&&data<='z') ? true :
    	((data>='A'&&data<='Z') ? true :
    	(('.'==data) ? true :
        (('#'==data) ? true :
        (('*'==data) ? true :
        (('_'==data) ? true :
        ((':'==data) ? true : false)))))) 
        ;
    }
    
	public CssParser() {
	}
	
    // -- 存储结构读写操作
    public static void writeString(DataOutputStream stream, String str)
        throws IOException {
        // A boolean flag comes before the text so that null can be stored; readString reads the
        // flag back to return either null or the string, so the two must be called in matching
        // order.
        if (str != null) {
            stream.writeBoolean(true); 
            stream.writeUTF(str);  
        } else {
            stream.writeBoolean(false);  
        }
    }

    public static String readString(DataInputStream stream) throws IOException {
        if (stream.readBoolean()) {
            return stream.readUTF();
        } else {
            return null;
        }
    }
}
