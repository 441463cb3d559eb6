package com.obvavan.logparser.tuxedo;

import com.obvavan.utils.MostYoungFolder;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

/**
 * MyLogPsvcChooser which
 * displays a JFileChooser
 * and chooses the Psvc file to analyse.
 */
public class MyLogPsvcChooser extends JDialog implements ActionListener,
		Runnable {

	/**
	 * Thread that executes this dialog's run(). It refreshes the text area once a second for as
	 * long as myThread is alive.
	 */
	public Thread myPrincipalThread = null;// main Thread
	
	public MyPsvcThread myThread = null;// thread which runs the csv file
											// creation

	public static String jtaContent = "";// jTextArea Content

 	/**
 	 * Set in actionPerformed to the absolute path of the approved file.
 	 */
 	static String selectedFile = "";// path of current Psvc file to analyse
 	// -----------------------------------------------------------------------------
	// DATE TIME MANAGER'S VARIABLES
	// -----------------------------------------------------------------------------
	static final HashMap<String, String> tabDateTimeRegexp = new HashMap<String, String>();

	static Properties propsDate = new Properties();

	private SimpleDateFormat sdf = new SimpleDateFormat();

	/**
	 * Holds the "format." + key property of the winning date regexp. It is null when that property
	 * is absent.
	 */
	static String formatSdf = "";

	static String locale = "UK";

	private Pattern datePattern;

	private String currentRegexpDateTime = "";

	private String currentRegexpDateTimeName = "";

	/**
	 * Reader on the selected file
	 */
	BufferedReader buff;

	private JFileChooser jfc;

	private JPanel contentPane;

	JSplitPane jsp;

	private JScrollPane jspJtextArea = null;

	private JTextArea jta = null;

	private String currentProject = "";
	
 	// -----------------------------------------------------------------------------
	// END DATE TIME MANAGER'S VARIABLES
	// -----------------------------------------------------------------------------
	static {
 	// -----------------------------------------------------------------------------
	// DATE TIME MANAGER'S INITIALZATION
	// -----------------------------------------------------------------------------

 		try {
			// The path is built from the "root" system property. If loading fails, the error is
			// only printed and tabDateTimeRegexp stays empty.
			propsDate.load(new FileInputStream(new File(System
					.getProperty("root")
					+ File.separator + "config" + File.separator
					+ "scaViewerDates.properties")));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		//  initialize the hashmap containing the dateTime properties
		Enumeration keys = propsDate.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			// Both kinds of keys are copied here. Regexp keys and keys containing "format"
			// (SimpleDateFormat patterns) end up together, and determineCurrentDateTimeRegexp
			// skips the latter.
			tabDateTimeRegexp.put(key, propsDate.getProperty(key));

		}
		formatSdf = "";
		locale = "UK";
	
 		// -----------------------------------------------------------------------------
		// END DATE TIME MANAGER'S INITIALZATION
		// -----------------------------------------------------------------------------

	}

	/**
	 * @return Returns the currentProject.
	 */
	public String getCurrentProject() {
		return currentProject;
	}

	/**
	 * @param currentProject
	 *            The currentProject to set.
	 */
	public void setCurrentProject(String currentProject) {
		this.currentProject = currentProject;
	}

	/**
	 * 
	 * @param currentProject :
	 * 				String current project
	 */
	public MyLogPsvcChooser(String currentProject) {
		// Because the dialog is modal, setVisible(true) at the end of the constructor blocks, so
		// the constructor returns only after the dialog closes.
		this.setModal(true);
		this.setTitle("Choose a Tuxedo Psvc  File");

		// current project
		this.currentProject = currentProject;

		// split pane
		jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

		this.setContentPane(jsp);

		// The chooser starts in the "logs" subfolder of the folder returned by
		// MostYoungFolder.mostYoungRepTir for workspace/currentProject.
		String repFolder = MostYoungFolder.mostYoungRepTir(System
				.getProperty("workspace")
				+ File.separator + currentProject);
		// JFileChooser
		jfc = new JFileChooser(repFolder + File.separator + "logs");

		jfc.setDialogType(JFileChooser.CUSTOM_DIALOG);
		jfc.setMultiSelectionEnabled(false);
		// With the buttons hidden, approval comes from double-click or Enter in the file list.
		// That fires APPROVE_SELECTION to actionPerformed.
		jfc.setControlButtonsAreShown(false);
		jfc.setApproveButtonText("Treat Psr File");
		// files only
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		jsp.setTopComponent(jfc);
		jfc.addActionListener(this);

		jspJtextArea = new JScrollPane();

		jta = new JTextArea();
		jspJtextArea.setViewportView(jta);
		jspJtextArea.setAutoscrolls(true);

		jta.setText("");

		jta.setFont(new Font("Arial", Font.BOLD, 12));

		jsp.setBottomComponent(jspJtextArea);


		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		// This leaves a 30 px by 40 px margin, so a 1920x1080 screen gives a 1890x1040 dialog.
		int width = screenSize.width - 30;
		int height = screenSize.height - 40;

		this.setPreferredSize(new Dimension(width, height));
		this.setResizable(true);
		this.pack();

		this.setVisible(true);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(final ActionEvent e) {
		// APPROVE_SELECTION is "ApproveSelection", and lowercasing makes the test
		// case-insensitive. All other commands, such as cancel, are ignored.
		if (e.getActionCommand().toLowerCase().equals("approveselection")	&& null != jfc.getSelectedFile()) {
		
			String s = jfc.getSelectedFile().getAbsolutePath();

			try {

				initializeBuff();

				StringBuffer sb = new StringBuffer();
				String chaine = "";

				// Lines of two characters or fewer are skipped. The first longer line becomes the
				// first line of the preview.
				while (null != (chaine = buff.readLine())) {
					if (chaine.length() > 2) {
						sb.append(chaine).append("\n");
						break;
					}
				}
				
 				// i runs from 0 to 10 inclusive, so 11 more lines are added and the preview shows
 				// up to 12 lines.
 				for (int i = 0; i <= 10; i++) {
 					sb.append(buff.readLine()).append("\n");
				}
				jta.setText(sb.toString());
				buff.close();

				/**
 				 * 1 HEADERS FILE READING
				 */
				initializeBuff();

				boolean flag = false;
				chaine = "";
				// Determines currentRegexpDateTime by reading the first lines in the file
				while (!flag) {
					chaine = buff.readLine();
					// no line holds a date of the date settings: the file is not converted
					if (null == chaine) {
						buff.close();
						jta.append("\nNo date of the date settings found in this file\n");
						return;
					}
					// Only lines longer than 10 characters are tested. Scanning stops at the first
					// line that some date regexp matches.
					if (chaine.length() > 10) {
						flag = determineCurrentDateTimeRegexp(chaine,0);
 				 	}
				}
				buff.close();
				
 				

			} catch (FileNotFoundException fnfe) {
				fnfe.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}

			// run() copies jtaContent into the text area every second, so it is seeded here with
			// the preview text.
			jtaContent = jta.getText();
			selectedFile = jfc.getSelectedFile().getAbsolutePath();
			// buff is reset to a fresh reader at the start of the file before the worker thread
			// starts.
			buff = initializeBuff();
			myThread = new MyPsvcThread(this);
			myThread.start();

			myPrincipalThread = new Thread(this);
			myPrincipalThread.start();

		}

	}

	/**
	 * Determines the RegexpDateTimeName and the RegexpDateTime corresponding to the
	 * current analyzed log
	 * 
	 * @param chaine
	 *            : String : the text were we seek for current datetime pattern
	 * @param function
	 *            : int : the function which have called the methode
	 * @return true if one of the date patterns matches the text
	 */
	private boolean determineCurrentDateTimeRegexp(String chaine, int function) {
		boolean flag = false;
		Matcher containsDate = null;

		Matcher m = null;
		String current = "";
		String regexp = "";
		String key = "";

		for (Iterator<String> iterator = tabDateTimeRegexp.keySet().iterator(); iterator
				.hasNext();) {
			key = iterator.next();
			/* we don't take into account the SimpleDateFormats */
			if (key.indexOf("format") >= 0) {
				continue;
			}

			regexp = tabDateTimeRegexp.get(key);

			// datePattern is overwritten for each key and recompiled from the winning regexp at
			// the end.
			datePattern = Pattern.compile(regexp);
			m = datePattern.matcher(chaine);
			if (m.find()) {
				flag = true;
				/* keep the pattern giving the longest match */
				String found = m.group();
				if (found.length() > current.length()) {
					current = found;
					currentRegexpDateTime = regexp;
					currentRegexpDateTimeName = key;
					formatSdf = propsDate.getProperty("format." + key);
					containsDate = m;
				}
			}
		}
		/* if date pattern */

		if (flag) {
			System.out.println("\ncurrentRegeexpDateTime = "
					+ currentRegexpDateTime + "\n");
			System.out.println("\ncurrentRegexpDateTimeName = "
					+ currentRegexpDateTimeName + "\n");
			System.out.println("\nSimpleDateFormat  = " + formatSdf + "\n");

			String dateEx = containsDate.group();

			// For month-name layouts, the matched text picks the locale. UK applies if an English
			// month abbreviation appears after the first character; otherwise FRENCH is used.
			if (currentRegexpDateTimeName.indexOf("dd/MMM/yyyy") >= 0
					|| currentRegexpDateTimeName.indexOf("dd-MMM-yyyy") >= 0
					|| currentRegexpDateTimeName.indexOf("yyyy/MMM/dd") >= 0
					|| currentRegexpDateTimeName.indexOf("yyyy-MMM-dd") >= 0) {
				if (dateEx.indexOf("Jan") > 0 || dateEx.indexOf("Feb") > 0
						|| dateEx.indexOf("Mar") > 0 || dateEx.indexOf("Apr") > 0
						|| dateEx.indexOf("May") > 0 || dateEx.indexOf("Jun") > 0
						|| dateEx.indexOf("Jul") > 0 || dateEx.indexOf("Aug") > 0
						|| dateEx.indexOf("Sep") > 0 || dateEx.indexOf("Oct") > 0
						|| dateEx.indexOf("Nov") > 0 || dateEx.indexOf("Dec") > 0) {

					sdf = new SimpleDateFormat(formatSdf, java.util.Locale.UK);
					locale = "UK";
					System.out.println("Locale = UK");
				}

				else {
					sdf = new SimpleDateFormat(formatSdf, java.util.Locale.FRENCH);
					System.out.println("Locale = FRENCH");
					locale = "FRENCH";
				}
			} else
				sdf = new SimpleDateFormat(formatSdf, java.util.Locale.FRENCH);

			datePattern = Pattern.compile(currentRegexpDateTime);
			System.out.println("\n datePattern = " + datePattern.toString()
					+ "\n");

		}
		return flag;
	}

	/**
	 * @return : Object Buffered Reader opened after initialization
	 */
	private BufferedReader initializeBuff() {
		// If opening fails, the previous buff is returned unchanged.
		try {
			String filename = jfc.getSelectedFile().getAbsolutePath();
			buff = new BufferedReader(new InputStreamReader(filename.endsWith(".gz")
					? new GZIPInputStream(new FileInputStream(filename)) : new FileInputStream(filename)));
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		return buff;

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Only myPrincipalThread touches the text area inside the loop. It scrolls to the bottom
		// so the newest text stays visible.
		while (myThread.isAlive()) {
			try {
				if (Thread.currentThread() == myPrincipalThread) {

					jta.setText(jtaContent);
					jspJtextArea.getVerticalScrollBar().setValue(
							jspJtextArea.getVerticalScrollBar().getMaximum());
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// This final refresh shows any change to jtaContent made after the last one-second update.
		jta.setText(jtaContent);
		jspJtextArea.getVerticalScrollBar().setValue(
				jspJtextArea.getVerticalScrollBar().getMaximum());
	
 		myThread = null;
	}

	/**
	 * @return Returns the currentRegexpDateTime.
	 */
	public String getCurrentRegexpDateTime() {
		return currentRegexpDateTime;
	}

	/**
	 * @param currentRegexpDateTime
	 *            The currentRegexpDateTime to set.
	 */
	public void setCurrentRegexpDateTime(String currentRegexpDateTime) {
		this.currentRegexpDateTime = currentRegexpDateTime;
	}

	/**
	 * @return Returns the currentRegexpDateTimeName.
	 */
	public String getCurrentRegexpDateTimeName() {
		return currentRegexpDateTimeName;
	}

	/**
	 * @param currentRegexpDateTimeName
	 *            The currentRegexpDateTimeName to set.
	 */
	public void setCurrentRegexpDateTimeName(String currentRegexpDateTimeName) {
		this.currentRegexpDateTimeName = currentRegexpDateTimeName;
	}

	/**
	 * @return the jspJtextArea
	 */
	public JScrollPane getJspJtextArea() {
		return jspJtextArea;
	}

	/**
	 * @param jspJtextArea the jspJtextArea to set
	 */
	public void setJspJtextArea(JScrollPane jspJtextArea) {
		this.jspJtextArea = jspJtextArea;
	}
}
