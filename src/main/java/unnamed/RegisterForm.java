/*
 * Lets the user enter an e-mail address and registration key, checks the pair with app.isLicensed
 * and, when valid, stores them as settings 5 and 6 and persists all settings. The back command
 * and, once app.licensed is set, the save command return to screen 3.
 */
package unnamed;

import de.quatevio.rssreader.RSSReader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Allows entry of a registration code.
 */
public final class RegisterForm extends Form implements CommandListener {

	private Command backCommand;

	private Command saveCommand;

	private RSSReader app;

	private TextField emailField;

	private TextField keyField;

	public RegisterForm(RSSReader app) {
		super(Strings.registerLabel[RSSReader.languageIndex]);
		this.app = app;
		buildUi();
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			app.showScreen(3);
		} else {
			// Once licensed, save only navigates back, so the translated label loadFields puts in
			// the key field is never checked as a key.
			if (app.licensed) {
				app.showScreen(3);
			} else {
				submit();
			}
		}
	}

	/**
	 * Tries to parse an email/key pair and displays a info message accordingly.
	 */
	private final void submit() {
		if (app.isLicensed(emailField.getString(), keyField.getString())) {
			// Save registration details
			app.settingsStore.setValue(5, emailField
					.getString());
			app.settingsStore.setValue(6, keyField
					.getString());
			// save writes every setting held in memory, not only these two.
			app.settingsStore.save();

			// Show congratulations
			Alert dialog = new Alert(
					Strings.registerLabel[RSSReader.languageIndex],
					Strings.registrationThanksText[RSSReader.languageIndex],
					null, AlertType.CONFIRMATION);
			app.showAlert(dialog, 3);
		} else {
			// Both fields are cleared and the error alert passes 2, the screen number the channel
			// list's register command opens.
			emailField.setString("");
			keyField.setString("");
			Alert dialog = new Alert(
					Strings.registerLabel[RSSReader.languageIndex],
					Strings.invalidKeyText[RSSReader.languageIndex], null,
					AlertType.ERROR);
			app.showAlert(dialog, 2);
		}
	}

	/**
	 * Loads registration details from stored preferences.
	 */
	public final void loadFields() {
		emailField.setString(app.settingsStore
				.getValue(5));
		// The stored key is not shown; the key field holds the translated registered label, at
		// most 11 characters and so within the 22-character limit set in buildUi.
		keyField.setString(Strings.registeredLabel[RSSReader.languageIndex]);
	}

	/**
	 * Builds the GUI elements: Fields, labels, commands, etc.
	 */
	public final void buildUi() {
		backCommand = new Command(Strings.backLabel[RSSReader.languageIndex],
				Command.BACK, 1);
		saveCommand = new Command(Strings.saveLabel[RSSReader.languageIndex],
				Command.SCREEN, 2);
		emailField = new TextField(Strings.emailLabel[RSSReader.languageIndex],
				"", 256, TextField.EMAILADDR);
		keyField = new TextField(
				Strings.registrationKeyLabel[RSSReader.languageIndex], "", 22,
				TextField.ANY);
		this.addCommand(backCommand);
		this.addCommand(saveCommand);
		this.append(emailField);
		this.append(keyField);
		this.setCommandListener(this);
	}

}
