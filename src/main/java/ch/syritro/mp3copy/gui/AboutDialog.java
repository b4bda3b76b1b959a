/*
 * Displays an About information box with an OK button over the parent shell passed to the
 * constructor.
 */
package ch.syritro.mp3copy.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class AboutDialog extends Dialog {

	public AboutDialog(Shell parent, int style) {
		super(parent, style);
	}

	public void open() {
		MessageBox box = new MessageBox(getParent(), SWT.ICON_INFORMATION | SWT.OK);
		box.setText("About");
		box.setMessage("mp3copy");
		// Blocks until OK is pressed.
		box.open();
	}
}
