/*
 * Lists stored channels and dispatches the list commands: select opens a channel's items, fetching
 * first when its data is older than app.refreshInterval, and new, edit and delete work through
 * ChannelForm and app.feedStore. The channels vector and the list rows share indices because
 * refresh appends rows in vector order, so getSelectedIndex can index both. The refreshNeeded
 * flag, also set by ChannelForm after a save, decides whether refresh rebuilds from the store. A
 * stale channel with earlier content triggers an InfoScreen whose answer arrives in
 * onDialogResult.
 */
package unnamed;

import de.quatevio.rssreader.RSSReader;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Shows a list of existing feed channels. Can create, edit and delete them.
 */
public final class ChannelListScreen extends List implements CommandListener,
		DialogListener {

	private final RSSReader app;

	private final Command quitCommand;

	private final Command selectCommand;

	private final Command aboutCommand;

	private final Command newCommand;

	private final Command editCommand;

	private final Command deleteCommand;

	private final Command settingsCommand;

	private final Command registerCommand;

	private InfoScreen confirmDialog;

	private Vector channels;

	/**
	 * Starts true so the constructor's refresh call fills the list from the store.
	 */
	public boolean refreshNeeded = true;

	public ChannelListScreen(RSSReader app) {
		super("RSSReader", List.IMPLICIT);

		this.app = app;
		this.setTitle(Strings.chooseChannelTitle[RSSReader.languageIndex]);

		quitCommand = new Command(Strings.quitLabel[RSSReader.languageIndex],
				Command.EXIT, 1);
		selectCommand = new Command(Strings.selectLabel[RSSReader.languageIndex],
				Command.SCREEN, 2);
		newCommand = new Command(Strings.newLabel[RSSReader.languageIndex],
				Command.SCREEN, 2);
		editCommand = new Command(Strings.editLabel[RSSReader.languageIndex],
				Command.SCREEN, 2);
		aboutCommand = new Command(Strings.aboutLabel[RSSReader.languageIndex],
				Command.SCREEN, 3);
		deleteCommand = new Command(Strings.deleteLabel[RSSReader.languageIndex],
				Command.SCREEN, 2);
		settingsCommand = new Command(
				Strings.settingsLabel[RSSReader.languageIndex], Command.SCREEN, 3);
		registerCommand = new Command(
				Strings.registerLabel[RSSReader.languageIndex], Command.SCREEN, 3);

		this.addCommand(quitCommand);
		this.addCommand(selectCommand);
		this.addCommand(newCommand);
		this.addCommand(editCommand);
		this.addCommand(deleteCommand);
		this.addCommand(aboutCommand);
		this.addCommand(settingsCommand);
		this.addCommand(registerCommand);

		this.setCommandListener(this);

		refresh();
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == quitCommand)
			app.destroyApp(false);
		else if (command == selectCommand || command == List.SELECT_COMMAND) {
			if (this.size() > 0) {
				app.selectedFeed = (Channel) channels
						.elementAt(this.getSelectedIndex());
				long lastFetched = app.selectedFeed.lastFetched;
				// Age is in milliseconds and compared directly with app.refreshInterval; with
				// lastFetched 0 the age equals the current clock value, so a channel never fetched
				// normally counts as stale.
				long age = (System.currentTimeMillis() - lastFetched);
				if (age > app.refreshInterval) {
					// Without earlier content there is nothing to offer instead, so the fetch
					// starts without asking.
					if (lastFetched == 0) {
						// Updating required, but it's the initial one
						app.selectedFeed = (Channel) channels.elementAt(this
								.getSelectedIndex());
						app.previousScreen = this;
						// One FeedFetchForm is created on first need and reused for later fetches.
						if (app.feedUpdater == null) {
							app.feedUpdater = new FeedFetchForm(app);
						}
						app.feedUpdater.startFetch();
					} else {
						// Updating required, but old content is present
						confirmDialog = new InfoScreen(app.display,
								(Strings.feedAgePrefix[RSSReader.languageIndex]
										+ formatAge(age) + Strings.feedAgeSuffix[RSSReader.languageIndex]),
										Strings.reloadConfirmLabel[RSSReader.languageIndex]);
						confirmDialog.listener = this;
						confirmDialog.show();
					}
				} else {
					// Data still within the interval is shown without starting a fetch.
					app.itemListScreen.reload();
				}
			}
		} else if (command == newCommand) {
			if (app.channelForm == null)
				app.channelForm = new ChannelForm(app);
			app.channelForm.loadChannel(null);
			app.showScreen(6); // channel form
		} else if (command == editCommand) {
			if (this.size() > 0) {
				if (app.channelForm == null)
					app.channelForm = new ChannelForm(app);
				app.channelForm.loadChannel((Channel) channels
						.elementAt(this.getSelectedIndex()));
				app.showScreen(6); // channel form
			}
		} else if (command == deleteCommand) {
			if (this.size() > 0) {
				app.feedStore.delete((Channel) channels
						.elementAt(this.getSelectedIndex()));
				// Setting the flag forces the following refresh to rebuild the list, so the
				// deleted row disappears.
				refreshNeeded = true;
				refresh();
			}
		} else if (command == settingsCommand) {
			app.showScreen(1);
		} else if (command == aboutCommand) {
			app.showScreen(0);
		} else if (command == registerCommand) {
			app.showScreen(2);
		}

	}

	public final void refresh() {
		if (refreshNeeded) {
			if (channels != null) {
				int i = this.size();
				// Rows are deleted from the last index down so each remaining index stays valid.
				while (i-- > 0)
					this.delete(i);
			}
			channels = app.feedStore.loadFeeds();
			for (int i = 0; i < channels.size(); i++) {
				this.append(((Channel) channels.elementAt(i)).title, null);
			}
			refreshNeeded = false;
		}
	}

	/**
	 * Result 0 answers the reload prompt with a fetch and 1 shows the stored items; results from
	 * any other sender are ignored. The selected index is read again here, so it is the row
	 * selected when the answer arrives.
	 */
	public final void onDialogResult(Screen sender, int result) {
		if (result == 0 && sender == confirmDialog) {
			// Updating required and chosen to do so
			app.selectedFeed = (Channel) channels
					.elementAt(this.getSelectedIndex());
			app.previousScreen = this;
			if (app.feedUpdater == null) {
				app.feedUpdater = new FeedFetchForm(app);
			}
			app.feedUpdater.startFetch();
		} else if (result == 1
				&& sender == confirmDialog) {
			// Updating required, chosen not to do so
			app.itemListScreen.reload();
		}
	}

	/**
	 * Converts milliseconds to whole seconds and picks the largest unit that fits, truncating:
	 * 7,200,000 ms is 7200 s, at least 3600 and below 86400, so 2 hour(s); 90,000 ms gives 1
	 * minute(s). A negative age, where lastFetched lies ahead of the clock, shows 999 day(s).
	 */
	private final String formatAge(long age) {
		age = age / 1000;
		if (age < 0)
			return "999" + Strings.daysSuffix[RSSReader.languageIndex];
		if (age < 60) {
			return String.valueOf(age) + Strings.secondsSuffix[RSSReader.languageIndex];
		} else if (age < 3600) {
			return String.valueOf(age / 60) + Strings.minutesSuffix[RSSReader.languageIndex];
		} else if (age < 86400) {
			return String.valueOf(age / 3600) + Strings.hoursSuffix[RSSReader.languageIndex];
		} else {
			return String.valueOf(age / 86400) + Strings.daysSuffix[RSSReader.languageIndex];
		}
	}

}
