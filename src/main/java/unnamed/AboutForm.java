/*
 * Builds a read-only form with a centered logo image loaded from the application resources and a
 * text item giving the localized application name, a fixed version string and localized body text;
 * its back command returns to screen 3.
 */
package unnamed;

import de.quatevio.rssreader.RSSReader;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

/**
 * Shows the about screen which provides information about the application.
 */
public final class AboutForm extends Form implements CommandListener {

	private final Command backCommand;

	private ImageItem logo;

	private final StringItem aboutText;

	private RSSReader app;

	public AboutForm(RSSReader app) {
		// All labels are looked up by RSSReader.languageIndex once, at construction, so a later
		// language change needs a new form.
		super(Strings.aboutLabel[RSSReader.languageIndex]);
		this.app = app;

		try {
			logo = new ImageItem(null, Image
					.createImage("/de/quatevio/rssreader/images/orbit.png"),
					ImageItem.LAYOUT_CENTER, null);
		} catch (IOException e) {
		}

		aboutText = new StringItem(null, "\n        "
				+ Strings.appName[RSSReader.languageIndex] + " "
				+ "V 1.2.2" + "\n\n"
				+ Strings.aboutBodyText[RSSReader.languageIndex]);
		backCommand = new Command(Strings.backLabel[RSSReader.languageIndex], Command.BACK, 1);
		this.addCommand(backCommand);
		this.append(logo);
		this.append(aboutText);
		this.setCommandListener(this);
	}

	/**
	 * The form registers only the back command, so any command leads to screen 3.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		app.showScreen(3);
	}

}
