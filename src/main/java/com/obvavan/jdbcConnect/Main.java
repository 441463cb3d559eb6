/*
 * Starts the suite: main reads the workspace system property, takes the project from the first
 * argument and stamps the launch time, then builds the main window. Each menu item is registered
 * through addItem, and actionPerformed compares the event source with those items to open the
 * matching tool for the project. Some tools then write the path of their result into the console.
 * The static fields are read by the constructor's title and by the tools, so main must set them
 * before new Main().
 */
package com.obvavan.jdbcConnect;

import com.obvavan.logparser.tuxedo.MyLogCloptSvcChooser;
import com.obvavan.logparser.tuxedo.MyLogPqChooser;
import com.obvavan.logparser.tuxedo.MyLogPsrChooser;
import com.obvavan.logparser.tuxedo.MyLogPsvcChooser;
import com.obvavan.reports.ReportSystem;
import com.obvavan.reports.compare.CompareTuning;
import com.obvavan.ssh.gui.CreateConnectionsSSH;
import com.obvavan.ssh.gui.DownloadsDialog;
import com.obvavan.ssh.gui.UploadsDialog;
import com.obvavan.tools.MyDialogDecToAndFromHex;
import com.obvavan.tools.MyDialogRegexp;
import com.obvavan.tools.MyDialogTimeInMillis;
import com.obvavan.tools.MyLogFilesChooser;
import com.obvavan.utils.MostYoungFolder;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Lancement de la suite : java -Dworkspace=... -Droot=... Main PROJET. La fenetre principale
 * porte un menu, un item par outil, et la console ou les outils ecrivent.
 */
public class Main extends JFrame implements ActionListener {

	private static final long serialVersionUID = 1L;
	public static String workspace = null;
	public static String projet = null;
	public static String dateLaunch = null;
	/**
	 * Field separator shared by AdresseBase when splitting databases.csv lines and by Requete when
	 * joining column labels and values.
	 */
	public static String fsOut = ";";
	/**
	 * Same map object as JDBCConnect.hmDataBases; it stays current because JDBCConnect clears and
	 * refills that map instead of replacing it.
	 */
	public static HashMap<String, AdresseBase> hmAdresseDB = JDBCConnect.hmDataBases;

	private JTextArea console = new JTextArea(30, 120);
	private JMenuItem jmiPq, jmiPsr, jmiPsvc, jmiClopt;
	private JMenuItem jmiRegexp, jmiDecHex, jmiTimeInMillis, jmiConcat, jmiReport, jmiCompare, jmiJdbc, jmiDownload, jmiUpload;

	public Main() {
		super("Performance tools : " + projet);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		JMenuBar jmb = new JMenuBar();
		JMenu jmTuxedo = new JMenu("Tuxedo");
		jmiPq = addItem(jmTuxedo, "Pq log to CSV");
		jmiPsr = addItem(jmTuxedo, "Psr log to CSV");
		jmiPsvc = addItem(jmTuxedo, "Psc log to CSV");
		jmiClopt = addItem(jmTuxedo, "CLopt service durations to CSV");
		jmb.add(jmTuxedo);
		JMenu jmTools = new JMenu("Tools");
		jmiRegexp = addItem(jmTools, "Regular expression tester");
		jmiDecHex = addItem(jmTools, "Decimal / hexadecimal converter");
		jmiTimeInMillis = addItem(jmTools, "Time in millis converter");
		jmiConcat = addItem(jmTools, "Concatenate log files");
		jmb.add(jmTools);
		JMenu jmReports = new JMenu("Reports");
		jmiReport = addItem(jmReports, "Configuration report");
		jmiCompare = addItem(jmReports, "Compare tuning");
		jmb.add(jmReports);
		JMenu jmJdbc = new JMenu("JDBC");
		jmiJdbc = addItem(jmJdbc, "SQL requests");
		jmb.add(jmJdbc);
		JMenu jmSsh = new JMenu("SSH");
		jmiDownload = addItem(jmSsh, "Download files");
		jmiUpload = addItem(jmSsh, "Upload files");
		jmb.add(jmSsh);
		setJMenuBar(jmb);

		console.setFont(new Font("Arial", Font.BOLD, 12));
		console.setEditable(false);
		getContentPane().add(new JScrollPane(console), BorderLayout.CENTER);
		pack();
		setVisible(true);
	}

	/**
	 * Registers this window as the item's listener and returns the item so actionPerformed can
	 * recognise it by identity.
	 */
	private JMenuItem addItem(JMenu menu, String text) {
		JMenuItem item = new JMenuItem(text);
		item.addActionListener(this);
		menu.add(item);
		return item;
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == jmiPq) {
			new MyLogPqChooser(projet);
		}
		if (source == jmiPsr) {
			new MyLogPsrChooser(projet);
		}
		if (source == jmiPsvc) {
			new MyLogPsvcChooser(projet);
		}
		if (source == jmiClopt) {
			new MyLogCloptSvcChooser(projet);
		}
		if (source == jmiRegexp) {
			new MyDialogRegexp(this, true);
		}
		if (source == jmiDecHex) {
			new MyDialogDecToAndFromHex(this, true);
		}
		if (source == jmiTimeInMillis) {
			new MyDialogTimeInMillis(this, true);
		}
		if (source == jmiConcat) {
			new MyLogFilesChooser(console, projet);
		}
		if (source == jmiReport) {
			new ReportSystem(projet);
			// The message only names the expected file, in the reports folder of the run folder
			// that MostYoungFolder.mostYoungRepTir picks for the project; whether that file exists
			// is not checked.
			console.append("Report written in " + MostYoungFolder.mostYoungRepTir(workspace + File.separator + projet)
					+ File.separator + "reports" + File.separator + "reportConfig.html\n");
		}
		if (source == jmiJdbc) {
			new JDBCConnect(this, projet);
		}
		if (source == jmiDownload) {
			String prefixScenario = JOptionPane.showInputDialog(this, "Scenario prefix of the downloaded files");
			// Cancel returns null and skips both steps, while an empty answer still downloads with
			// an empty prefix. CreateConnectionsSSH first reloads the static tables, including
			// tabDownload, which MyDownloadThread then iterates.
			if (prefixScenario != null) {
				new CreateConnectionsSSH(projet);
				new DownloadsDialog(projet, prefixScenario);
			}
		}
		if (source == jmiUpload) {
			// Reloading the SSH settings first refreshes CreateConnectionsSSH's static tables,
			// tabUpload included, before the upload dialog opens.
			new CreateConnectionsSSH(projet);
			new UploadsDialog();
		}
		if (source == jmiCompare) {
			// Both questions are always asked; the comparison runs only when neither was
			// cancelled.
			String before = JOptionPane.showInputDialog(this, "Run folder before tuning");
			String after = JOptionPane.showInputDialog(this, "Run folder after tuning");
			if (before != null && after != null) {
				new CompareTuning(projet, before, after).compare();
				console.append("Comparison written in " + workspace + File.separator + projet
						+ File.separator + "compareConf.html\n");
			}
		}
	}

	public static void main(String[] args) {
		workspace = System.getProperty("workspace");
		// At least one argument, the project name, is required; without it args[0] throws before
		// any window opens.
		projet = args[0];
		// A launch-time suffix in the form _yyyyMMdd_HHmmss, fixed once per run; the JDBC test
		// expects it in the sampling file names.
		dateLaunch = new SimpleDateFormat("_yyyyMMdd_HHmmss").format(new Date());
		new Main();
	}
}
