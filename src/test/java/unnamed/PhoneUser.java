package unnamed;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.quatevio.rssreader.RSSReader;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.After;
import org.junit.Before;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the MIDlet headless in MicroEmulator and acts as its user, by the soft-key
 * commands of the screen that shows.
 */
public abstract class PhoneUser {

	protected RSSReader app;

	@Before
	public void startPhone() {
		app = start("memory");
	}

	@After
	public void stopPhone() {
		if (MIDletBridge.getCurrentMIDlet() == app) {
			app.destroyApp(true);
		}
	}

	/** Starts the MIDlet as a user does, then waits for the first screen. */
	protected static RSSReader start(String rms) {
		System.setProperty("java.awt.headless", "true");
		Headless.main(new String[] { "--rms", rms, "--appclassloader", "system",
				"de.quatevio.rssreader.RSSReader" });
		RSSReader started = (RSSReader) MIDletBridge.getCurrentMIDlet();
		assertTrue(started.display.getCurrent() != null);
		return started;
	}

	/** Waits until the screen that shows is of the given kind. */
	protected <T> T waitFor(Class<T> kind) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			Displayable d = app.display.getCurrent();
			if (kind.isInstance(d)) {
				return kind.cast(d);
			}
			pause(20);
		}
		fail("no " + kind.getSimpleName() + " shown; showing " + app.display.getCurrent());
		return null;
	}

	/** Waits for an alert, checks its text and dismisses it. */
	protected Alert dismissAlert(String text) {
		Alert alert = waitFor(Alert.class);
		org.junit.Assert.assertEquals(text, alert.getString());
		fire(alert, Alert.DISMISS_COMMAND);
		return alert;
	}

	/** Presses the soft key with this label on the screen that shows. */
	protected void press(String label) {
		Displayable d = app.display.getCurrent();
		Vector commands = commandsOf(d);
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				fire(d, c);
				return;
			}
		}
		fail("no command " + label + " on " + d);
	}

	protected static void fire(Displayable d, Command c) {
		MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(c, d);
	}

	private static Vector commandsOf(Displayable d) {
		try {
			Method m = Displayable.class.getDeclaredMethod("getCommands");
			m.setAccessible(true);
			return (Vector) m.invoke(d);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Selects the entry with this text in the channel list. */
	protected List select(String entry) {
		List list = waitFor(ChannelListScreen.class);
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(entry)) {
				list.setSelectedIndex(i, true);
				return list;
			}
		}
		fail("no entry " + entry + " in " + entries(list));
		return null;
	}

	protected static String entries(List list) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < list.size(); i++) {
			b.append(i == 0 ? "" : "|").append(list.getString(i));
		}
		return b.toString();
	}

	/** The channel list after the shareware alert of the start. */
	protected ChannelListScreen channelList() {
		dismissAlert(Strings.sharewareText[0]);
		return waitFor(ChannelListScreen.class);
	}

	/** The channel with this title as RMS holds it. */
	protected Channel stored(String title) {
		Vector feeds = app.feedStore.loadFeeds();
		for (int i = 0; i < feeds.size(); i++) {
			if (((Channel) feeds.elementAt(i)).title.equals(title)) {
				return (Channel) feeds.elementAt(i);
			}
		}
		return null;
	}

	/** Adds a channel through the channel form, as a user does. */
	protected void addChannel(String name, String url) {
		waitFor(ChannelListScreen.class);
		press("New");
		ChannelForm form = waitFor(ChannelForm.class);
		form.nameField.setString(name);
		form.urlField.setString(url);
		press("Save");
		waitFor(ChannelListScreen.class);
	}

	protected static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}
