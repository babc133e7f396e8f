/*
 * Shows and applies the user's display options and a data-cleanup form, and stores the options in
 * a record. The constructor loads the stored record, or resets defaults and saves them, then
 * publishes itself as the shared instance that getInstance returns. Both forms are built on first
 * show and reused. refreshSettingsForm copies the current values into the controls. The save
 * command reads them back into BrowserSettings, the clock flag and musicOn, then applySettings
 * passes them to the browser and writes the record. Every command arrives through the one
 * commandAction.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public final class SettingsScreen implements CommandListener {
    private ChoiceGroup gameChoice;
    private ChoiceGroup levelChoice;
    private ChoiceGroup autoSaveChoice;
    private ChoiceGroup musicChoice;
    private ChoiceGroup vibrateChoice;
    private ChoiceGroup soundChoice;
    private ChoiceGroup qualityChoice;
    private Form cleanupForm;
    private ChoiceGroup cleanupChoices;
    private Form settingsForm;
    private ChoiceGroup aiChoice;
    private Command confirmCommand;
    private Command backCommand;
    private Command saveCommand;
    private Command helpCommand;
    private Command cancelConfirmCommand;
    /**
     * The single BrowserSettings object handed to the browser on apply; every form edit is written
     * into it.
     */
    private BrowserSettings settings;
    private MainScreen navigator;
    private boolean musicOn;
    /**
     * pendingSave is written to the record but not restored on load; it starts false and
     * resetDefaults clears it.
     */
    private boolean pendingSave;
    /**
     * Set at the end of the constructor, so getInstance returns null until a SettingsScreen is
     * built and the latest one after that.
     */
    private static SettingsScreen instance;
    private Command okCommand;
    private Command cancelCommand;
    
    public static SettingsScreen getInstance() {
        return SettingsScreen.instance;
    }
    
    public SettingsScreen(final MainScreen navigator) {
        this.settingsForm = null;
        this.qualityChoice = null;
        this.soundChoice = null;
        this.vibrateChoice = null;
        this.musicChoice = null;
        this.gameChoice = null;
        this.autoSaveChoice = null;
        this.levelChoice = null;
        this.aiChoice = null;
        // In LCDUI, command type 4 is SCREEN, 2 is BACK and 1 is OK, and the last argument is the
        // priority. The confirm and OK commands share label string 0 but are separate objects,
        // each handled by its own branch.
        this.saveCommand = new Command(UiStrings.getString(5), 4, 0);
        this.helpCommand = new Command(UiStrings.getString(6), 4, 1);
        this.backCommand = new Command(UiStrings.getString(1), 2, 0);
        this.confirmCommand = new Command(UiStrings.getString(0), 1, 1);
        this.cancelConfirmCommand = new Command(UiStrings.getString(2), 2, 1);
        this.okCommand = new Command(UiStrings.getString(0), 1, 1);
        this.cancelCommand = new Command(UiStrings.getString(1), 2, 1);
        this.pendingSave = false;
        this.musicOn = true;
        this.navigator = navigator;
        this.settings = new BrowserSettings();
        this.settings.showImages = true;
        // An absent, empty or unflagged record makes loadSettings return false; defaults are then
        // set and written back.
        if (!this.loadSettings()) {
            this.resetDefaults();
        }
        SettingsScreen.instance = this;
    }
    
    private void refreshSettingsForm() {
        // The form and its eight popup choices (type 4) are built once; later calls only reselect
        // entries.
        if (this.settingsForm == null) {
            this.settingsForm = new Form(UiStrings.getString(39));
            this.qualityChoice = new ChoiceGroup(UiStrings.getString(57), 4, new String[] { UiStrings.getString(12), UiStrings.getString(13), UiStrings.getString(14) }, (Image[])null);
            this.soundChoice = new ChoiceGroup(UiStrings.getString(58), 4, new String[] { UiStrings.getString(16), UiStrings.getString(17) }, (Image[])null);
            this.vibrateChoice = new ChoiceGroup(UiStrings.getString(59), 4, new String[] { UiStrings.getString(8), UiStrings.getString(15) }, (Image[])null);
            this.musicChoice = new ChoiceGroup(UiStrings.getString(145), 4, new String[] { UiStrings.getString(146), UiStrings.getString(147) }, (Image[])null);
            this.gameChoice = new ChoiceGroup(UiStrings.getString(152), 4, new String[] { UiStrings.getString(16), UiStrings.getString(151) }, (Image[])null);
            this.autoSaveChoice = new ChoiceGroup(UiStrings.getString(148), 4, new String[] { UiStrings.getString(149), UiStrings.getString(150) }, (Image[])null);
            this.levelChoice = new ChoiceGroup(UiStrings.getString(153), 4, new String[] { "2", "3", "4", "5" }, (Image[])null);
            this.aiChoice = new ChoiceGroup(UiStrings.getString(154), 4, new String[] { UiStrings.getString(16), UiStrings.getString(151) }, (Image[])null);
            // The append order sets the on-screen order, which differs from the order the choices
            // were created in.
            this.settingsForm.append(this.qualityChoice);
            this.settingsForm.append(this.levelChoice);
            this.settingsForm.append(this.soundChoice);
            this.settingsForm.append(this.aiChoice);
            this.settingsForm.append(this.musicChoice);
            this.settingsForm.append(this.autoSaveChoice);
            this.settingsForm.append(this.vibrateChoice);
            this.settingsForm.append(this.gameChoice);
            this.settingsForm.addCommand(this.saveCommand);
            this.settingsForm.addCommand(this.helpCommand);
            this.settingsForm.addCommand(this.backCommand);
            this.settingsForm.setCommandListener((CommandListener)this);
        }
        // Font size 8 maps to index 0, 0 to index 1 and 16 to index 2, the inverse of the save
        // branch. Any other size leaves the popup at its current pick.
        if (this.settings.fontSize == 8) {
            this.qualityChoice.setSelectedIndex(0, true);
        }
        else if (this.settings.fontSize == 0) {
            this.qualityChoice.setSelectedIndex(1, true);
        }
        else if (this.settings.fontSize == 16) {
            this.qualityChoice.setSelectedIndex(2, true);
        }
        // In each two-entry popup, index 0 means on and index 1 means off; saving uses the same
        // rule.
        this.soundChoice.setSelectedIndex(this.settings.showImages ? 0 : 1, true);
        this.vibrateChoice.setSelectedIndex(this.settings.preload ? 0 : 1, true);
        this.musicChoice.setSelectedIndex(this.musicOn ? 0 : 1, true);
        this.aiChoice.setSelectedIndex(WidgetPainter.getClockEnabled() ? 0 : 1, true);
        this.autoSaveChoice.setSelectedIndex(this.settings.cookiesEnabled ? 0 : 1, true);
        this.gameChoice.setSelectedIndex(this.settings.showUnderline ? 0 : 1, true);
        // Only line spacings 2 to 5 are shown; for example 4 selects index 2. Other values leave
        // the choice unchanged.
        if (this.settings.lineSpacing < 6 && this.settings.lineSpacing > 1) {
            this.levelChoice.setSelectedIndex(this.settings.lineSpacing - 2, true);
        }
    }
    
    public final void showSettings() {
        this.refreshSettingsForm();
        this.navigator.host.showScreen(this.settingsForm, true);
    }
    
    public final void showCleanup() {
        // ChoiceGroup type 2 is MULTIPLE, so several cleanup actions can be ticked at once.
        if (this.cleanupForm == null) {
            this.cleanupForm = new Form(UiStrings.getString(127));
            this.cleanupChoices = new ChoiceGroup("", 2);
            this.cleanupChoices.append(UiStrings.getString(128), (Image)null);
            this.cleanupChoices.append(UiStrings.getString(130), (Image)null);
            this.cleanupChoices.append(UiStrings.getString(131), (Image)null);
            this.cleanupChoices.append(UiStrings.getString(129), (Image)null);
            this.cleanupForm.append(this.cleanupChoices);
            this.cleanupForm.addCommand(this.okCommand);
            this.cleanupForm.addCommand(this.cancelCommand);
            this.cleanupForm.setCommandListener((CommandListener)this);
        }
        if (this.cleanupChoices != null) {
            // Every entry is ticked again on each show, so entries unticked earlier are not
            // remembered.
            for (int n = 0; n < this.cleanupChoices.size(); ++n) {
                this.cleanupChoices.setSelectedIndex(n, true);
            }
        }
        this.navigator.host.showScreen(this.cleanupForm, true);
    }
    
    public final void commandAction(final Command command, final Displayable displayable) {
        if (command.equals(this.okCommand)) {
            // Flags follow append order: history, page cache, most visited, cookies.
            final boolean[] selected = new boolean[this.cleanupChoices.size()];
            this.cleanupChoices.getSelectedFlags(selected);
            boolean needsFlush = false;
            if (selected[0]) {
                this.navigator.history.clearHistory();
                UrlInputScreen.clearHistory();
                needsFlush = true;
            }
            if (selected[1]) {
                // Clearing the page cache calls start on the browser's history object and does not
                // require a record flush.
                this.navigator.browser.history.start();
            }
            if (selected[2]) {
                this.navigator.historyPanel.clearAll();
                needsFlush = true;
            }
            if (selected[3]) {
                CookieManager.getInstance().clear();
            }
            // The record store is flushed only after history or most-visited clearing.
            if (needsFlush) {
                Codec.flush();
            }
            // The previous screen is restored first, then a confirmation alert with a 2000 ms
            // timeout is shown.
            this.navigator.host.restorePrevious();
            final Alert alert = new Alert("");
            alert.setString(UiStrings.getString(132));
            alert.setTimeout(2000);
            this.navigator.host.showAlert(alert);
            return;
        }
        if (command.equals(this.cancelCommand)) {
            this.navigator.host.restorePrevious();
            return;
        }
        if (command.equals(this.saveCommand)) {
            final int selectedIndex;
            // Index 0 stores font size 8, index 1 stores 0 and index 2 stores 16; any other index
            // leaves fontSize unchanged.
            if ((selectedIndex = this.qualityChoice.getSelectedIndex()) == 0) {
                this.settings.fontSize = 8;
            }
            else if (selectedIndex == 1) {
                this.settings.fontSize = 0;
            }
            else if (selectedIndex == 2) {
                this.settings.fontSize = 16;
            }
            this.settings.showImages = (this.soundChoice.getSelectedIndex() == 0);
            this.settings.preload = (this.vibrateChoice.getSelectedIndex() == 0);
            this.musicOn = (this.musicChoice.getSelectedIndex() == 0);
            WidgetPainter.setClockEnabled(this.aiChoice.getSelectedIndex() == 0);
            this.settings.cookiesEnabled = (this.autoSaveChoice.getSelectedIndex() == 0);
            this.settings.showUnderline = (this.gameChoice.getSelectedIndex() == 0);
            // Indexes 0 to 3 become spacings 2 to 5; index 2, for example, stores 4.
            this.settings.lineSpacing = this.levelChoice.getSelectedIndex() + 2;
            // applySettings ends by saving the record, so these values survive a restart.
            this.applySettings();
            this.navigator.host.restorePrevious();
            return;
        }
        if (command.equals(this.confirmCommand)) {
            // confirm appears only on the form built for helpCommand. It resets every option, then
            // applies and saves them.
            this.resetDefaults();
            this.applySettings();
            this.navigator.host.restorePrevious();
            // Runs after going back, building the form if it was never shown, so its controls show
            // the defaults next time.
            this.refreshSettingsForm();
            return;
        }
        if (command.equals(this.cancelConfirmCommand)) {
            this.navigator.host.restorePrevious();
            return;
        }
        if (command.equals(this.helpCommand)) {
            // A new form is built on each press, holding text string 171 with the confirm and
            // cancel commands; confirming resets to defaults.
            final Form form = new Form("");
            form.append(UiStrings.getString(171));
            form.addCommand(this.confirmCommand);
            form.addCommand(this.cancelConfirmCommand);
            form.setCommandListener((CommandListener)this);
            this.navigator.host.showScreen(form, true);
            return;
        }
        if (command.equals(this.backCommand)) {
            this.navigator.host.restorePrevious();
        }
    }
    
    /**
     * Hands the settings to the page engine, lays the pages out again, then writes the local
     * settings record.
     */
    private void applySettings() {
        this.navigator.browser.history.setListener(this.settings);
        this.navigator.browser.refreshAll();
        this.saveSettings();
    }
    
    public final BrowserSettings getSettings() {
        return this.settings;
    }
    
    /**
     * Font size follows the default font; every option else goes back to on, with line spacing 4.
     */
    private void resetDefaults() {
        // Fonts.defaultFont must already exist when the constructor runs, because an absent record
        // leads the constructor here.
        this.settings.fontSize = Fonts.defaultFont.getSize();
        this.settings.showImages = true;
        this.settings.preload = true;
        this.settings.showUnderline = true;
        this.settings.cookiesEnabled = true;
        this.settings.lineSpacing = 4;
        WidgetPainter.setClockEnabled(true);
        this.musicOn = true;
        this.pendingSave = false;
        // The save writes true as the leading flag, so the next loadSettings returns true.
        this.saveSettings();
    }
    
    /**
     * Record layout, in order: a leading true, int fontSize, booleans showImages, pendingSave,
     * preload, clock and musicOn, cookiesEnabled, showUnderline, short lineSpacing, and boolean
     * PlatformInfo.ready. loadSettings reads the same sequence, so any change here must be
     * mirrored there.
     */
    public final void saveSettings() {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeBoolean(true);
            dataOutputStream.writeInt(this.settings.fontSize);
            dataOutputStream.writeBoolean(this.settings.showImages);
            dataOutputStream.writeBoolean(this.pendingSave);
            dataOutputStream.writeBoolean(this.settings.preload);
            dataOutputStream.writeBoolean(WidgetPainter.getClockEnabled());
            dataOutputStream.writeBoolean(this.musicOn);
            dataOutputStream.writeBoolean(this.settings.cookiesEnabled);
            dataOutputStream.writeBoolean(this.settings.showUnderline);
            // writeShort keeps only the low 16 bits; spacings 2 to 5 fit.
            dataOutputStream.writeShort(this.settings.lineSpacing);
            dataOutputStream.writeBoolean(PlatformInfo.ready);
            byteArrayOutputStream.flush();
            // The bytes are handed to Codec under the settings record name, followed by a flush.
            Codec.save(ResourceIds.settingsRecordName, byteArrayOutputStream.toByteArray());
            Codec.flush();
            return;
        }
        catch (Exception ex) {
            // Failures are only printed, so the caller cannot tell whether the record was stored.
            ex.printStackTrace();
            return;
        }
        finally {
            // Both streams are closed in finally whether the write succeeded or not, and any close
            // failure is ignored.
            try {
                dataOutputStream.close();
            }
            catch (Exception ex2) {}
            try {
                byteArrayOutputStream.close();
            }
            catch (Exception ex3) {}
        }
    }
    
    /**
     * Returns the record's leading flag; null or zero-length data returns false without reading
     * anything.
     */
    private boolean loadSettings() {
        final byte[] data = Codec.load(ResourceIds.settingsRecordName);
        boolean valid = false;
        if (data != null && data.length > 0) {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try {
                // Fields are assigned as they are read, so a record that ends early leaves the
                // earlier fields loaded and the later ones as they were.
                valid = dataInputStream.readBoolean();
                this.settings.fontSize = dataInputStream.readInt();
                this.settings.showImages = dataInputStream.readBoolean();
                // stored pending-save flag is skipped
                dataInputStream.readBoolean();
                this.settings.preload = dataInputStream.readBoolean();
                WidgetPainter.setClockEnabled(dataInputStream.readBoolean());
                this.musicOn = dataInputStream.readBoolean();
                this.settings.cookiesEnabled = dataInputStream.readBoolean();
                this.settings.showUnderline = dataInputStream.readBoolean();
                this.settings.lineSpacing = dataInputStream.readShort();
                // The ready flag set by markReady is restored here, so it persists across runs.
                PlatformInfo.ready = dataInputStream.readBoolean();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            finally {
                try {
                    dataInputStream.close();
                }
                catch (Exception ex2) {}
                try {
                    byteArrayInputStream.close();
                }
                catch (Exception ex3) {}
            }
        }
        return valid;
    }
    
    public final boolean isMusicOn() {
        return this.musicOn;
    }
    
    /**
     * Because loadSettings discards the stored flag, this reads false after a restart until
     * setPendingSave changes it.
     */
    public final boolean isPendingSave() {
        return this.pendingSave;
    }
    
    public final void setPendingSave(final boolean pendingSave) {
        this.pendingSave = pendingSave;
    }
}
