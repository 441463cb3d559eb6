package com.obvavan.reports;

import com.obvavan.utils.MostYoungFolder;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Generation des rapports concernant la partie niveau serveur en JAVA a partir du HTMLReportFromXML
 *
 */
public class ReportSystem {

	private String currentProject = null;
	
	/**
	* Creates a new instance of <code>ReportSystem</code>.
	*/	
	public ReportSystem(String currentProject){
		this.currentProject=currentProject;
		// The reports folder is looked up under the folder returned by mostYoungRepTir.
		String workingFolder = System.getProperty("workspace") + File.separator + currentProject ;
		workingFolder = MostYoungFolder.mostYoungRepTir(workingFolder);
		String analyseFolder = workingFolder + File.separator + "reports";
		File dirReports = new File(analyseFolder);
		// A run without a reports folder gets one, with a report of no configuration.
		dirReports.mkdir();
		// Recherche de tous les fichiers de configuration XML et on les stocke dans notre tableau
		File aFiles[] = dirReports.listFiles(new OnlyExt("Config.xml"));
		// none when the folder cannot be read
		if (null == aFiles) aFiles = new File[0];
		
		String [] pathToXMLConfigs = new String[aFiles.length];
		int cpt=0;
		for (File f : aFiles) {
			pathToXMLConfigs[cpt]=f.getAbsolutePath();
			cpt++;
		}
		
		String reportHTML = analyseFolder + File.separator + "reportConfig.html";
		if (new File(reportHTML).exists()){
			// On regenere un nouveau
			new File(reportHTML).delete();
		}

		HTMLReportFromXML tmpRep = new HTMLReportFromXML() ;
		tmpRep.parseAllConfig(pathToXMLConfigs,reportHTML);
	}
	


	///////////////////////////////////////////////////////////////////////////////////		
		// Classe pour filtrer les fichiers sur leur fin de nom
		class OnlyExt implements FilenameFilter { 
		  String ext;
	 
		  public OnlyExt(String ext) { this.ext = ext;  }
	 
		  public boolean accept(File dir, String name) {
		    // Suffix test, case-sensitive: any name ending in "Config.xml" is taken, such as
		    // "serverConfig.xml".
		    return name.endsWith(ext);
		  }
		}
	///////////////////////////////////////////////////////////////////////////////////
	    	 
}
