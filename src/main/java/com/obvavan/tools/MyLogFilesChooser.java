/*
 * Modal dialog that lets the user pick log files with a file chooser and lists them, each with a
 * count of lines to skip, in a fixed-size table, then starts the concatenation. The constructor
 * builds the interface and shows the dialog, blocking until it is disposed. actionPerformed puts
 * chosen files into the first empty table rows; on OK it sends standard output and error to the
 * given text area and starts two threads. One thread prints progress dots, and the other runs
 * ConcatLogs on this dialog and interrupts the first when it is done. Mouse clicks on the table
 * remove a row or show a file's first line, last line and line count.
 */
package com.obvavan.tools;

import com.obvavan.utils.TabFilesTransferableHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

/**
 * Dialogue de choix des fichiers de logs a concatener.
 */
public class MyLogFilesChooser extends JDialog
		implements ActionListener, MouseListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Number of table rows, and so the most files that can be listed; every scan over the table
	 * stops at this bound.
	 */
	public static int NBFICMAX = 300;

	private JFileChooser jfc;
	private JTextField jtfRegexp;
	private JPanel contentPane;
	private JButton okJButton = new JButton("OK"), cancelJButton;
	JSplitPane jsp;
	private JTable table;
	public int nbFilesChoosen = 0;
	private JTextArea jta = null;
	/**
	 * Project folder name appended to the workspace system property to give the chooser its
	 * starting directory.
	 */
	private String currentProject = null; 

	public String getCurrentProject() {
		return currentProject;
	}

	public void setCurrentProject(String currentProject) {
		this.currentProject = currentProject;
	}

	public JTextArea getJta() {
		return jta;
	}

	public void setJta(JTextArea jta) {
		this.jta = jta;
	}

	/**
	 * 
	 * @param jta
	 * @param currentProject
	 */
	public MyLogFilesChooser(JTextArea jta,String currentProject) {
		this.jta = jta;
		this.currentProject = currentProject;
		this.setModal(true);
		this.setTitle("Log Files Chooser");
		this.setAlwaysOnTop(true);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// The dialog asks for the screen size less 30 pixels in width and 40 in height; on a
		// 1920x1080 screen that is 1890x1040.
		int wxmax = screenSize.width - 30;
		int wymax = screenSize.height - 40;
		this.setPreferredSize(new Dimension(wxmax, wymax));

		jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

		contentPane = new JPanel();

		String infoUnFichier =
				"To add a file : double click on the icon of the file in the JFileChooser \n"
						+ "To remove a file from the list : select it in the list and right clic "
						+ "or  remove it in the JTextField of the JTable";
		jta.setFont(new Font("Arial", Font.BOLD, 12));
		jta.setEditable(false);
		BorderLayout bl = new BorderLayout();
		bl.setHgap(10);
		bl.setVgap(10);
		contentPane.setLayout(bl);

		setContentPane(contentPane);

		jfc = new JFileChooser(
				System.getProperty("workspace") + File.separator + currentProject);
		jfc.setDialogType(JFileChooser.CUSTOM_DIALOG);
		jfc.setMultiSelectionEnabled(true);
		jfc.setDragEnabled(true);
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		jfc.setApproveButtonText("Add File");
		jfc.setControlButtonsAreShown(false);
		// The chooser's action events reach actionPerformed, which adds the selected files to the
		// table.
		jfc.addActionListener(this);
		jfc.setTransferHandler(new TabFilesTransferableHandler(jfc));

		jsp.setTopComponent(jfc);

		String[] colNames = { "Files chosen", "Lines to skip at the beginning of File" };  		
		// All NBFICMAX rows are created up front, so files are placed in empty rows rather than
		// appended.
		DefaultTableModel dtm = new DefaultTableModel(colNames, NBFICMAX);

		table = new JTable(dtm);
		JTableHeader ja = table.getTableHeader();
		ja.setFont(new Font("Arial", Font.BOLD, 14));
		table.setFont(new Font("Arial", Font.BOLD, 12));
		JScrollPane scrollPane = new JScrollPane(table);

		// Adding a cell editor
		JTextField jet = new JTextField("");
		DefaultCellEditor dce = new DefaultCellEditor(jet);
		table.setCellEditor(dce);

		// Every cell starts as an empty string rather than null, so the later String casts and
		// length() checks see an empty path as a free row.
		for (int i = 0; i < NBFICMAX; i++) {
			table.setValueAt("", i, 0);
			table.setValueAt("", i, 1);
		}
		jsp.setBottomComponent(scrollPane);

		int c1 = wxmax, c2 = wxmax;
		// Each column asks for half of wxmax, so together they span the dialog's width.
		table.getColumnModel().getColumn(0).setPreferredWidth((int) (0.5 * c1));
		table.getColumnModel().getColumn(1).setPreferredWidth((int) (0.5 * c2));

		table.setTransferHandler(new TabFilesTransferableHandler(jfc));
		table.addMouseListener(this);
		contentPane.add(jsp, BorderLayout.CENTER);

		JPanel jp = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		// A nonzero weightx lets both button cells share the spare width, with OK in column 0 and
		// Cancel in column 1.
		gbc.weightx = 10;
		jp.setLayout(gbl);
		jp.add(okJButton, gbc);
		cancelJButton = new JButton("Cancel");
		gbc.gridx = 1;
		jp.add(cancelJButton, gbc);
		contentPane.add(jp, BorderLayout.SOUTH);

		okJButton.addActionListener(this);
		cancelJButton.addActionListener(this);

		this.pack();

		// The dialog is modal, so this call blocks until OK or Cancel disposes it.
		this.setVisible(true);
		this.setPreferredSize(new Dimension(wxmax, wymax));

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {

		if (event.getSource() instanceof JButton) {
			JButton source = (JButton) event.getSource();

			if (source == cancelJButton) {
				this.dispose();
			}

			if (source == okJButton) {

				// The dialog closes first, and the table stays readable afterwards; the
				// concatenation thread passes it to ConcatLogs through mlfc.
				this.dispose();
				long debInMillis = Calendar.getInstance().getTimeInMillis();
				final MyLogFilesChooser mlfc = this;
				jta.setText("Starting");

				// From here on, all System.out and System.err output, including output from
				// ConcatLogs, goes through the JTextAreaConsole built on jta.
				final PrintStream out = new PrintStream(new JTextAreaConsole(jta));
				System.setOut(out);
				System.setErr(out);
				// Progress thread: lists the non-empty paths from column 0, then prints a dot
				// every second until it is interrupted.
				final Thread myThread = new Thread() {

					public synchronized void run() {
						boolean running = true;
						jta.setFont(new Font("Arial", Font.BOLD, 14));
						out.println("Concatenation of accesslogs files : \n");

						for (int i = 0; i < NBFICMAX; i++) {
							if (((String) table.getValueAt(i, 0)).length() > 0)
								out.println(table.getValueAt(i, 0) + "\n");
						}
						out.println(" Concatenation running ... \n");

						// Progress dots until interrupted by the concatenation thread
						while (running) {
							try {
								out.print(" .");
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								jta.setFont(new Font("Arial", Font.BOLD, 14));
								running = false;
							}
						}

					}
				};

				// Runs ConcatLogs with this dialog, then stops the progress thread and prints the
				// elapsed time.
				Thread thread = new Thread() {

					public void run() {
						new ConcatLogs(mlfc);
						myThread.interrupt();
						long finInMillis = Calendar.getInstance()
								.getTimeInMillis();
						long difInMillisms = finInMillis - debInMillis;
						// Splits the elapsed milliseconds into minutes, seconds and milliseconds:
						// 125430 gives mn 2, s 125 - 120 = 5, and ms 125430 - 120000 - 5000 = 430.
						long mn = difInMillisms / 60000;
						long s = difInMillisms / 1000 - (mn * 60);

						long ms = difInMillisms - (mn * 1000 * 60)
								- (s * 1000);
						// System.out is now out, so this line also ends up in the text area.
						System.out.println("debInMillis = " + debInMillis
								+ " finInMillis = " + finInMillis);
						out.println("\nConcatenation  tooks : " + mn + "mn"
								+ s + "s" + ms + "ms");
						out.println("\nEnd of concatenation of files\n");

						// flushed, not closed: it stays the standard output and error
						out.flush();

						this.interrupt();
					}
				};


				myThread.start();
				thread.start();

			}
		}

		// Only an event whose source is exactly a JFileChooser matches, so this branch handles the
		// chooser's actions.
		if (event.getSource().getClass().getName().equals("javax.swing.JFileChooser")) {

			int i = 0;

			System.out.println("Cest qui qui cause : "
					+ event.getSource().getClass().getName());

			File[] files = ((JFileChooser) event.getSource()).getSelectedFiles();
			String absolutePath = "";
			for (File f : files) {
				absolutePath = f.getAbsolutePath();
				System.out.println("AbsolutePath = " + absolutePath);

				// Put the file in the first empty row of the table
				do {
					if (((String) table.getValueAt(i, 0)).length() == 0) {
						table.setValueAt(absolutePath, i, 0);
						table.setValueAt("0", i, 1);
						i = NBFICMAX;
					}
					else
						i++;
				} while (i < NBFICMAX);
				// Each file restarts the scan at row 0, so rows freed by a removal are reused.
				i = 0;
			}

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent event) {
		// The right button clears both cells of the selected row, which frees it for the next
		// added file.
		if (event.getButton() == MouseEvent.BUTTON3) {

			int row = table.getSelectedRow();
			if (row < 0) return;
			table.setValueAt("", row, 0);
			table.setValueAt("", row, 1);
			table.repaint();

		}
		// The middle button shows the first line, last line and line count of the file in the
		// selected row.
		if (event.getButton() == MouseEvent.BUTTON2) {

			int row = table.getSelectedRow();
			if (row < 0) return;
			String uri = (String) table.getValueAt(row, 0);
			// Empty rows, with a length of 0, are skipped; only paths longer than two characters
			// are read.
			if (uri.length() > 2) {
				String[] s = recupererPremiereEtDerniereligne(uri);

				JOptionPane.showMessageDialog(this,
						"First and last line of file : " + uri + " are : \n"
								+ "First line : " + s[0] + "\nLast line  : "
								+ s[1] + "\nNumber of lines : " + s[2]);
			}
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent event) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent event) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent event) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent event) {
	}

	/**
	 * Reads the whole file, through GZIPInputStream when the name ends in .gz, and returns {first
	 * line, last line, line count}; elements not yet filled when an exception occurs stay null.
	 */
	private String[] recupererPremiereEtDerniereligne(String uri) {
		String[] s = new String[3];
		try {

			BufferedReader br;
			if (uri.endsWith(".gz")) {
				br = new BufferedReader(new InputStreamReader(
						new GZIPInputStream(new FileInputStream(uri))));
			} else {
				br = new BufferedReader(
						new InputStreamReader(new FileInputStream(uri)));
			}

			s[0] = br.readLine();
			String lastLine = br.readLine();
			String line = "";
			// Two lines have been read so far; for a three-line file the loop below reads the
			// third, giving nb 3 and that line as the last line.
			int nb = 2;
			// a one-line file: its first line is its last
			if (null == lastLine) {
				lastLine = s[0];
				nb = 1;
			}
			while ((line = br.readLine()) != null) {
				nb++;
				lastLine = line;
			}
			br.close();
			s[1] = lastLine;
			s[2] = Integer.toString(nb);
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
		}
		return s;
	}

	public JTextField getJtfRegexp() {
		return jtfRegexp;
	}

	public void setJtfRegexp(JTextField jtfRegexp) {
		this.jtfRegexp = jtfRegexp;
	}

	public JTable getTable() {
		return table;
	}

	public void setTable(JTable table) {
		this.table = table;
	}

}
