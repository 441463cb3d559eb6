/*
 * Shows a non-modal window for upload progress and, once it is visible, starts MyUploadThread with
 * it.
 */
package com.obvavan.ssh.gui;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows the progress of the uploads of the project while MyUploadThread runs them.
 */
public class UploadsDialog extends JDialog {

	/**
	 * ScpTo appends to this shared text; it is not reset here, so lines from earlier sessions
	 * remain.
	 */
	public static String jtaContent = "";
	private JTextArea jta = new JTextArea();

	public UploadsDialog() {
		super();
		setTitle("Uploads");
		setModal(false);
		setPreferredSize(new Dimension(900, 600));
		jta.setLineWrap(true);
		jta.setFont(new Font("Arial", Font.BOLD, 12));
		setContentPane(new JScrollPane(jta));
		pack();
		setVisible(true);
		new MyUploadThread(this).start();
	}

	public JTextArea getJta() {
		return jta;
	}
}
