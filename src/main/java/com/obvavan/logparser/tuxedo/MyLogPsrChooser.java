/*
 * Offers a modal file chooser for a log file, plain or gzip, and passes the chosen file to a
 * MyPsrThread. The starting folder is the logs folder under the folder that
 * MostYoungFolder.mostYoungRepTir returns. On approval, actionPerformed shows a preview and picks
 * a date regex from a table filled once by the static block. It then reopens buff at the first
 * line and starts MyPsrThread with this dialog and a monitor thread executing run. The monitor
 * copies the static jtaContent into the text area every second until the worker ends. All static
 * fields are shared across instances.
 */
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
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

public class MyLogPsrChooser   extends  JDialog implements ActionListener ,Runnable{

	public Thread myPrincipalThread=null;
	public MyPsrThread myThread =null;
	/**
	 * The preview is stored here, and run copies this text into jta every second while MyPsrThread
	 * lives, so text placed here then shows up in the dialog.
	 */
	public static String 	jtaContent="";
	static String 	selectedFile="";
	/**
	 * Filled from propsDate by the static block. Entries whose key contains "format" are
	 * SimpleDateFormat patterns; the rest pair a pattern name with a date regex.
	 */
	final static HashMap < String,String> tabDateTimeRegexp  =new HashMap < String, String>(); 
	static Properties propsDate = new Properties();
	private SimpleDateFormat sdf =new SimpleDateFormat();
	/**
	 * Format of the last chosen regex, taken from "format.<name>"; static, so it persists between
	 * files.
	 */
	static String formatSdf="";
	/**
	 * Updated only for month-name formats; any other format keeps the last value.
	 */
	static String locale="UK";	

	/**
	 * Points at each candidate regex during the scan and finally at the winner.
	 */
	private Pattern datePattern ;
	private String currentRegexpDateTime="" ; 
	private String currentRegexpDateTimeName="";

	/**
	 * Reopened by initializeBuff for each pass; after the last reopening it sits at the file start
	 * for the worker.
	 */
	BufferedReader buff ;

	private JFileChooser jfc;
	private JPanel contentPane;
	JSplitPane jsp;
	private JScrollPane jspJtextArea =null;
	private JTextArea jta=null ;
	private String currentProject ="";


	public String getCurrentProject() {
		return currentProject;
	}

	public void setCurrentProject(String currentProject) {
		this.currentProject = currentProject;
	}

	public MyLogPsrChooser (String rep) {
		
		// The modal dialog blocks in setVisible(true), the last call, so the constructor returns
		// only once the dialog is closed. The size is the screen minus 30 by 40 pixels.
		super();
		setModal(true); //Set it to modal so user must interact with it.
		setTitle("Choose a Tuxedo Psr  File");	  
		this.currentProject=rep;
		jsp=new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		this.setContentPane(jsp);
		// Opens in the logs subfolder of the folder returned for workspace/rep, where workspace is
		// the system property.
		String mostYoung =MostYoungFolder.mostYoungRepTir(System.getProperty("workspace")+File.separator+rep);
		jfc=new JFileChooser( mostYoung + File.separator+"logs");
		jfc.setDialogType(JFileChooser.CUSTOM_DIALOG);
		jfc.setMultiSelectionEnabled(false);
		// Without buttons, approval comes from the chooser itself, such as a double-click on a
		// file, which sends ApproveSelection to actionPerformed.
		jfc.setControlButtonsAreShown(false) ;
		jfc.setApproveButtonText("Treat Psr File");
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY)	;
		jsp.setTopComponent(jfc);

