package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A browser tab: wraps its page engine (BrowserView); most calls do nothing or give a default when
 * it is absent, but some call it directly.
 */
public final class ComponentHandle {
 private BrowserView core;
 public TextField2 canvas;
 public int zoom;
 
 public final void setBounds(short x, short y, short w, short h){
  if(core != null) core.setBounds(x, y, w, h);
 }
 
 public final void paint(Graphics g){
  if(core != null)
   try {
    core.paint(g);
   }catch(NullPointerException e){
    e.printStackTrace();
   }
 }
 
 public final boolean handleKey(int key){
  if(core != null) return core.handleKey(key);
  else return false;
 }
 
 public final boolean handleEvent(MessageEvent eventParam){
  if(core != null) return core.handleEvent(eventParam);
  return false;
 }
 
 public final void loadData(String name, byte[] data){
  if(core != null)
   try {
    core.loadData(name, data);
   }catch(NullPointerException e){
    e.printStackTrace();
   }catch(IllegalArgumentException e){
    e.printStackTrace();
   }catch(Exception e){
    e.printStackTrace();
   }
 }
 
 public final void loadModel(HttpRequest2 request){
  if(core != null)
   try {
    core.loadModel(request);
   }catch(NullPointerException e){
    e.printStackTrace();
   }catch(IllegalArgumentException e){
    e.printStackTrace();
   }
 }
 
 public final void reset(){
  if(core != null) core.reset();
 }
 
 /**
  * Loads the page again.
  */
 public final void refresh(){
  if(core != null) core.reload();
 }
 
 /**
  * The page shown: title, url, alternateUrl, getEffectiveUrl(), hidden.
  */
 public final XHTMLDocument getCurrentState(){
  if(core != null) return core.getCurrentState();
  else return new XHTMLDocument();
 }
 
 public final void setText(String text){
  if(core != null) core.setText(text);
 }
 
 /**
  * Whether the tab can go back (the right soft key is then "Back").
  */
 public final boolean isLoading(){
  if(core != null) return core.canGoBack();
  else return false;
 }
 
 /**
  * Goes back.
  */
 public final void stop(){
  if(core != null) core.goBack();
 }
 
 /**
  * Cancels the page and image loads.
  */
 public final void abort(){
  if(core != null) core.abort();
 }
 
 public final boolean isPlaying(){
  if(core != null) return core.isPlaying();
  else return false;
 }
 
 /**
  * Whether the page takes the keys even while the tab loads.
  */
 public final boolean isModal(){
  return isPlaying();
 }
 
 /**
  * Whether the tab can go forward.
  */
 public final boolean isFocused(){
  if(core != null) return core.canGoForward();
  else return false;
 }
 
 public final boolean applyFlag(boolean broadcast){
  if(core != null) return core.applyFlag(broadcast);
  else return false;
 }
 
 public final String getName(){
  if(core != null) return core.getName();
  else return null;
 }
 
 public final PageState getConfig(){
  if(core != null) return core.getConfig();
  else return new PageState();
 }
 
 public final void flush(){
  core.saveState();
 }
 
 public final String getTitle(){
  return core.getTitle();
 }
 
 public final void setMode(short mode){
  // Always passes mode 1, whatever the argument is.
  core.setMode((short)1);
 }
 
 public final boolean canUndo(){
  return core.canUndo();
 }
 
 public final boolean isVisible(){
  if(core != null) return core.isVisible();
  else return false;
 }
 
 public final boolean isDirty(){
  return core.isDirty();
 }
 
 public final boolean isLocked(){
  return core.isLocked();
 }
 
 public final boolean canPaste(String text){
  return core.canPaste(text);
 }
 
 /**
  * Paints the tab again once it is shown.
  */
 public final void advance(){
  core.refresh();
 }
 
 /**
  * Lays the page out again after the settings changed.
  */
 public final void invalidate(){
  core.relayout();
 }
 
 /**
  * Goes forward.
  */
 public final void commit(){
  core.goForward();
 }
 
 public final void revert(){
  core.revert();
 }
 
 public final void rebuild(){
  core.rebuild();
 }
 
 public final String getPath(){
  return core.getPath();
 }
 
 public final void setPath(String value){
  core.setPath(value);
 }

  public ComponentHandle(AppLauncher launcher, short left, short top, short w, short h, ProtocolHandler node, int[] listeners){
   canvas = null;
   zoom = 1;
   core = null;
   canvas = new TextField2(((BrowserController)node).session);
   // The width leaves 3 pixels plus the bar width.
   canvas.setWidth(((BrowserController)node).display.getWidth() - 3 - BrowserController.barWidth);
   // The handle's own identity hash is passed on to the context.
   core = new BrowserView(launcher.core, left, top, w, h, node, hashCode());
  }
} //End class
