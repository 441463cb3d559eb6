/*
 * Modal dialog that lets the user pick one or more CLopt log files and a duration multiplier, then
 * converts each file to CSV on its own thread. On approval it parses the multiplier, makes the
 * csv/tuxedo output folder, stamps the run time, sizes the static per-file arrays and starts one
 * MyCloptSvcThread per file, which reads its file, map and settings by index. A second thread runs
 * this class's run method as a monitor. Once a second it copies the shared jtaContent text into
 * the text area and checks the alive flags, then prints a final message when every worker has
 * cleared its flag. The statics must be set before any worker starts.
 */
package com.obvavan.logparser.tuxedo;

import com.obvavan.utils.MostYoungFolder;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * 
 * @ClassName: MyLogCloptSvcChooser
 * @Description: MyLogCloptSvc File Chooser
 * 
 */
public class MyLogCloptSvcChooser extends JDialog implements ActionListener, Runnable { 

	/**
	 * The monitor thread; run compares the current thread to it before touching the text area.
	 */
	public Thread myPrincipalThread = null;

	/** tabMyThread. */
	public MyCloptSvcThread[] tabMyThread = null;

	/** tabBoolAlive. */
	public boolean[] tabBoolAlive = null;

	/** jtaContent. */
	public static volatile String jtaContent = "";

	/** tabSelectedFiles. */
	static String[] tabSelectedFiles = null;

	/** tabHmEnr. */
	public static HashMap<DateService, CumulClopEnreg>[] tabHmEnr = null;

	/**
	 * Output folder for the CSV files, set on approval and read by every worker to build its file
	 * paths.
	 */
	public static String  tuxedo = "";
	/**
	 * Run timestamp in yyyyMMdd_HHmmss form, shared as the suffix of all CSV names from one
	 * approval.
	 */
	public static String strDate = "" ;

	/** sdf. */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

	static String formatSdf = "" ;
	static String locale = "UK";

	/** datePattern. */
	private Pattern datePattern;

	/** curretRegexpDateTime. */
	private String currentRegexpDateTime = "";

	/** tabSelectedFile. */
	public static File [] tabSelectedFile = null;

	/** currentRegexpDateTimeName. */
	private String currentRegexpDateTimeName = "";

	/** buff. */
	BufferedReader buff;

	/** jfc. */

	private JFileChooser jfc;

	/** contentPane. */
	private JPanel contentPane;

	/** jsp. */
	JSplitPane jsp ;

	/** jspJtextArea. */
	private JScrollPane jspJtextArea = null;

	/** jta. */
	private JTextArea jta = null;

	JScrollPane jpanelTop = null;

	JPanel jpanelTopIn = new JPanel();
	JLabel jl1 = new JLabel("Time in ms (1), cs (10), s (1000)");
	/**
	 * The field's starting text "10" is what approval parses unless the user edits it.
	 */
	JTextField jtf = new JTextField("10");

	/**
	 * Factor applied to each raw duration difference; per the label, 1, 10 or 1000 turn ms, cs or
	 * s into milliseconds.
	 */
	public  long multiplicateur = 1 ;
	
	

	String currentProject = "";

	/**
	 * Creates a new instance.
	 */
	public MyLogCloptSvcChooser(String currentProject) {
		super();

		this.currentProject = currentProject;

		Dimension dim2 = Toolkit.getDefaultToolkit().getScreenSize();
		int width = dim2.width-30;
		int height = dim2.height - 40 ;

		this.setPreferredSize(new Dimension(width, height));
		this.setResizable(true);
		// Because the dialog is modal, setVisible(true) at the end of the constructor does not
		// return until the dialog closes.
		this.setModal(true);
		this.setTitle("Choose a Tuxedo CLopt service duration  File");

		jsp = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		this.setContentPane(jsp);

		jpanelTopIn.setLayout(new GridBagLayout());
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(0,0,0,0);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;

		// The chooser opens in the "logs" folder under the directory returned by MostYoungFolder
		// for this project in the "workspace" system property.
		String strretTir = MostYoungFolder.mostYoungRepTir(System.getProperty("workspace") + File.separator + currentProject);

		jfc = new JFileChooser(strretTir + File.separator + "logs" );

		
		jfc.setDialogType(JFileChooser.CUSTOM_DIALOG);
		jfc.setMultiSelectionEnabled(true);
		// With the chooser's own buttons hidden, work starts only from the approve action event
		// handled in actionPerformed.
		jfc.setControlButtonsAreShown(false);
		jfc.setApproveButtonText("Treat Psr File");
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);	
		

		jfc.setPreferredSize(new Dimension(width, height / 2  - 50));
		this.jpanelTopIn.add(jfc, gbc);

		
		gbc.gridwidth = 1 ;
		gbc.ipadx = 80; 

		this.jfc.addActionListener(this);

		gbc.gridx = 0;
		gbc.gridy = 1;
		this.jpanelTopIn.add(jl1,gbc);
		gbc.gridx = 1;
		gbc.gridy = 1;
		this.jpanelTopIn.add(jtf,gbc);
		

		jpanelTop = new JScrollPane(jpanelTopIn);

		jpanelTop.setPreferredSize(new Dimension(width, height ));
		jpanelTop.setSize(new Dimension(width, height/2));

		this.jsp.setTopComponent(jpanelTop);

		jspJtextArea = new JScrollPane();
		jta = new JTextArea();
		jspJtextArea.setViewportView(jta);
		jspJtextArea.setAutoscrolls(true);
		jta.setText("");

		jta.setFont(new Font("Arial", Font.BOLD, 12));

		jsp.setBottomComponent(jspJtextArea);

		


		jtf.setPreferredSize(new Dimension(150,20));
		jtf.setSize(new Dimension(150,20));
		jtf.setFont(new Font("Arial", Font.BOLD, 12));

