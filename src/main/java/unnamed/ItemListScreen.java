/*
 * Lists the item titles of the feed selected in RSSReader, filled from the item store by reload
 * while a progress form is shown. Choosing an entry fills the shared ItemForm and shows it. Back
 * saves the selected feed and returns to the channel list. Reload hands over to the feed fetch
 * form, with this list recorded as the screen to come back to.
 */
package unnamed;

import de.quatevio.rssreader.RSSReader;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

public final class ItemListScreen extends List implements CommandListener {
	
	private RSSReader app;
	private final Command backCommand;
	private final Command openCommand;
	private final Command refreshCommand;
	/**
	 * Kept in the same order as the list entries, so a selected index picks its Item directly.
	 */
	private Vector items;
	private ProgressForm progressForm;
	private Ticker ticker;
	
	// shown while the item list is filled
	private final class ProgressForm extends Form {
		public StringItem loadingItem = new StringItem(null, Strings.loadingText[RSSReader.languageIndex]);
		public Gauge progressGauge = new Gauge("", false, 11, 1);
		public int progress;
		
		ProgressForm() {
			super("RSS Orbit");
			append(loadingItem);
			append(progressGauge);
		}
		
		public final void reset() {
			progressGauge.setMaxValue(11);
			progressGauge.setValue(1);
		}
		
		/**
		 * The gauge maximum is n*n + 1, and each advance adds n to a start of n. For 3 items the
		 * maximum is 10 and the value steps 3, 6, 9, 12, which Gauge holds at 10.
		 */
		public final void start(int max) {
			progress = max;
			progressGauge.setMaxValue((progress * progress) + 1);
			progressGauge.setValue(progress);
		}
		
		public final void advance() {
			int val = progressGauge.getValue();
			val += progress;
			progressGauge.setValue(val);
		}
	}
	
	public ItemListScreen(RSSReader app) {
		super("RSS Orbit", List.IMPLICIT);
		this.app = app;
		this.backCommand = new Command(Strings.backLabel[RSSReader.languageIndex], Command.BACK, 0);
		this.openCommand = new Command(Strings.selectLabel[RSSReader.languageIndex], Command.SCREEN, 0);
		this.refreshCommand = new Command(Strings.reloadLabel[RSSReader.languageIndex], Command.SCREEN, 1);
		
		progressForm = new ProgressForm();
		
		addCommand(backCommand);
		addCommand(openCommand);
		addCommand(refreshCommand);
		setCommandListener(this);
	}
	
	public final void reload() {
		progressForm.reset();
		this.app.showDisplayable(progressForm);
		int n = size();
		// Deletes from the last index down so the remaining indices stay valid during removal.
		while (n-- > 0) {
			delete(n);
		}
		items = this.app.itemStore.itemsForChannel(this.app.selectedFeed.id);
		progressForm.start(items.size());
		for (int i = 0; i < items.size(); i++) {
			insert(i, ((Item) items.elementAt(i)).title, null);
			progressForm.advance();
		}
		ticker = new Ticker(app.selectedFeed.feedTitle);
		setTicker(ticker);
		this.app.showScreen(4);
	}
	
	public final void commandAction(Command c, Displayable d) {
		if (c == openCommand || c == List.SELECT_COMMAND) {
			if (this.size() > 0) {
				this.app.itemForm.showItem((Item) items.elementAt(this.getSelectedIndex()));
				if (!this.app.licensed) {
					// When unlicensed, an open shows the notice first whenever the clock reading
					// is divisible by 3, about one time in three. The item form is already filled,
					// so the alert falls through to it.
					if (System.currentTimeMillis() % 3 == 0) {
						showNotice();
					} else {
						this.app.showScreen(5);
					}
				} else {
					this.app.showScreen(5);
				}
			}
		} else if (c == backCommand) {
			if (this.app.selectedFeed != null) {
				this.app.feedStore.save(this.app.selectedFeed);
			}
			this.app.showScreen(3);
		} else if (c == refreshCommand) {
			// previousScreen is what showScreen(8) shows, so recording this list makes a return to
			// screen 8 land here.
			this.app.previousScreen = this;
			if (this.app.feedUpdater == null) {
				this.app.feedUpdater = new FeedFetchForm(this.app);
			}
			this.app.feedUpdater.startFetch();
		}
	}
	
	private final void showNotice() {
		// Reuses the app-wide notice alert, which exists whenever the app is unlicensed because
		// the constructor showed it; the timeout set here stays for later uses.
		app.notice.setTimeout(4000);
		this.app.showAlert(app.notice, 5);
	}
}
