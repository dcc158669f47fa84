/*
 * Edits a channel's name and URL: loadChannel binds either a blank channel or an existing one, and
 * the save command copies the fields into it, hands it to app.feedStore.save and flags the channel
 * list for reload. loadChannel must run before save, since channel starts null and cancel resets
 * it to null.
 */
package unnamed;

import de.quatevio.rssreader.RSSReader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ChannelForm extends Form implements CommandListener {

	public RSSReader app;

	public TextField nameField;

	public TextField urlField;

	public Channel channel;

	public Command saveCommand;

	public Command cancelCommand;

	public ChannelForm(RSSReader app) {
		super(Strings.channelInfoTitle[RSSReader.languageIndex]);

		this.app = app;
		nameField = new TextField(Strings.nameLabel[RSSReader.languageIndex], "channelname",
				64, TextField.ANY);
		urlField = new TextField(Strings.urlLabel[RSSReader.languageIndex], "url", 256,
				TextField.URL);
		saveCommand = new Command(Strings.saveLabel[RSSReader.languageIndex], Command.OK, 0);
		cancelCommand = new Command(Strings.cancelLabel[RSSReader.languageIndex], Command.CANCEL, 0);

		this.append(nameField);
		this.append(urlField);

		this.addCommand(saveCommand);
		this.addCommand(cancelCommand);
		this.setCommandListener(this);
	}

	public final void loadChannel(Channel c) {
		if (c == null) {
			channel = new Channel(-1, "", "", "", 0L);
			nameField.setString("");
			urlField.setString("http://www.");
		} else {
			channel = c;
			nameField.setString(channel.title);
			urlField.setString(channel.url);
		}
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == saveCommand) {
			// An empty name or URL ignores the save and keeps the form open.
			if (urlField.getString().equals("") || nameField.getString().equals(""))
				return;
			channel.title = nameField.getString();
			channel.url = urlField.getString();
			app.feedStore.save(channel);
			app.mainScreen.refreshNeeded = true;
			app.showScreen(3);
		} else if (command == cancelCommand) {
			channel = null;
			app.showScreen(3);
		}
	}

}
