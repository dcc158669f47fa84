/*
 * Runs the MIDlet: it opens the settings, feed and item record stores, builds the shared screens
 * and switches between them by number. Other screens reach the stores and each other through the
 * public fields. They call showScreen or showAlert with one numbering: 0 about, 1 settings, 2
 * register, 3 channel list, 4 item list, 5 item form, 6 channel form, 7 feed fetch and 8
 * previousScreen. Settings are read once at construction, and a check on two stored values decides
 * whether a shareware notice comes before the channel list.
 */
package de.quatevio.rssreader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import unnamed.AboutForm;
import unnamed.Channel;
import unnamed.ChannelForm;
import unnamed.ChannelListScreen;
import unnamed.FeedFetchForm;
import unnamed.FeedStore;
import unnamed.ItemForm;
import unnamed.ItemListScreen;
import unnamed.ItemStore;
import unnamed.RegisterForm;
import unnamed.SettingsForm;
import unnamed.SettingsStore;
import unnamed.Strings;

public class RSSReader extends MIDlet {

	public Display display;
	public FeedStore feedStore;
	public ItemStore itemStore;
	public SettingsStore settingsStore;
	public Alert notice;
	public ChannelForm channelForm;
	public Channel selectedFeed;
	public ItemForm itemForm;
	public ChannelListScreen mainScreen;
	public ItemListScreen itemListScreen;
	public RegisterForm registerForm;
	public AboutForm aboutForm;
	public FeedFetchForm feedUpdater;
	public SettingsForm settingsForm;
	public Displayable previousScreen;
	public long refreshInterval;
	/**
	 * Static so screens can index the Strings label arrays without a reference to the MIDlet;
	 * loadSettings sets it before any screen is built.
	 */
	public static int languageIndex;
	public boolean licensed = false;

	public RSSReader() {
		display = Display.getDisplay(this);
		settingsStore = new SettingsStore("Orbit_Settings", this);
		// Must run before the screens below are constructed, since their labels are picked by
		// languageIndex at construction time.
		loadSettings();
		feedStore = new FeedStore("Orbit_Feeds", this);
		itemStore = new ItemStore("Orbit_Items", this);
		mainScreen = new ChannelListScreen(this);
		itemListScreen = new ItemListScreen(this);
		itemForm = new ItemForm(this);
		if (!licensed) {
			// The notice alert shows for six seconds and then gives way to the channel list.
			showNotice();
		} else {
			showScreen(3);
		}
	}

	/**
	 * Forms 0 to 2 are created on first use and kept. Settings are reloaded from the store each
	 * time the settings form is shown, and the register form fills its fields only once licensed.
	 * Cases 6 to 8 show whatever the field currently holds, so callers set that field first.
	 */
	public final void showScreen(int screen) {
		switch (screen) {
		case 0:
			if (this.aboutForm == null) {
				this.aboutForm = new AboutForm(this);
			}
			this.display.setCurrent(this.aboutForm);
			break;
		case 1:
			if (this.settingsForm == null) {
				this.settingsForm = new SettingsForm(this);
			}
			settingsForm.loadValues();
			this.display.setCurrent(this.settingsForm);
			break;
		case 2:
			if (this.registerForm == null) {
				this.registerForm = new RegisterForm(this);
			}
			if (licensed) {
				this.registerForm.loadFields();
			}
			this.display.setCurrent(this.registerForm);
			break;
		case 3:
			if (mainScreen.refreshNeeded) {
				mainScreen.refresh();
			}
			this.display.setCurrent(this.mainScreen);
			break;
		case 4:
			this.display.setCurrent(itemListScreen);
			break;
		case 5:
			this.display.setCurrent(itemForm);
			break;
		case 6:
			this.display.setCurrent(this.channelForm);
			break;
		case 7:
			this.display.setCurrent(this.feedUpdater);
			break;
		case 8:
			this.display.setCurrent(this.previousScreen);
		}
	}

	public final void showDisplayable(Displayable d) {
		if (d != null) {
			this.display.setCurrent(d);
		}
	}

	/**
	 * Shows the alert, then the screen numbered as in showScreen once the alert is dismissed; the
	 * target must be non-null, because Display.setCurrent(Alert, Displayable) rejects null.
	 */
	public final void showAlert(Alert a, int nextScreen) {
		switch (nextScreen) {
		case 0:
			this.display.setCurrent(a, this.aboutForm);
			break;
		case 1:
			this.display.setCurrent(a, this.settingsForm);
			break;
		case 2:
			this.display.setCurrent(a, this.registerForm);
			break;
		case 3:
			this.display.setCurrent(a, this.mainScreen);
			break;
		case 4:
			this.display.setCurrent(a, this.itemListScreen);
			break;
		case 5:
			this.display.setCurrent(a, this.itemForm);
			break;
		case 6:
			this.display.setCurrent(a, this.channelForm);
			break;
		case 7:
			this.display.setCurrent(a, this.feedUpdater);
			break;
		case 8:
			this.display.setCurrent(a, this.previousScreen);
		}
	}

	public final void startApp() {

	}

	public final void pauseApp() {

	}

	public final void destroyApp(boolean unconditional) {
		// An exception from one close skips the closes after it; notifyDestroyed still runs.
		try {
			feedStore.closeStore();
			itemStore.closeStore();
			settingsStore.closeStore();
		} catch (RecordStoreException rse) {

		} catch (NullPointerException npe) {

		}
		notifyDestroyed();
	}

	private final void loadSettings() {
		// setting 3 holds the language index, 2 the refresh interval in minutes
		try {
			languageIndex = Integer.parseInt(settingsStore.getValue(3));
		} catch (NumberFormatException nfe) {
			languageIndex = 0;
		}

		try {
			// Converts minutes to milliseconds: a stored 15 gives 60 * 1000 * 15 = 900000.
			// Anything unparsable falls back to ten minutes, 600000.
			refreshInterval = 60L * 1000L * Integer.parseInt(settingsStore.getValue(2));
		} catch (NumberFormatException nfe) {
			refreshInterval = 10L * 60L * 1000L;
		}
		licensed = isLicensed(settingsStore.getValue(5), settingsStore.getValue(6));
	}

	public final boolean isLicensed(String id, String num) {
		if ((id != null) && (num != null) && (id.length() >= 6) && (!num.equals(""))) {
			// the digits of the number must equal the id's hash plus 97531,
			// and more than 8 other characters must be mixed in
			int h;
			if ((h = id.hashCode()) < 0) {
				h *= -1;
			}
			h += 97531;
			int n = 0;
			StringBuffer b = new StringBuffer("");
			for (int i = 0; i < num.length(); i++) {
				if (Character.isDigit(num.charAt(i))) {
					b.append(num.charAt(i));
				} else {
					n++;
				}
			}
			try {
				// A digit run too long for an int throws here and counts as unlicensed, as does a
				// number with no digits at all, which leaves an empty string.
				int guess = Integer.parseInt(b.toString());
				if ((guess == h) && (n > 8)) {
					return true;
				}
				return false;
			} catch (NumberFormatException nfe) {
				return false;
			}
		} else {
			return false;
		}
	}

	public final void showNotice() {
		if (this.notice == null) {
			// Created once and reused; ItemListScreen also shows this same alert and relies on it
			// existing whenever the app is unlicensed.
			this.notice = new Alert("", Strings.sharewareText[languageIndex], null, AlertType.INFO);
		}
		this.notice.setTimeout(6000);
		showAlert(this.notice, 3);
	}

}
