/*
 * Adapter that receives PairListener callbacks, command actions and lifecycle calls and forwards
 * each to one StatSyncClient built in the constructor. Several methods run a differently named
 * client action, so a method's name here does not describe what runs; the configuration version
 * and data are read straight from the client's fields.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class MainController implements PairListener, CommandListener {
    private StatSyncClient controller;
    
    public MainController(GameScreen app, MainScreen mainScreen, HttpCommunicator communicator, AppLauncher launcher, BrowserController browser) {
        this.controller = new StatSyncClient(app, mainScreen, communicator, launcher, browser);
    }
    
    public final void start() {
        this.controller.onTick();
    }
    
    public final void onAdd(HttpRequest2 first, HttpRequest2 second) {
        this.controller.onAdd(first, second);
    }
    
    public final void onRemove(HttpRequest2 first, HttpRequest2 second) {
        this.controller.onRemove(first, second);
    }
    
    /**
     * Accepts every pair, whatever the mode.
     */
    public final boolean matches(HttpRequest2 first, HttpRequest2 second, int mode) {
        return true;
    }
    
    public final void reset() {
        this.controller.sendVerifyRequest();
    }
    
    public final void onData(int type, byte[] data) {
        this.controller.sendLoginRequest(type, data);
    }
    
    /**
     * Sends an update request through the client; nothing is paused here.
     */
    public final void suspend() {
        this.controller.sendUpdateRequest();
    }
    
    /**
     * Clears the client's pending work.
     */
    public final void resume() {
        this.controller.clearPending();
    }
    
    public final boolean tryEnable(boolean enable) {
        return this.controller.loadHistoryAndFavorites(enable);
    }
    
    public final void flush() {
        this.controller.showDefaultTitle();
    }
    
    public final void commandAction(Command command, Displayable displayable) {
        this.controller.commandAction(command, displayable);
    }
    
    public final void close() {
        this.controller.showConfirmForm();
    }
    
    /**
     * Returns the client's configVersion as the status.
     */
    public final int getStatus() {
        return this.controller.configVersion;
    }
    
    public final byte[] getData() {
        return this.controller.configData;
    }
    
    public final void setListener(HttpRequest2 request) {
        this.controller.pendingRequest = request;
    }
}
