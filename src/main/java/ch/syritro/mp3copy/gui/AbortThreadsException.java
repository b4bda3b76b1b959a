/*
 * Checked exception whose getMessage returns the text given to its constructor, which it keeps in
 * its own field.
 */
package ch.syritro.mp3copy.gui;

public class AbortThreadsException extends Exception {
	private static final long serialVersionUID = -3180730118759428982L;
	private String message;

	public AbortThreadsException(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}

}