		jfc.addActionListener(this);
		jspJtextArea =new JScrollPane();
		jta=  new JTextArea() ;
		jspJtextArea.setViewportView(jta);
		jspJtextArea.setAutoscrolls(true);
		jta.setText("");
		jta.setFont(new Font("Arial",Font.BOLD,12));
		jsp.setBottomComponent(jspJtextArea );
		Toolkit toolkit =Toolkit.getDefaultToolkit();
		Dimension screenSize = toolkit.getScreenSize();
		int w= screenSize.width - 30;
		int h= screenSize.height - 40;
		this.setPreferredSize(new Dimension(w,h));
		this.setResizable(true);
		this.pack();
		this.setVisible(true);
	}


	static {
		/**
		 * Extract contains expected Datetime from property file
		 */
		try {
			// Read from root/config; if loading fails, the table stays empty and every chosen file
			// ends with the "No date" message.
			propsDate.load(new FileInputStream(new File(System.getProperty("root")+File.separator+"config"+File.separator+"swingLogParserDates.properties")));

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Enumeration <Object> e = propsDate.keys();
		while (e.hasMoreElements()) {

			String key = (String) e.nextElement();      
			tabDateTimeRegexp.put(key, propsDate.getProperty(key)); 
		}



		/**
		 * SimpleDateFormat is initialized with nothing, it will change on first processing
		 */

		formatSdf="";//initialization on first use 

		locale = "UK";

	}

 



	public  void actionPerformed(ActionEvent e) {
		// Only the approve command is handled; the file is opened three times, for preview, date
		// detection and the worker.
		if(e.getActionCommand().toLowerCase().equals("approveselection") ) {
			// show the first non-empty line and the next 11 lines in jta
			if (null!= jfc.getSelectedFile()){
				String filename= jfc.getSelectedFile().getAbsolutePath();
				try {
					initializeBuff();
					String datetimeRegstr="";
					StringBuffer sb= new StringBuffer();
					String myline="";
					// Lines of two characters or fewer are skipped; the first longer line plus the
					// next 11 form the preview.
					while (	 null!= (myline=buff.readLine())){
						if (myline.length() >2) {
							sb.append(myline).append("\n");

							break;
						}	
					}	
					for (int i=0;i<=10;i++) {
						sb.append(buff.readLine()).append("\n");
					}
					jta.setText(sb.toString());

					buff.close();	
					// A fresh reader is needed since the preview already consumed lines.
					initializeBuff();

					// extract current Date/Time type ( filter)
					boolean trouve=false;
					String mystrDate="";			       

					// Lines of 10 characters or fewer are skipped; the first line on which any
					// regex matches fixes the date format for the whole file.
					while(! trouve){
						String myline1=buff.readLine();
						// no line holds a date of the date settings: the file is not converted
						if (null == myline1) {
							buff.close();
							jta.append("\nNo date of the date settings found in this file\n");
							// Leaves before any thread starts, so the file is not processed.
							return;
						}
						if (myline1.length() > 10) {
							trouve= determineCurrentDateTimeRegexp(myline1,0);
						}	
					}
					buff.close();


				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}


				jtaContent = jta.getText();
				selectedFile = jfc.getSelectedFile().getAbsolutePath();

				/**
				 * buff Initialization
				 */


				buff=initializeBuff();


				// Started before the monitor because run reads myThread.isAlive() and needs
				// myThread set.
				myThread= new MyPsrThread(this);

				myThread.start();
				myPrincipalThread=new Thread(this);
				myPrincipalThread.start();



			}	

		}
	}
	/**
	 * Find Date Pattern in the line, keeping the longest match
	 */
	private  boolean determineCurrentDateTimeRegexp(String actualLogLine,int retour) {
		// Every non-format regex is tried and the longest match wins; a tie keeps the regex met
		// first in HashMap order. For example, a 19-character match "12/03/2020 10:15:00" beats a
		// 10-character "12/03/2020", and its name and format are stored.
		boolean trouve=false;

		int maxLenghtMatch=0;
		Matcher m=null;
		String mystr="";
		Iterator<String> it =tabDateTimeRegexp.keySet().iterator();

		while (it.hasNext()) {
			String key2=it.next();
			String val2=tabDateTimeRegexp.get(key2);



			// Keys holding SimpleDateFormat patterns are not candidates.
			if  (key2.indexOf("format") <  0 ){

				/**
				 * Fill datePattern for each dateregExpression

				 */

				datePattern=  Pattern.compile(val2);;


				// loop on each entries

				Matcher matcher = datePattern.matcher(actualLogLine);

				if (matcher.find()) {
					trouve=true;
					String mygroup=matcher.group();
					if (mygroup.length() > maxLenghtMatch) {
						maxLenghtMatch =mygroup.length();
						currentRegexpDateTime=val2;
						currentRegexpDateTimeName=key2;
						m=matcher;

						formatSdf=propsDate.getProperty("format."+key2);
						mystr=mygroup;
					}	

				}
			}

		}

		if (trouve) {
			System.out.println("\ncurrentRegeexpDateTime = "+currentRegexpDateTime +"\n"); 
			System.out.println("\ncurrentRegexpDateTimeName = "+currentRegexpDateTimeName +"\n"); 
			System.out.println("\nSimpleDateFormat  = "+formatSdf +"\n"); 
			MatchResult result = m.toMatchResult();
			String group = result.group();

			// Add joker for locale change
			// dd-MMM[-/]yyyy...
			// yyyy-MMM[-/]dd
			if  (( currentRegexpDateTimeName.indexOf("dd/MMM/yyyy")  >=0 )
					|| ( currentRegexpDateTimeName.indexOf("dd-MMM-yyyy")  >=0 )
					|| ( currentRegexpDateTimeName.indexOf("yyyy/MMM/dd")  >=0 )
					|| ( currentRegexpDateTimeName.indexOf("yyyy-MMM-dd")  >=0 )
					){
				// For month-name formats, UK is chosen when an English month abbreviation appears
				// at an index above 0 in the match, else FRENCH. For example, "05-Jan-2021" gives
				// UK and "05-janv.-2021" gives FRENCH.
				if (	(  (group.indexOf("Jan"))  <= 0 )
						&& (  (group.indexOf("Feb"))  <= 0 )
						&& (  (group.indexOf("Mar"))  <= 0 )
						&& (  (group.indexOf("Apr"))  <= 0 )
						&& (  (group.indexOf("May"))  <= 0 )
						&& (  (group.indexOf("Jun"))  <= 0 )
						&& (  (group.indexOf("Jul"))  <= 0 )
						&& (  (group.indexOf("Aug"))  <= 0 )
						&& (  (group.indexOf("Sep"))  <= 0 )
						&& (  (group.indexOf("Oct"))  <= 0 )
						&& (  (group.indexOf("Nov"))  <= 0 )
						&& (  (group.indexOf("Dec"))  <= 0 )
						){
					sdf =new SimpleDateFormat(formatSdf, Locale.FRENCH);
					System.out.println("Locale = FRENCH");

					locale ="FRENCH";
				}else {
					sdf =new SimpleDateFormat(formatSdf, Locale.UK);
					locale ="UK";
					System.out.println("Locale = UK");
				}
			}else
			{
				// formats without month names use the French locale
				sdf =new SimpleDateFormat(formatSdf, Locale.FRENCH);

			}

			// The loop left datePattern on the last regex tried, so the winner is compiled again.
			datePattern= Pattern.compile(currentRegexpDateTime);
			System.out.println("\n datePattern = "+datePattern.toString() +"\n"); 

		}	
		return trouve;
	}

	/**
	 *  Initialize Buff with jfc
	 */
	private BufferedReader initializeBuff() {
		try {
			String filename = jfc.getSelectedFile().getAbsolutePath();
			// A .gz suffix selects GZIPInputStream; bytes are decoded with the platform default
			// charset.
			buff = new BufferedReader(new InputStreamReader(filename.endsWith(".gz")
					? new GZIPInputStream(new FileInputStream(filename)) : new FileInputStream(filename)));
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex1) {
			ex1.printStackTrace();
		}


		return buff;
	}

	/**
	 *  PrincipaleThread run
	 */
	public void run() {
		// Once a second, while MyPsrThread lives, shows jtaContent and scrolls to the end, but
		// only when running on myPrincipalThread.
		while ( myThread.isAlive()) {
			try {
				if (Thread.currentThread() == myPrincipalThread){ 
					jta.setText(jtaContent);
					jspJtextArea.getVerticalScrollBar().setValue(jspJtextArea.getVerticalScrollBar().getMaximum() );
				}	
				Thread.sleep(1000);



			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}


		// A final refresh shows the worker's last text before myThread is cleared.
		jta.setText(jtaContent);
		jspJtextArea.getVerticalScrollBar().setValue(jspJtextArea.getVerticalScrollBar().getMaximum() );

		myThread =null;
	}
	public String getCurrentRegexpDateTime() {
		return currentRegexpDateTime;
	}

	public void setCurrentRegexpDateTime(String currentRegexpDateTime) {
		this.currentRegexpDateTime = currentRegexpDateTime;
	}

	public String getCurrentRegexpDateTimeName() {
		return currentRegexpDateTimeName;
	}

	public void setCurrentRegexpDateTimeName(String currentRegexpDateTimeName) {
		this.currentRegexpDateTimeName = currentRegexpDateTimeName;
	}

	public JScrollPane getJspJtextArea() {
		return jspJtextArea;
	}

	public void setJspJtextArea(JScrollPane jspJtextArea) {
		this.jspJtextArea = jspJtextArea;
	}
}
