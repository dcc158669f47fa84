/*
 * Drives the channel list of the MIDlet through its soft-key commands, as a user would, then
 * checks both the screens and the RMS stores behind them. Most tests first dismiss the start's
 * shareware alert through channelList() on the in-memory store the base class starts. Tests that
 * need another locale or lasting storage destroy that MIDlet and start a new one. Screen and store
 * contents are compared as '|'-joined titles, so entry order is part of every expectation.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.quatevio.rssreader.RSSReader;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** Jobs 1-4 and 11-14 of the channel list, as a user does them. */
public class ChannelJobsTest extends PhoneUser {

	/**
	 * The titles a fresh store starts with, in alphabetical order and joined the way entries() and
	 * storedTitles() join them.
	 */
	private static final String DEFAULTS = "BBC News|Example Author|Example Weblog|MacCentral|Tagesschau|Yahoo World News";

	/**
	 * Joins the titles loadFeeds returns with '|', in store order, so the result compares directly
	 * with entries() of the list; an empty store gives "".
	 */
	private String storedTitles() {
		Vector feeds = app.feedStore.loadFeeds();
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < feeds.size(); i++) {
			// No separator goes before the first title, so two titles give "A|B" and not "|A|B".
			b.append(i == 0 ? "" : "|").append(((Channel) feeds.elementAt(i)).title);
		}
		return b.toString();
	}

	@Test
	public void startShowsSharewareAlertThenSortedDefaultChannels() {
		// A fresh start is unlicensed, which is why channelList() must dismiss a shareware alert
		// before the list shows.
		assertFalse(app.licensed);
		ChannelListScreen list = channelList();
		assertEquals("Choose Channel:", list.getTitle());
		assertEquals(DEFAULTS, entries(list));
		// The store returns the channels in the same sorted order as the list shows them.
		assertEquals(DEFAULTS, storedTitles());
	}

	@Test
	public void czechLocaleStartsInEnglish() {
		// The locale is read when the MIDlet starts, so the running one is destroyed before the
		// property is set and a new one is started.
		app.destroyApp(true);
		System.setProperty("microedition.locale", "cz-CZ");
		try {
			app = start("memory");
			assertEquals("Choose Channel:", channelList().getTitle());
			// Settings value 3 holds the language index; "0" shows that the unsupported locale
			// falls back to the first language.
			assertEquals("0", app.settingsStore.getValue(3));
		} finally {
			// Cleared in finally so later tests start in the default locale even when an assertion
			// above fails.
			System.clearProperty("microedition.locale");
		}
	}

	@Test
	public void newChannelsAreStoredAndListedByTitle() {
		channelList();
		// Added out of alphabetical order, so the expected list shows sorting by title rather than
		// by order of adding.
		addChannel("Zeta", "http://zeta.example/rss");
		addChannel("Alpha", "http://alpha.example/rss");
		assertEquals("Alpha|BBC News|Example Author|Example Weblog|MacCentral|Tagesschau|Yahoo World News|Zeta",
				entries(waitFor(ChannelListScreen.class)));
		assertEquals("http://alpha.example/rss", stored("Alpha").url);

		// an empty name or URL keeps the form and saves nothing; Cancel returns
		press("New");
		ChannelForm form = waitFor(ChannelForm.class);
		// The URL field starts prefilled, so after this line the first Save has a URL but an empty
		// name.
		assertEquals("http://www.", form.urlField.getString());
		form.urlField.setString("http://empty.example/rss");
		press("Save");
		form.nameField.setString("No URL");
		form.urlField.setString("");
		// This second Save has a name but an empty URL; both refused saves must leave the form
		// showing.
		press("Save");
		// Gives the command time to act, so assertSame would catch a screen change.
		pause(200);
		assertSame(form, app.display.getCurrent());
		press("Cancel");
		// 8 = six defaults plus Zeta and Alpha; neither refused entry was added.
		assertEquals(8, entries(waitFor(ChannelListScreen.class)).split("\\|").length);
		assertEquals(8, app.feedStore.loadFeeds().size());
	}

	@Test
	public void editChangesNameAndUrlInListAndStore() {
		channelList();
		select("MacCentral");
		press("Edit");
		ChannelForm form = waitFor(ChannelForm.class);
		assertEquals("http://www.macworld.com/news/rss.xml", form.urlField.getString());
		form.nameField.setString("Apple News");
		form.urlField.setString("http://apple.example/rss");
		press("Save");
		waitFor(ChannelListScreen.class);
		// Renaming re-sorts the list: "Apple News" now comes before "BBC News".
		assertEquals("Apple News|BBC News|Example Author|Example Weblog|Tagesschau|Yahoo World News",
				entries(waitFor(ChannelListScreen.class)));
		// Editing replaces the stored record rather than adding a second one, so the old title is
		// gone from the store.
		assertNull(stored("MacCentral"));
		assertEquals("http://apple.example/rss", stored("Apple News").url);
	}

	@Test
	public void deleteRemovesChannelAndItsItems() {
		channelList();
		// Items of a second channel show that Delete removes only the selected channel's items.
		Channel bbc = stored("BBC News");
		Channel other = stored("Tagesschau");
		app.itemStore.saveItem(new Item(-1, bbc.id, "one", "text", ""));
		app.itemStore.saveItem(new Item(-1, bbc.id, "two", "text", ""));
		app.itemStore.saveItem(new Item(-1, other.id, "kept", "text", ""));
		select("BBC News");
		press("Delete");
		assertEquals("Example Author|Example Weblog|MacCentral|Tagesschau|Yahoo World News",
				entries(waitFor(ChannelListScreen.class)));
		assertNull(stored("BBC News"));
		assertEquals(0, app.itemStore.itemsForChannel(bbc.id).size());
		assertEquals(1, app.itemStore.itemsForChannel(other.id).size());
	}

	@Test
	public void itemsTheStoreCannotHoldAreNotReportedSaved() {
		// No channelList() here: the test works on the stores only, so the shareware alert can
		// stay showing.
		int channel = stored("BBC News").id;
		Item item = new Item(-1, channel, null, "text", "");
		// An item with a null title cannot be stored; saveItem reports false and the id stays -1.
		assertFalse(app.itemStore.saveItem(item));
		assertEquals(-1, item.id);
		Item kept = new Item(-1, channel, "kept", "text", "");
		assertTrue(app.itemStore.saveItem(kept));
		kept.title = null;
		// Saving an already stored item with a null title also fails, and the stored record keeps
		// "kept" as its title.
		assertFalse(app.itemStore.saveItem(kept));
		assertEquals("kept", ((Item) app.itemStore.itemsForChannel(channel).elementAt(0)).title);
	}

	@Test
	public void settingsStoreIntervalAndLanguage() {
		channelList();
		press("Settings");
		Form form = waitFor(SettingsForm.class);
		// The settings form holds the interval field at index 0 and the language choice at index
		// 1.
		TextField interval = (TextField) form.get(0);
		ChoiceGroup language = (ChoiceGroup) form.get(1);
		// The interval is in minutes, stored as settings value 2: "3" gives refreshInterval 3 ×
		// 60000 = 180000 ms.
		assertEquals("3", interval.getString());
		assertEquals(0, language.getSelectedIndex());

		// Cancel stores nothing
		interval.setString("99");
		press("Cancel");
		waitFor(ChannelListScreen.class);
		assertEquals("3", app.settingsStore.getValue(2));
		assertEquals(3L * 60000L, app.refreshInterval);

		press("Settings");
		waitFor(SettingsForm.class);
		// Reopening shows "3", not the "99" typed before Cancel.
		assertEquals("3", interval.getString());
		interval.setString("45");
		language.setSelectedIndex(1, true);
		press("Save");
		waitFor(ChannelListScreen.class);
		assertEquals("45", app.settingsStore.getValue(2));
		assertEquals("1", app.settingsStore.getValue(3));
		// 45 minutes become 2700000 ms in refreshInterval at once, unlike the language.
		assertEquals(45L * 60000L, app.refreshInterval);
		// the language waits for the next start
		assertEquals(0, RSSReader.languageIndex);

		press("Settings");
		waitFor(SettingsForm.class);
		assertEquals("45", interval.getString());
		assertEquals(1, language.getSelectedIndex());
	}

	@Test
	public void aboutShowsVersionAndTextAndReturns() {
		channelList();
		press("About");
		Form about = waitFor(AboutForm.class);
		assertEquals(2, about.size());
		String text = ((StringItem) about.get(1)).getText();
		// indexOf > 0 requires the version to come after some leading text, not at the very start.
		assertTrue(text, text.indexOf("V 1.2.2") > 0);
		assertTrue(text.endsWith(Strings.aboutBodyText[0]));
		press("Back");
		waitFor(ChannelListScreen.class);
	}

	@Test
	public void wrongRegistrationKeyIsRefusedAndCleared() {
		channelList();
		press("Register");
		Form form = waitFor(RegisterForm.class);
		TextField email = (TextField) form.get(0);
		TextField key = (TextField) form.get(1);
		email.setString("someone@mail.example");
		// A key that is refused for this address.
		key.setString("abc-123456-defghijk");
		press("Save");
		dismissAlert("Invalid registration key.");
		assertSame(form, waitFor(RegisterForm.class));
		assertEquals("", email.getString());
		assertEquals("", key.getString());
		assertFalse(app.licensed);
		// Settings value 6 stays empty, so nothing of the refused registration is stored.
		assertEquals("", app.settingsStore.getValue(6));
		press("Back");
		waitFor(ChannelListScreen.class);
	}

	@Test
	public void quitStoresEverythingForTheNextStart() {
		// This test needs file-backed RMS so data outlives the MIDlet; the emulator's folder under
		// user.home is removed first so data of earlier runs cannot leak in.
		app.destroyApp(true);
		deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
		app = start("file");
		channelList();
		addChannel("Mine", "http://mine.example/rss");
		app.itemStore.saveItem(new Item(-1, stored("Mine").id, "kept item", "text", ""));
		press("Settings");
		Form settings = waitFor(SettingsForm.class);
		((TextField) settings.get(0)).setString("20");
		((ChoiceGroup) settings.get(1)).setSelectedIndex(1, true);
		press("Save");
		waitFor(ChannelListScreen.class);
		// Quit ends the MIDlet, so the emulator no longer reports it as the current one.
		press("Quit");
		assertFalse(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof RSSReader);

		// the next start: in German now
		app = start("file");
		// The start's alert now uses the text at language index 1, from the language saved above.
		dismissAlert(Strings.sharewareText[1]);
		ChannelListScreen list = waitFor(ChannelListScreen.class);
		assertEquals("Channel w\u00e4hlen:", list.getTitle());
		assertEquals("BBC News|Example Author|Example Weblog|MacCentral|Mine|Tagesschau|Yahoo World News",
				entries(list));
		assertEquals(1, app.itemStore.itemsForChannel(stored("Mine").id).size());
		assertEquals(20L * 60000L, app.refreshInterval);
	}

	/**
	 * Deletes depth first, since a folder can only be deleted once it is empty; listFiles gives
	 * null for a plain file or a missing path, which ends the recursion there.
	 */
	private static void deleteTree(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		f.delete();
	}
}
