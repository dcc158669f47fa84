/*
 * Displays one feed item, with its title scrolling in a ticker and its description as the body;
 * the back command returns to the item list.
 */
package unnamed;

import de.quatevio.rssreader.RSSReader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

public final class ItemForm extends Form implements CommandListener {
	
	private final RSSReader app;
	private final Command backCommand;
	private final StringItem textItem;
	private Ticker ticker;
	
	public ItemForm(RSSReader app) {
		super("RSS Orbit");
		this.app = app;
		this.textItem = new StringItem("", "");
		this.backCommand = new Command(Strings.backLabel[RSSReader.languageIndex], Command.BACK, 0);
		append(textItem);
		addCommand(backCommand);
		setCommandListener(this);
	}
	
	public final void showItem(Item item) {
		// Creates a fresh ticker per item; callers fill the form with showItem before switching to
		// it with showScreen(5).
		ticker = new Ticker(item.title);
		setTicker(ticker);
		textItem.setText(item.description);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == backCommand) {
			this.app.showScreen(4);
		}
	}
}
