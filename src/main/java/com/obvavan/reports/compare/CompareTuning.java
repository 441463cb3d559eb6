/*
 * Compares configuration files saved in zip archives of two runs of a project, before and after
 * tuning, and writes the differences as one HTML page. The constructor groups the zip names found
 * in the before run's reports folder by server. compare() then walks each server's zips by kind,
 * asking analyseConfigs to extract every "*.BEFORETUNING" entry from the before zip and the same
 * entry without that suffix from the after zip of the same name. Each pair goes through DiffFiles,
 * and the marked sections of the diff are cut out, escaped and appended to the shared strBuild.
 * The project's tmp folder holds the extracted and diff files and is emptied of plain files before
 * and after the run.
 */
package com.obvavan.reports.compare;

import com.obvavan.utils.DiffFiles;
import com.obvavan.utils.ZipTools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Compare les fichiers de configuration avant et apres tuning
 * et genere un rapport HTML
 *
 */
public class CompareTuning{
	public static final String headHtml = "<html>\n<head><title>Comparing Configuration Files Before And After tuning</title></head><body>" ;
	public static final String footHtml = "</body></html>";
	public static final String style0 = "<div style=\"font-family: 'Times New Roman'; font-size: 24; font-weight: bold\">"; 
	/**
	 * style1 frames each server heading, style2 each zip heading and style3 each compared file,
	 * while courier frames the diff blocks and messages.
	 */
	public static final String style1 = "<div style=\"font-family: 'Times New Roman'; font-size: 20; font-weight: bold\">"; 
	public static final String style2 = "<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">";
	public static final String style3 = "<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">";
	public static final String courier="<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">";	
	/**
	 * Starts with headHtml; compare() appends every section, then footHtml, before writing it out.
	 */
	public StringBuilder strBuild = new StringBuilder(headHtml) ;
	// Le nom du projet en cours
	public String currentProject = null;	
	/**
	 * Names of the run folders under the project, joined into the reports paths in the
	 * constructor.
	 */
	public String folderBefore = "";
	public String folderAfter = "";
	
	/**
	 * Full reports folders of the two runs, such as workspace/proj/before/reports; the same zip
	 * name is opened in each.
	 */
	String fullReportsRepBefore="";
	String fullReportsRepAfter="";
	
	// Une variable de type Map serveurs et fichiers zips a analyser
	Map <String , ArrayList <String>> hmServeursZipToAnalyse = new HashMap<String , ArrayList <String>>();

	public CompareTuning(String currentProject, String folderBefore, String folderAfter) {
		this.currentProject=currentProject;
		this.folderBefore=folderBefore;
		this.folderAfter=folderAfter;
		// Both paths, like the tmp folder, rest on the "workspace" system property.
		fullReportsRepBefore= System.getProperty("workspace") + File.separator + currentProject + File.separator + this.folderBefore +File.separator + "reports";
		fullReportsRepAfter= System.getProperty("workspace") + File.separator + currentProject + File.separator + this.folderAfter +File.separator + "reports";
		
		// Empties tmp of plain files left by an earlier run before any extraction.
		this.nettoyageTmp();
		
		// Only the before folder is scanned; each zip is looked up under the same name in the
		// after folder.
		File[] approfondissementFilesListBefore = new File(fullReportsRepBefore).listFiles(new MyZipFilter());
		// Toutes les zips de BEFORE
		for (File f : approfondissementFilesListBefore) {
			String tmpRShortName = f.getName();
		   	// The server key is the name up to the last underscore, so "srv01_jonasConfigs.zip"
		   	// gives "srv01"; a zip name with no underscore makes lastIndexOf return -1 and
		   	// substring throw.
		   	tmpRShortName = tmpRShortName.substring(0,tmpRShortName.lastIndexOf("_"));
			// The first zip of a server creates its list and later ones are added to it, so one
			// key gathers every kind of config zip of that server.
			if (!hmServeursZipToAnalyse.containsKey(tmpRShortName)){
				ArrayList<String> tmpAl = new ArrayList<String>();
				tmpAl.add(f.getName());
				hmServeursZipToAnalyse.put(tmpRShortName,tmpAl);
			}else{
				// On recupere la main
				ArrayList<String>  tmpAl = hmServeursZipToAnalyse.get(tmpRShortName);
				tmpAl.add(f.getName());
				hmServeursZipToAnalyse.put(tmpRShortName,tmpAl);
			}
		}		
	} 

