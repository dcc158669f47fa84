/*
 * Shows a message in a form with yes and no commands, then reports which one was chosen to the
 * registered listener through Screen.dismiss.
 */
package unnamed;

import de.quatevio.rssreader.RSSReader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class InfoScreen extends Screen implements CommandListener {
	
	public Form form;
	public StringItem messageItem;
	public Command okCommand;
	public Command cancelCommand;
	
	public InfoScreen(Display disp, String text, String title) {
		super(disp);
		// Both labels use the language index current at construction.
		this.okCommand = new Command(Strings.yesLabel[RSSReader.languageIndex], Command.OK, 1);
		this.cancelCommand = new Command(Strings.noLabel[RSSReader.languageIndex], Command.CANCEL, 1);
		this.messageItem = new StringItem(null, text);
		this.form = new Form(title);
		form.setCommandListener(this);
		form.addCommand(okCommand);
		form.addCommand(cancelCommand);
		form.append(messageItem);
	}
	
	public final Displayable getDisplayable() {
		return form;
	}

	public final void commandAction(Command c, Displayable d) {
		// result 0 for OK, 1 for cancel
		if (c == okCommand) {
			// dismiss does nothing unless this form is current, so a repeated press cannot report
			// twice.
			dismiss(0);
		} else if (c == cancelCommand) {
			dismiss(1);
		}
	}
}
