package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Wraps a ParseContext; most calls do nothing or give a default when it is absent, but some call
 * it directly.
 */
public final class ComponentHandle {
 private ParseContext core;
 public TextField2 canvas;
 public int zoom;
 
 public final boolean isReady(){
  return core.isReady();
 }
 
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
    core.loadData(name, data, false);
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
    core.loadModel(request, false);
   }catch(NullPointerException e){
    e.printStackTrace();
   }catch(IllegalArgumentException e){
    e.printStackTrace();
   }
 }
 
 public final void activate(){
  if(core != null) core.setActive(true);
 }
 
 public final void reset(){
  if(core != null) core.reset();
 }
 
 public final void dispose(){
  core.dispose();
 }
 
 public final void refresh(){
  if(core != null) core.refresh();
 }
 
 public final PageInfo getCurrentState(){
  if(core != null) return core.getCurrentState();
  else return new PageInfo();
 }
 
 public final void setText(String text){
  if(core != null) core.setText(text);
 }
 
 public final boolean hasChanges(){
  if(core != null) return core.hasChanges();
  else return false;
 }
 
 public final boolean isLoading(){
  if(core != null) return core.isLoading();
  else return false;
 }
 
 public final boolean isPlaying(){
  if(core != null) return core.isPlaying();
  else return false;
 }
 
 public final boolean isFocused(){
  if(core != null) return core.isFocused();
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
  core.flush();
 }
 
 public final boolean isClosed(){
  return core.isClosed();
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
 
 public final void setLabel(String value){
  if(core != null) core.setLabel(value);
 }
 
 public final boolean isVisible(){
  if(core != null) return core.isVisible();
  else return false;
 }
 
 public final boolean addEntries(String name, String[] keys, String[] types){
  return core.addEntries(name, keys, types);
 }
 
 public final boolean addEntry(String name, short kind, String extra, String temp, String type){
  // The kind argument is not used and 1 is always passed.
  return core.addEntry(name, (short)1, extra, temp, type);
 }
 
 public final boolean isDirty(){
  return core.isDirty();
 }
 
 public final boolean isLocked(){
  return core.isLocked();
 }
 
 public final boolean contains(String name){
  return core.contains(name);
 }
 
 public final void advance(){
  core.advance();
 }
 
 public final void markUpdated(boolean value){
  // The argument is not used.
  core.markUpdated();
 }
 
 public final void commit(){
  core.commit();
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
   core = new ParseContext(launcher.core, left, top, w, h, node, hashCode(), listeners);
  }
} //End class
