/*
 * Edits the refresh interval in minutes and the language. loadValues fills the fields from the
 * settings store, and save writes them back. Either command returns to the channel list.
 */
package unnamed;

import de.quatevio.rssreader.RSSReader;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class SettingsForm extends Form implements CommandListener {
	
	private RSSReader app;
	private TextField intervalField;
	private ChoiceGroup languageChoice;
	private final Command saveCommand;
	private final Command cancelCommand;
	
	public SettingsForm(RSSReader app) {
		super(Strings.settingsLabel[RSSReader.languageIndex]);
		this.app = app;
		this.cancelCommand = new Command(Strings.cancelLabel[RSSReader.languageIndex], Command.CANCEL, 0);
		this.saveCommand = new Command(Strings.saveLabel[RSSReader.languageIndex], Command.OK, 0);
		// Numeric with at most six digits, so up to 999999 minutes.
		this.intervalField = new TextField(Strings.expirationLabel[RSSReader.languageIndex], "", 6, TextField.NUMERIC);
		this.languageChoice = new ChoiceGroup(null, Choice.EXCLUSIVE);
		this.languageChoice.insert(0, Strings.languageNames[0], null);
		this.languageChoice.insert(1, Strings.languageNames[1], null);
		this.languageChoice.insert(2, Strings.languageNames[2], null);
		addCommand(cancelCommand);
		addCommand(saveCommand);
		append(intervalField);
		append(languageChoice);
		setCommandListener(this);
	}
	
	public final void loadValues() {
		// setting 2 holds the refresh interval, 3 the language index
		intervalField.setString(app.settingsStore.getValue(2));
		int langIndex = 0;
		try {
			langIndex = Integer.parseInt(app.settingsStore.getValue(3));
		} catch (NumberFormatException nfe) {
			// langIndex already initiated
		}
		// The stored index must be 0 to 2, matching the three choices inserted above, or
		// ChoiceGroup throws.
		languageChoice.setSelectedIndex(langIndex, true);
	}
	
	private final void saveValues() {
		// The raw text is stored even when empty; both loadSettings and the line below turn an
		// unparsable value into ten minutes.
		this.app.settingsStore.setValue(2, intervalField.getString());
		try {
			app.refreshInterval = 60L * 1000L * Integer.parseInt(intervalField.getString());
		} catch (NumberFormatException nfe) {
			app.refreshInterval = 10L * 60L * 1000L;
		}
		// Only the store changes here; RSSReader.languageIndex is read from it in loadSettings, so
		// labels switch when the MIDlet is next constructed.
		this.app.settingsStore.setValue(3, String.valueOf(languageChoice.getSelectedIndex()));
		this.app.settingsStore.save();
	}
	
	public final void commandAction(Command c, Displayable d) {
		if (c == saveCommand) {
			this.saveValues();
		}
		// Cancel discards the edits, because loadValues reloads the stored values the next time
		// the form is shown.
		this.app.showScreen(3);
	}
}
