/*
 * Shows a caller-supplied error message in an error-icon box titled mp3copy over the constructor's
 * parent shell.
 */
package ch.syritro.mp3copy.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class AlertDialog extends Dialog {

	public AlertDialog(Shell parent, int style) {
		super(parent, style);
	}

	public void open(String message) {
		MessageBox box = new MessageBox(getParent(), SWT.ICON_ERROR | SWT.OK);
		box.setText("mp3copy");
		box.setMessage(message);
		// Blocks until the user dismisses the box.
		box.open();
	}
}
