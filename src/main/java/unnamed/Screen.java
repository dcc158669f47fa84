/*
 * Base for dialog-like screens: show remembers the displayable it replaces, and dismiss returns to
 * it and then passes the result status to the listener.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public abstract class Screen {
	
	public Display display;
	public Displayable previousScreen;
	public DialogListener listener;
	
	public Screen(Display display) {
		this.display = display;
	}
	
	public abstract Displayable getDisplayable();
	
	public final void dismiss(int status) {
		Displayable current = display.getCurrent();
		// Only the visible dialog may dismiss, so a repeat call does not notify twice.
		if (current != getDisplayable()) return;
		if (previousScreen != null) {
			display.setCurrent(previousScreen);
		} else {
			Form empty = new Form("");
			display.setCurrent(empty);
		}
		if (listener != null) listener.onDialogResult(this, status);
	}
	
	public final void show() {
		Displayable current = display.getCurrent();
		Displayable next = getDisplayable();
		// Skipping when already current keeps previousScreen from pointing at itself.
		if (current != next) {
			previousScreen = current;
			display.setCurrent(next);
		}
	}
}
