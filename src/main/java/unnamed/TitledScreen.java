/*
 * Abstract screen carrying a title, a left and a right text and an active/focus state, with an
 * optional SelectableList menu. It uses Screen's no-argument constructor, so bounds stays null,
 * and the text getters never return null.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TitledScreen extends Screen {
    private String title;
    protected SelectableList menu;
    private String leftText = "";
    private String rightText = "";
    private boolean active = false;
    private Rect savedBounds = null;
    private boolean focused = false;
    
    public TitledScreen(int id, String title) {
        this.title = title;
    }
    
    /**
     * Final and empty, so key events that reach Screen.handleEvent do nothing here and subclasses
     * cannot change that.
     */
    public final void onKeyAction(int keyCode) {
    }
    
    public void update() {
        this.onLayout();
    }
    
    public boolean isBusy() {
        return false;
    }
    
    protected final void setMenu(SelectableList menu) {
        this.menu = menu;
    }
    
    public abstract void paint(Graphics g);
    
    /**
     * A null left text is replaced by an empty string, which is stored; getTitle returns an empty
     * string without storing it.
     */
    public final String getLeftText() {
        if (this.leftText == null) {
            this.leftText = "";
        }
        
        return this.leftText;
    }
    
    public final String getRightText() {
        if (this.rightText == null) {
            this.rightText = "";
        }
        
        return this.rightText;
    }
    
    public final void setLeftText(String leftText) {
        this.leftText = leftText;
    }
    
    public final void setRightText(String rightText) {
        this.rightText = rightText;
    }
    
    public final String getTitle() {
        if (this.title == null) {
            return "";
        }
        return this.title;
    }
    
    public final void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * Activating also sets focus; deactivating clears focus and drops savedBounds, while
     * clearFocus removes focus but leaves active set.
     */
    public final void setActive(boolean active) {
        this.active = active;
        if (!active) {
            this.focused = false;
            this.savedBounds = null;
        } else {
            this.focused = true;
        }
    }
    
    public final void clearFocus(boolean value) {
        this.focused = false;
    }
    
    public final boolean hasFocus() {
        return this.focused;
    }
    
    public final boolean isActive() {
        return this.active;
    }
    
    public void onLayout() {
    }
}
