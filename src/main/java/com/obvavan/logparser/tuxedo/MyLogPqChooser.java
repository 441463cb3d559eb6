/*
 * Lets the user pick a log file (plain or .gz) in a modal dialog and hands it to a MyPqThread. The
 * chooser opens in the logs folder of the folder returned by MostYoungFolder.mostYoungRepTir. When
 * the user approves a file, actionPerformed previews its opening lines and rescans it to pick a
 * date regex from a table that the static block loads once. It then reopens buff at the file start
 * and starts MyPqThread with this dialog, plus a second thread that executes run. run repaints the
 * text area from the static jtaContent every second until MyPqThread ends. The static fields are
 * shared by every instance of the class.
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

public class MyLogPqChooser   extends  JDialog implements ActionListener ,Runnable{

	public Thread myPrincipalThread=null;
	public MyPqThread myThread =null;
	/**
	 * Text shown in the dialog: actionPerformed sets it to the preview, and run copies it into jta
	 * once a second, so any text put here while MyPqThread is alive appears in the dialog.
	 */
	public static String 	jtaContent="";
	static String 	selectedFile="";
	/**
	 * Copy of every entry of propsDate, filled by the static block. Keys containing "format" hold
	 * SimpleDateFormat patterns; every other key maps a pattern name to a date regex.
	 */
	final static HashMap < String,String> tabDateTimeRegexp  =new HashMap < String, String>(); 
	static Properties propsDate = new Properties();
	private SimpleDateFormat sdf =new SimpleDateFormat();
	/**
	 * SimpleDateFormat pattern of the last chosen regex, read from its "format.<name>" property;
	 * being static, it carries over from one chosen file to the next.
	 */
	static String formatSdf="";
	/**
	 * Set to "FRENCH" or "UK" only when the chosen format has month names; other formats leave the
	 * previous value.
	 */
	static String locale="UK";	

	/**
	 * Reassigned to each candidate regex during the scan, then set to the winning regex at the end
	 * of determineCurrentDateTimeRegexp.
	 */
	private Pattern datePattern ;
	private String currentRegexpDateTime="" ; 
	private String currentRegexpDateTimeName="";

	/**
	 * Reader on the selected file; initializeBuff reopens it before each pass, and the last
	 * reopening leaves it at the file start for the worker thread.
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

		 

		   public MyLogPqChooser (String rep) {
	        // Because the dialog is modal and setVisible(true) is the last call, the constructor
	        // returns only once the dialog is closed. The window is sized to the screen less 30
	        // pixels wide and 40 high, e.g. 1890x1040 on a 1920x1080 screen.
	        super();
	        this.currentProject =rep ;
	 		setModal(true); //Set it to modal so user must interact with it.
			setTitle("Choose a Tuxedo Pq  File");	        
	        jsp=new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	        this.setContentPane(jsp);
	        // The start folder is the logs subfolder of the folder returned for workspace/rep,
	        // where workspace is the system property of that name.
	        String mostYoung =MostYoungFolder.mostYoungRepTir(System.getProperty("workspace")+File.separator+rep);
	        jfc=new JFileChooser( mostYoung + File.separator+"logs");
	        jfc.setDialogType(JFileChooser.CUSTOM_DIALOG);
	        jfc.setMultiSelectionEnabled(false);
	        // With the control buttons hidden, approval comes from the chooser itself, such as a
	        // double-click on a file, which fires the ApproveSelection command handled in
	        // actionPerformed.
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
	  				// The path comes from the root system property. If loading fails, the trace is
	  				// printed and the table stays empty, so no regex can match and each chosen
	  				// file ends with the "No date" message.
	  				propsDate.load(new FileInputStream(new File(System.getProperty("root")+File.separator+"config"+File.separator+"scaViewerDates.properties")));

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






  	public void actionPerformed(ActionEvent e) {
	        // Reads the file three times, each on a fresh reader: once for the preview, once for
	        // date detection, and once for the worker. Commands other than approval are ignored.
	        if(e.getActionCommand().toLowerCase().equals("approveselection") ) {
	        	// show the first non-empty line and the next 11 lines in jta
	        	if (null!= jfc.getSelectedFile()){
	        		String filename= jfc.getSelectedFile().getAbsolutePath();
	        		try {
	        			initializeBuff();
	        			String datetimeRegstr="";
	        			StringBuffer sb= new StringBuffer();
	        			String myline="";
						// Skips lines of two characters or fewer; the first longer line starts the
						// preview, and the loop below adds 11 more lines.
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
						// Reopened because the preview consumed lines, and date detection must
						// start again from the first line.
						initializeBuff();

						// extract current Date/Time type ( filter)
						boolean trouve=false;
						String mystrDate="";			       
				
						// Tests only lines longer than 10 characters; the first line on which any
						// regex matches fixes the date format for the whole file.
						while(! trouve){
							String myline1=buff.readLine();
							// no line holds a date of the date settings: the file is not converted
							if (null == myline1) {
								buff.close();
								jta.append("\nNo date of the date settings found in this file\n");
								// Returns before any thread starts, so a file with no known date
								// is never handed to MyPqThread.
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


	     			// The worker starts before the monitor thread because run loops on
	     			// myThread.isAlive() and needs myThread set.
	     			myThread= new MyPqThread(this);

	     			myThread.start();
	     			myPrincipalThread=new Thread(this);
	     			myPrincipalThread.start();

	        	}	


	        }	

	}

	/**
	 * Find Date Pattern in the line, keeping the longest match
	 */
	private boolean determineCurrentDateTimeRegexp(String actualLogLine,int retour) {
		// Tests every non-format regex against the line and keeps the one with the longest match;
		// because the length test is strict, a tie keeps the regex met first in HashMap order. For
		// example, if one regex matches "12/03/2020" (10 characters) and another matches
		// "12/03/2020 10:15:00" (19), the second wins and its name and format are stored.
		boolean trouve=false;

		int maxLenghtMatch=0;
		Matcher m=null;
		String mystr="";
		Iterator<String> it =tabDateTimeRegexp.keySet().iterator();

		while (it.hasNext()) {
			String key2=it.next();
			String val2=tabDateTimeRegexp.get(key2);



			// Skips keys that hold SimpleDateFormat patterns, so only regex entries are
			// candidates.
			if  (key2.indexOf("format")  < 0 ){

				/**
				 * Fill datePattern for each dateregExpression

				 */

				datePattern= Pattern.compile(val2);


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
				// For month-name formats, UK is chosen when the match holds an English month
				// abbreviation at an index above 0, otherwise FRENCH. For example, "12-Mar-2020"
				// gives UK and "12-mars-2020" gives FRENCH.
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

			// Recompiled because the loop left datePattern on the last candidate tried, not on the
			// winner.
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
			// Names ending in .gz are read through GZIPInputStream, others directly; both are
			// decoded with the platform default charset.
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
		// While MyPqThread runs, wakes each second to copy jtaContent into the text area and
		// scroll to the bottom; the thread check limits this refresh to myPrincipalThread.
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

      
			// One last refresh after the worker ends so its final text is shown, then myThread is
			// cleared.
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
