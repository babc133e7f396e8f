/*
 * An element node with a value, text, a selected index, flags, offsets and a z-order. Kind-343
 * children are numbered as if their own children were listed inline right after them.
 * getChildCount and getChild share that numbering, and getText uses it to find the child whose
 * characters it returns. copy, writeTo and read all carry the same set of fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ElementNode extends Element {
    public String value;
    public boolean enabled = false;
    public String text = "";
    public String text6;

    public int index = -1;
    public int depth = 0;

    public int flags = 0;
    private short mode = 0;

    public int offsetX = 0;
    public int offsetY = 0;
    public int zIndex = 0;

    // popup state kept by BrowserGraphics; not copied or stored
    public int focusIndex = 0;
    public int topIndex = 0;
    public int scrollTop = 0;
    
    public int level = 5;
    public BoundsRecord styles = new BoundsRecord();

    // 复制（level 和 styles 不复制）
    public final Element copy() {
    	ElementNode n = new ElementNode();
        n.value = this.value;
        n.enabled = this.enabled;
        n.text = this.text;
        n.text6 = this.text6;
        n.index = this.index;
        n.depth = this.depth;
        n.flags = this.flags;
        n.mode = this.mode;
        n.offsetX = this.offsetX;
        n.offsetY = this.offsetY;
        n.zIndex = this.zIndex;
        
        n.copyFrom(this);
        return n;
    }
    
    // 子元素数目，类型 343 的子元素连同其子元素一起计数
    public final int getChildCount() {
    	int count = 0;
    	// Each child counts once through count++, and a kind-343 child also adds its own
    	// getChildCount: children A, G (kind 343, two children) and B give 1 + 3 + 1 = 5.
    	for (Element n = this.firstChild; n!=null; n=n.nextSibling, count++) {
    		if (n.getKind() == 343) {
    			count+=n.getChildCount();
    		}
    	}
    	return count;
    }
    
    // 取 index 所指子元素的文本，失败时返回 null
    public final char[] getText() {
    	if (firstChild == null || index < 0) {
    		return null;
    	}
    	// Any missing child, non-SegmentedItem child or null link throws here and the method returns
    	// null.
    	try {
			// At a kind-343 position the text comes from child 0 of that element's first child; at
			// any other position it comes from child 0 of the indexed child.
			if (((Element) getChild(index)).getKind() == 343) {
				return ((SegmentedItem) ((Element) getChild(index)).firstChild.getChild(0)).chars;
			}
			else {
				return ((SegmentedItem) getChild(index).getChild(0)).chars;
			}
		} catch (Exception e) {
			return null;
		}
    }
    
    // 按 0-index 取子元素，类型 343 的子元素展开计数
    public final Element getChild(int n) {
    	// Positions follow getChildCount: with A, G (two children), B, position 0 is A, 1 is G, 2
    	// and 3 are G's children and 4 is B; an n past the end returns null.
    	if (n < 0) return null;
    	
    	Element child = firstChild;
    	int index = 0;
    	while (child != null && index < n) {
    		if (child.getKind() == 343) {
    			int count = child.getChildCount();
    			// For n = 3 at G (index 1, count 2), 1+2+1 > 3, so this returns G's child 3-1-1 =
    			// 1, found through G's own getChild.
    			if (index+count+1 > n) {
    				return child.getChild(n-index-1);
    			}
    			
    			index+=count;
    		}
    		// 直接的元素
			child = child.nextSibling;
			index++;
    	}
    	
    	return child;
    }
    
    
    // 读写方法
    public void writeTo(DataOutputStream stream) throws IOException {
        // After the base fields come these fields in a fixed order that read must match exactly;
        // level, styles and the popup fields are not stored.
        super.writeTo(stream);
        CssParser.writeString(stream, value);
        stream.writeBoolean(enabled); 
        CssParser.writeString(stream, text);  
        CssParser.writeString(stream, text6);  

        stream.writeInt(index); 
        stream.writeInt(depth);
        stream.writeInt(flags);
        stream.writeShort(mode);

        stream.writeInt(offsetX);
        stream.writeInt(offsetY);
        stream.writeInt(zIndex);
    }

    public void read(DataInputStream stream) throws IOException {
        super.read(stream);
        value = CssParser.readString(stream);
        enabled = stream.readBoolean(); 
        text = CssParser.readString(stream);  
        text6 = CssParser.readString(stream);  

        index = stream.readInt(); 
        depth = stream.readInt();
        flags = stream.readInt();
        mode = stream.readShort();

        offsetX = stream.readInt();
        offsetY = stream.readInt();
        zIndex = stream.readInt();
    }
}
