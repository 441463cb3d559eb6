/*
 * Shows a non-modal 900x600 text window while a MyDownloadThread built with this dialog runs. A
 * second thread runs this dialog's run(), which adds ". " to the shared static text once a second,
 * copies it into the text area and scrolls to the bottom. It stops when the worker thread ends.
 * Text that other code appends to jtaContent, such as Exec's failure notes, shows up on the next
 * tick.
 */
package com.obvavan.ssh.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class DownloadsDialog extends JDialog implements Runnable {

	/**
	 * Static, so every dialog and other classes share this one buffer; the text area is
	 * overwritten with it on each tick rather than appended to.
	 */
	public static String jtaContent = "";
	public Thread myPrincipalThread = null;
	public MyDownloadThread myThread = null;
	private JScrollPane jspJtextArea = null;
	private JTextArea jta = null;
	private JPanel jpContentPane;

	private String currentProject = null;

	/**
	 * @return the currentProject
	 */
	public String getCurrentProject() {
		return currentProject;
	}

	/**
	 * @param currentProject
	 *            the currentProject to set
	 */
	public void setCurrentProject(String currentProject) {
		this.currentProject = currentProject;
	}

	private String prefixScenario = null;

	/**
	 * @return the prefixScenario
	 */
	public String getPrefixScenario() {
		return prefixScenario;
	}

	/**
	 * @param prefixScenario
	 *            the prefixScenario to set
	 */
	public void setPrefixScenario(String prefixScenario) {
		this.prefixScenario = prefixScenario;
	}

	/**
	 * The window is built, packed and shown before either thread starts, so jta and jspJtextArea
	 * exist when run() first reads them; myThread is assigned before myPrincipalThread starts
	 * because run() polls myThread.isAlive().
	 */
	public DownloadsDialog(String currentProject, String prefixScenario) {
		super();
		this.currentProject = currentProject;
		this.prefixScenario = prefixScenario;
		setModal(false);
		setPreferredSize(new Dimension(900, 600));
		jpContentPane = new JPanel();
		jpContentPane.setLayout(new BorderLayout());
		setContentPane(jpContentPane);

		jspJtextArea = new JScrollPane();
		jta = new JTextArea();
		jta.setLineWrap(true);
		jspJtextArea.setViewportView(jta);
		jspJtextArea.setAutoscrolls(true);
		jta.setText("");
		jta.setFont(new Font("Arial", Font.BOLD, 12));

		jpContentPane.add(jspJtextArea, BorderLayout.CENTER);

		pack();
		this.setVisible(true);
		myThread = new MyDownloadThread(this);
		myPrincipalThread = new Thread(this);
		myThread.start();
		myPrincipalThread.start();
	}

	public void run() {
		while (myThread.isAlive()) {
			try {
				// Only the principal thread adds dots; any other thread that calls run() just
				// sleeps until the worker ends.
				if (Thread.currentThread() == myPrincipalThread) {
					jtaContent = new StringBuffer(jtaContent).append(". ")
							.toString();
					getJta().setText(jtaContent);
					jspJtextArea.getVerticalScrollBar().setValue(
							jspJtextArea.getVerticalScrollBar().getMaximum());
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		// One last refresh, so text appended during the final sleep is still shown.
		jta.setText(jtaContent);
		jspJtextArea.getVerticalScrollBar().setValue(
				jspJtextArea.getVerticalScrollBar().getMaximum());
		// References are cleared once the worker has finished, and the interrupt is delivered to
		// this same thread just before run() returns.
		myThread = null;
		myPrincipalThread.interrupt();
		myPrincipalThread = null;
	}

	public JTextArea getJta() {
		return jta;
	}

	public void setJta(JTextArea jta) {
		this.jta = jta;
	}

}
