package unnamed;

/**
 * Receives the result of a modal Screen; implementers compare sender to tell which dialog
 * finished.
 */
public interface DialogListener {

	/**
	 * Called when a modal {@link Screen} returns. The result value holds a
	 * type-specific value.
	 * 
	 * @param sender
	 *            The instance that has finished execution.
	 * @param result
	 *            A value indicating the reason the dialog screen finished.
	 */
	public void onDialogResult(Screen sender, int result);

}
