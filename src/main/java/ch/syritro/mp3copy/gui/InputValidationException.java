/*
 * Checked exception for rejected user input, thrown by the Utils check methods; getMessage returns
 * the text passed to either constructor.
 */
package ch.syritro.mp3copy.gui;

public class InputValidationException extends Exception {
	private String message;
	private static final long serialVersionUID = 1L;

	public InputValidationException(String message, Exception cause) {
		this.message = message;
	}
	
	public InputValidationException(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return this.message;
	}

}