		jsp.setPreferredSize(new Dimension(width, height ));
		jsp.setSize(new Dimension(width, height));
		jsp.setDividerLocation(0.5);

		this.pack();
		this.setVisible(true);
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		// JFileChooser's approve command is "ApproveSelection"; lowercasing both sides makes the
		// match ignore case, and other commands such as cancel do nothing.
		if (e.getActionCommand().toLowerCase().equals("approveselection")) {
			tabSelectedFile = jfc.getSelectedFiles();
			try {
				// Parsed before any setup, so a value that is not a whole number stops here with a
				// message and starts no thread.
				multiplicateur = Long.parseLong(jtf.getText().trim());
			} catch (NumberFormatException nfe) {
				jta.setText("The multiplier must be a whole number : " + jtf.getText());
				return;
			}

			// si on a selectione au moins un fichier
			if (null != tabSelectedFile && tabSelectedFile.length > 0) {


				String strretTir = MostYoungFolder.mostYoungRepTir(System.getProperty("workspace") + File.separator + currentProject);
				// The output folder is recomputed on each approval, so a newer project folder
				// created since the dialog opened is picked up.
				tuxedo = strretTir + File.separator + "csv" + File.separator + "tuxedo" ;

				File tuxedo_directory = new File(tuxedo);
				if (! tuxedo_directory.exists()) {
					// mkdir creates only the last folder level; if the csv folder does not exist,
					// this returns false and opening the writers will fail later.
					tuxedo_directory.mkdir();
				}


				// on recupere le contenu du JTA
				jtaContent = jta.getText();

				// recuperation du timestamp
				Date date = Calendar.getInstance().getTime();
				strDate = sdf.format(date);




				// on cree le tableau des threads de meme taille que le tableau de fichiers
				tabMyThread = new MyCloptSvcThread[tabSelectedFile.length];

				// Every flag is set to true at 648 before its thread starts, so the monitor never
				// sees an unstarted worker as finished.
				tabBoolAlive = new boolean[tabSelectedFile.length];

				// Only the array is made here; each slot is filled by the worker's own
				// CLoptSvc2Csv constructor.
				tabHmEnr = new HashMap[tabSelectedFile.length];

				String strTmp = "Files Clopt to be treated : \n";
				for ( int i = 0, max = tabSelectedFile.length  ; i < max ; ++i) {
					strTmp = new StringBuffer(strTmp).append("\n").append(tabSelectedFile[i].getAbsolutePath()).append("\n").toString();
				}
				// Replaces the earlier text area content with the list of files, so progress from
				// a previous run is dropped.
				jtaContent = strTmp;
				jta.setText(jtaContent);

				for ( int i = 0, max = tabMyThread.length  ; i < max ; ++i) {
					tabBoolAlive[i] = true;
					tabMyThread[i] = new MyCloptSvcThread(i, this);
					tabMyThread[i].start();
				}

				// Started after all workers, so tabBoolAlive is fully set when run reads its
				// length.
				myPrincipalThread = new Thread(this);
				myPrincipalThread.start();
			}
		}

	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		boolean res = true;
		int max = tabBoolAlive.length ;
		
		while (res ) {
			try {
				// run is only ever started on myPrincipalThread, so this check always passes for
				// the shown calls.
				if (Thread.currentThread() == myPrincipalThread) {
					jta.setText(jtaContent);
					jspJtextArea.getVerticalScrollBar().setValue(jspJtextArea.getVerticalScrollBar().getMaximum());
				}

				// res becomes the OR of all alive flags; for example, flags {false, true} keep the
				// loop going, and {false, false} end it.
				res = false;
				for ( int i = 0 ; i < max ; ++i) {
					
					res = res || tabBoolAlive[i] ;
				}
				
				// The sleep also runs after the final check, so the end message can appear up to
				// about a second after the last worker finishes.
				Thread.sleep(1000);
				
				
			} catch (InterruptedException e) {
				// An interrupt is only logged; the loop keeps polling until every flag is false.
				System.out.println("InterrupTion constatee");
				e.printStackTrace();
			}
			
			
		}
		jtaContent = new StringBuffer(jtaContent).append("\n Treatment terminated\n\n\n\n").toString();
		jta.setText(jtaContent);
		jspJtextArea.getVerticalScrollBar().setValue(jspJtextArea.getVerticalScrollBar().getMaximum());

		// on libere la memoire de chaque thread
		for ( int i = 0 ; i < max ; ++i) {
			// Drops the references to finished workers so they can be collected; the thread array
			// itself stays allocated.
			tabMyThread[i] = null;
		}
		
		
	}

	/**
	 * @return the currentRegexpDateTime
	 */
	public String getCurrentRegexpDateTime() {
		return currentRegexpDateTime;
	}

	/**
	 * @param currentRegexpDateTime the currentRegexpDateTime to set
	 */
	public void setCurrentRegexpDateTime(String currentRegexpDateTime) {
		this.currentRegexpDateTime = currentRegexpDateTime;
	}	


	/**
	 * @return the currentRegexpDateTimeName
	 */
	public String getCurrentRegexpDateTimeName() {
		return currentRegexpDateTimeName;
	}

	/**
	 * @param currentRegexpDateTimeName the currentRegexpDateTimeName to set
	 */
	public void setCurrentRegexpDateTimeName(String currentRegexpDateTimeName) {
		this.currentRegexpDateTimeName = currentRegexpDateTimeName;
	}

	/**
	 * @return the jta
	 */
	public JTextArea getJta() {
		return jta;
	}

	/**
	 * @param jta the jta to set
	 */
	public void setJta(JTextArea jta) {
		this.jta = jta;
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