	/**
	 * Creates the project's tmp folder when missing and deletes the plain files in it; subfolders
	 * and their contents stay.
	 */
	private void nettoyageTmp(){
		String tmpFolder = System.getProperty("workspace") + File.separator + currentProject + File.separator + "tmp" ;
		if (!new File(tmpFolder).exists()){
			new File(tmpFolder).mkdir();
		}
	
		File fIt2 = new File(tmpFolder);
		for (File tmpF : fIt2.listFiles()) {
			if(tmpF.isFile()){
				tmpF.delete();
			}
		}
	}

	/**
	 * Compare the Before and After configurations and generate an
	 * HTML report
	 * 
	 */
	public void compare() {

		// The report is written at the project level, outside both run folders, and FileWriter
		// replaces any earlier compareConf.html.
		String output = System.getProperty("workspace") + File.separator + currentProject + File.separator + "compareConf.html" ;
		// HashMap keys come back in no set order, so servers appear in the report in an
		// unspecified order.
		Iterator<String> it = hmServeursZipToAnalyse.keySet().iterator() ;

		while(it.hasNext() == true){
			String serverKey = it.next();
			strBuild.append(style1).append("<br/>Comparing configuration of server : " + serverKey).append("</div>");
			HashMap<String , ArrayList<String[][]>  > hmBefore = new HashMap <String , ArrayList<String[][]>  >();
			ArrayList<String> zipsBefore= hmServeursZipToAnalyse.get(serverKey);

			// Dans la premiere boucle je traite les apacheConfigs
			for (String zipName: zipsBefore){
				if (zipName.endsWith("_apacheConfigs.zip")){
					strBuild.append(style2).append("<br/>Comparing configurations in Zip file : " + zipName).append("</div>");
					String sTmp = analyseConfigs("Apache", zipName) ;
					strBuild.append(sTmp).append("<br/>");
				}	
			}
			
			// Ensuite je traite les jonasConfigs
			for (String zipName: zipsBefore){
				// "_jonasConfigs.zip" does not match names ending in "_jonas5Configs.zip", so each
				// zip lands in exactly one pass.
				if (zipName.endsWith("_jonasConfigs.zip")){
					strBuild.append(style2).append("<br/>Comparing configurations in Zip file : " + zipName).append("</div>");
					String sTmp = analyseConfigs("Jonas", zipName) ;
					strBuild.append(sTmp).append("<br/>");
				}	
			}
			
			// Ensuite je traite les jonas5Configs
			for (String zipName: zipsBefore){
				if (zipName.endsWith("_jonas5Configs.zip")){
					strBuild.append(style2).append("<br/>Comparing configurations in Zip file : " + zipName).append("</div>");
					String sTmp = analyseConfigs("Jonas5", zipName) ;
					strBuild.append(sTmp).append("<br/>");
				}	
			}	
			
			// Ensuite je traite les weblogicConfigs
			for (String zipName: zipsBefore){
				if (zipName.endsWith("_weblogicConfigs.zip")){
					strBuild.append(style2).append("<br/>Comparing configurations in Zip file : " + zipName).append("</div>");
					String sTmp = analyseConfigs("Weblogic", zipName) ;
					strBuild.append(sTmp).append("<br/>");
				}	
			}		
		}
		// The footer closes the page after all servers; with no zip found the page holds the
		// header only.
		strBuild.append(footHtml);
		// A write failure is only printed, and the tmp folder is still cleaned afterwards.
		try {
			FileWriter out = new FileWriter(output);
			out.write(strBuild.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
       	// On supprime les fichiers contenus dans /tmp
		this.nettoyageTmp();
	}
	
	
	// private methods
	private String analyseConfigs(String type, String sZipToAnalyse ) {

		// Le StringBuilder avec toutes les informations
		StringBuilder sbRet = new StringBuilder();

		// The before zip supplies the ".BEFORETUNING" entries and the after zip of the same name
		// the tuned files.
		String reportBeforePath = fullReportsRepBefore + File.separator+ sZipToAnalyse;
		String reportAfterPath = fullReportsRepAfter + File.separator+ sZipToAnalyse;
		
		String sTmp="" ;
		
		// Je recupere la liste des fichiers beforeTuning
		String sRegex = "\\.BEFORETUNING$" ;
		Pattern pBeforeFile = Pattern.compile(sRegex);
		// The pattern anchors the suffix at the end of the entry name, so only names ending in
		// ".BEFORETUNING" are compared.
		ArrayList <String> beforeFilePathList = ZipTools.getListFilesFilter(reportBeforePath,pBeforeFile);

		ArrayList <String> diffFiles = new ArrayList <>();
		
		// Je traite pour chaque fichier BEFORETUNING
		for (String fileBeforeTuning  : beforeFilePathList){
			// For entry "conf/httpd.conf.BEFORETUNING", entryBeforeTuning keeps it whole,
			// fileNameOrig becomes "httpd.conf.BEFORETUNING", fileBeforeTuning "conf/httpd.conf"
			// (the entry read from the after zip) and fileNameOutShort "httpd.conf"; names are
			// split on "/" only.
			String entryBeforeTuning = fileBeforeTuning;
			String fileNameOrig = fileBeforeTuning.substring(fileBeforeTuning.lastIndexOf("/")+1);
			fileBeforeTuning = fileBeforeTuning.substring(0,fileBeforeTuning.indexOf(".BEFORETUNING"));			
			String fileNameOutShort = fileBeforeTuning.substring(fileBeforeTuning.lastIndexOf("/")+1);
			
			sbRet.append(style3).append("<br/>Comparing " + type + " configurations in file : " + fileBeforeTuning).append("</div>");
			// tmp is created again here when it is missing at this point.
			String tmpFolder = System.getProperty("workspace") + File.separator + currentProject + File.separator + "tmp" ;
			if (!new File(tmpFolder).exists()){
				new File(tmpFolder).mkdir();
			}
			// The two copies differ only by the suffix, so both sit side by side in the flat tmp
			// folder; same-named files from different subfolders reuse these paths one after the
			// other.
			String beforeFile = tmpFolder + File.separator + fileNameOrig ;
			String afterFile  = tmpFolder + File.separator + fileNameOutShort ;

			// On decompresse nos fichiers et on les mets dans le tmp
			ZipTools.extractFile(reportBeforePath, entryBeforeTuning, beforeFile);
			ZipTools.extractFile(reportAfterPath, fileBeforeTuning, afterFile);
			File diffFile=null;
			// Il y a des fichiers qui peuvent etre diff 
			if (fileBeforeTuning.endsWith(".properties")) {
				diffFile = DiffFiles.diffProperties(beforeFile, afterFile, tmpFolder,true);
			}else // Pour les fichiers XML
				if (fileBeforeTuning.endsWith(".xml")) {
					diffFile = DiffFiles.diffXml(beforeFile, afterFile, tmpFolder,true);
				}
				// Pour les autres on y va en ligne par ligne
				else {
					// The pattern matches lines that start with optional spaces followed by '#' or
					// ';'.
					diffFile = DiffFiles.diffTextFileLineByLine(beforeFile, afterFile, tmpFolder, "^\\s*(#|;)+",true);		
				}
			
			// Stays true only when the diff file was read and none of the four marked sections is
			// in it.
			boolean bNotDiff = true ;
			try {
				// On lit le fichier en entier
	            RandomAccessFile raf = new RandomAccessFile(diffFile, "r");
	            // The whole diff file is read into one buffer and decoded with the platform
	            // default charset.
	            byte[] buffer = new byte[(int) raf.length()];
	            raf.readFully(buffer);
	            // escaped, so that the compared lines show as text in the HTML report
	            String sContent = new String(buffer).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	            raf.close();
	            // Each section lies between a DEB- and a FIN- marker with the same suffix; only
	            // the first pair of each kind is shown, with its line breaks turned into <br/>.
	            if (sContent.indexOf("DEB-PRES_FILE1")>=0){
	            	bNotDiff = false ;
	            	sTmp = sContent.substring(sContent.indexOf("DEB-PRES_FILE1")+"DEB-PRES_FILE1".length(), sContent.indexOf("FIN-PRES_FILE1"));
	            	sTmp = "<br/><b>Present Before Tuning  and Absent After Tuning</b><br/>" + sTmp.replaceAll("\r?\n", "<br/>");
	            	sbRet.append(courier).append(sTmp).append("<br/></div>");     
	            }
	            // Faire la meme chose sur le fichier en inversant avant et apres tuning
	            if (sContent.indexOf("DEB-PRES_FILE2")>=0){
	            	bNotDiff = false ;
	            	sTmp = sContent.substring(sContent.indexOf("DEB-PRES_FILE2")+"DEB-PRES_FILE2".length(), sContent.indexOf("FIN-PRES_FILE2"));
	            	sTmp = "<br/><b>Absent Before Tuning  and Present After Tuning</b><br/>" + sTmp.replaceAll("\r?\n", "<br/>");
	            	sbRet.append(courier).append(sTmp).append("<br/></div>");    
	            }  
	            
	            if (sContent.indexOf("DEB-DIFF_FILE1_2")>=0){
	            	bNotDiff = false ;
	            	sTmp = sContent.substring(sContent.indexOf("DEB-DIFF_FILE1_2")+"DEB-DIFF_FILE1_2".length(), sContent.indexOf("FIN-DIFF_FILE1_2"));
	            	// In the changed-lines section the labels file1: and file2: are renamed after
	            	// the run each side comes from.
	            	sTmp = sTmp.replaceAll("file1:","BEFORETUNING:");	  
	            	sTmp = sTmp.replaceAll("file2:","AFTERTUNING:");
	            	sTmp = "<br/><b>Difference Before Tuning  and After Tuning</b><br/>" + sTmp.replaceAll("\r?\n", "<br/>");
	            	sbRet.append(courier).append(sTmp).append("<br/></div>");    
	            }  	            
	            
	            if (sContent.indexOf("DEB-EQUOCC_FILE1_2")>=0){
	            	bNotDiff = false ;
	            	sTmp = sContent.substring(sContent.indexOf("DEB-EQUOCC_FILE1_2")+"DEB-EQUOCC_FILE1_2".length(), sContent.indexOf("FIN-EQUOCC_FILE1_2"));
	            	sTmp = "<br/><b>Present in the 2 files with number of occurrences different </b><br/>" + sTmp.replaceAll("\r?\n", "<br/>");
	            	sbRet.append(courier).append(sTmp).append("<br/></div>");    
	            }            
			} catch (IOException e) {
				e.printStackTrace();
				// Set to false so a read failure shows as such and not as "no difference".
				bNotDiff = false;
				sbRet.append(courier).append("<br/>The differences cannot be read : ").append(e.getMessage()).append("</div>");
			}
			
			// Si aucune section de difference n est trouvee alors il n y a pas de différence
			if (bNotDiff){
				sbRet.append(courier).append("<br/>There is no difference between the 2 files").append("</div>");
			}

			// On supprime nos 2 fichiers extraits du répertoire tmp
			if ( (new File(beforeFile) ).exists() ) (new File(beforeFile) ).delete();
			if ( (new File(afterFile) ).exists() ) (new File(afterFile) ).delete();
		}		
		// HTML for every compared file of this zip, or empty when the zip holds no ".BEFORETUNING"
		// entry.
		return sbRet.toString();
	}	
	
}
