/*
 * Passes each call straight to one AppController fetched once in the constructor, so launcher
 * methods share that controller's state. The no-argument constructor leaves core null, and any
 * method called on such a launcher throws NullPointerException.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class AppLauncher {

	AppController core;
	
	public AppLauncher( MIDlet midlet, BrowserSettings config, HttpCommunicator part ) {
		core = AppController.getInstance( midlet, config, part );
	}
	
	public final void start( ) {
		core.initLoader();
	}
 
	public final void cancel( ) {
		core.stopPlayback();
	}
	
	public final TrackerSnapshot getSession( ) {
		return core.getStats( );
	}
	
	public final void resume( ) {
		core.resetStats( );
	}
	
	public final void setListener( BrowserSettings sInfo ) {
		core.setConfig( sInfo );
	}
	
	public final void stop() {
		core.clearStorage();
	}
	
	public final long getElapsed() {
		return core.getAverage();
	}
	
	public final void destroy() {
		core.resetCounters();
	}

	public AppLauncher() {}

}
