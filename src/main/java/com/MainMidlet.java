/*
 * A MIDlet that, on its first start, compares the version saved in the "rmsver" record store with
 * the current one and clears the record stores when no version is saved or the saved one is older.
 * It then sets up Codec, loads RecordStoreManager and starts MainScreen. On exit it stops the
 * engine, flushes Codec and empties the log. The retry command runs initialization again, and any
 * other command ends the MIDlet.
 */
package com;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import unnamed.Codec;
import unnamed.Log;
import unnamed.MainScreen;
import unnamed.RecordStoreManager;
import unnamed.RecordStoreUtil;
import unnamed.UiStrings;

public class MainMidlet extends MIDlet implements CommandListener  {
	/**
	 * startApp can run again after pauseApp, so this flag keeps initialize to one run; initialize
	 * clears it first.
	 */
	private boolean needsInit = true;
	private Form form = null;
	private Command retryCommand = new Command(UiStrings.getString(172), Command.OK, 1);
	private Command exitCommand = new Command(UiStrings.getString(3), Command.EXIT, 2);

	private MainScreen engine;


	protected void destroyApp(boolean c) {
		// engine stays null if initialize never reached the MainScreen construction.
		if(engine != null){
			engine.destroy();
		}
		Codec.flush();
		Log.setLevel((byte) 0);
		Log.clear();
	}


	protected void pauseApp() {
	}


	protected void startApp() {
		if (this.needsInit) {
			this.initialize();
		}
	}


	private void initialize() {
        this.needsInit = false;
        
        // Set the version number of this version for RMS saving:
        byte[] versionBytes = new byte[3];
        versionBytes[0] = 0x01;
        versionBytes[1] = 0x00;
        versionBytes[2] = 0x02;
        
        byte[] versionMatchSave = versionBytes;
        RecordStore recStore = null;
        try {
            recStore = RecordStore.openRecordStore("rmsver", true);
            if(recStore.getNumRecords() == 0) {
                // No version record yet: clear the stores and save the current version
            	RecordStoreUtil.clearStores(true);
                recStore.addRecord(versionMatchSave, 0, versionMatchSave.length);
            } else {
                // A version record is present
                byte[] rSave = recStore.getRecord(1);
                // Extract version String from saved versionBytes
                int aMajor = (int) (rSave[0] & 0xFF);
                int aMinor = (int) (rSave[1] & 0xFF);
                int aRevsn = (int) (rSave[2] & 0xFF);
                String oldVersion = String.valueOf(aMajor) + "." + String.valueOf(aMinor) + "." + String.valueOf(aRevsn);
                String appendedVersion = oldVersion;
                // Stored bytes 01 00 01 give "1.0.1", which sorts below "1.0.2", so the stores are
                // cleared before record 1 is overwritten with the current version.
                if (appendedVersion.compareTo("1.0.2") < 0) {
                    // Saved by an older version, so clear the stores before rewriting
                    RecordStoreUtil.clearStores(false);
                }
                recStore.setRecord(1, versionMatchSave, 0, versionMatchSave.length);
            }
        } catch (Exception e) {
            // On any failure the version store is deleted, so the next start creates it empty and
            // takes the first branch.
            try {
				if (RecordStoreUtil.hasStore("rmsver")) {
					RecordStore.deleteRecordStore("rmsver");
            	}
            } catch (Exception e1) {
            }
        } finally {
            try {
                // recStore is null when opening failed; the exception that follows is swallowed
                // here.
                recStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
       // This runs after the version check so that load reads stores that have already been
       // cleared.
       Codec.init("MTT", 200); 
			RecordStoreManager.getInstance().load();
		
			engine = new MainScreen(this);		
			engine.start4();
}


	public void commandAction(Command c, Displayable d) {
		if (c.equals(this.retryCommand)) {
			this.form.removeCommand(this.retryCommand);
			this.initialize();
			return;
		}
		this.notifyDestroyed();
	}
}
