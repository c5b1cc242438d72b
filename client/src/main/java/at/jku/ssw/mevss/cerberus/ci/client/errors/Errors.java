/*
 * Shows an error to the user in a modal Swing dialog, after printing the throwable's stack trace
 * to standard error.
 */
package at.jku.ssw.mevss.cerberus.ci.client.errors;

import java.awt.Component;

import javax.swing.JOptionPane;

public class Errors {

	public static void showInternal(Component parent, Throwable t) {
		show(parent, "Internal Error", "An internal error has occured!", t);
	}

	public static void show(Component parent, String title, String message, Throwable t) {
		if (t != null) {
			t.printStackTrace(System.err);
			// The throwable's text is appended on a new indented line of the dialog message.
			message += "\n\t" + t;
		}
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}
	
}
