/*
 * Scans the direct subfolders of a directory whose names start with TIR or TEST in any letter
 * case, and keeps those whose reports subfolder holds a file name containing a regex match. One
 * method returns the most recently modified such folder as an absolute path, and the other returns
 * the names of all of them. Both follow the same filter, and a folder without a readable reports
 * listing never qualifies.
 */
package com.obvavan.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MostYoungFile {

	public static String youngestTirRepContaining(String dirPath,String regex){
		File dir  = new File(dirPath);
		// dirPath must name a listable directory, because listFiles returns null otherwise and the
		// loop then throws.
		File [] subdirs = dir.listFiles();
		// When no subfolder qualifies, the method returns dirPath's own absolute path.
		File youngest = dir;
		
		// Starting at zero, any folder with a positive lastModified beats it, and ties keep the
		// folder listed first.
		long timeYoung = 0;
		Pattern pattern = Pattern.compile(regex);
		
		for (int idir = 0; idir < subdirs.length; idir++) {
			File currentDir = subdirs[idir];
			if (currentDir.isDirectory() &&
					( currentDir.getName().toUpperCase().startsWith("TIR") ||
							currentDir.getName().toUpperCase().startsWith("TEST") )
				){
				String reportsPath = subdirs[idir].getAbsolutePath() +
						File.separator + "reports" ;
				File directory = new File(reportsPath);
				// get all the files from a directory
				File[] fList = directory.listFiles();
				// a run without reports is skipped
				if (fList == null) continue;
				boolean findFile = false;
				for (File file : fList){
					Matcher matcher = pattern.matcher(file.getName());
			    	// find matches anywhere in the name, so regex "xml" accepts both "a.xml" and
			    	// "xml_old.txt".
			    	findFile = matcher.find();
			    	if ( findFile == true ) {
			    		break;
			    	}
				}
				if (findFile == true ) {
					long timeTmp = currentDir.lastModified();
					if  (timeTmp > timeYoung ){
						timeYoung = timeTmp;
						youngest = currentDir;
					}
				}
			}

		}
		return youngest.getAbsolutePath(); 
	}

	/**
	 * Returns bare folder names, not paths, in the order listFiles gave them, and an empty array
	 * when nothing qualifies.
	 */
	public static String[] listRepContainingFileWithPattern(String dirPath,String regex){
		Pattern pattern = Pattern.compile(regex);
		File dir  = new File(dirPath);
		File [] subdirs = dir.listFiles();
		List<String> dirList = new ArrayList<String>();
		
		for (int idir = 0; idir < subdirs.length; idir++) {
			File currentDir = subdirs[idir];
			if (currentDir.isDirectory() &&
					( currentDir.getName().toUpperCase().startsWith("TIR") ||
							currentDir.getName().toUpperCase().startsWith("TEST") )
				){
				String reportsPath = subdirs[idir].getAbsolutePath() +
						File.separator + "reports" ;
				File directory = new File(reportsPath);
				// get all the files from a directory
				File[] fList = directory.listFiles();
				if (fList == null) continue;
				
				boolean findFile = false;
				for (File file : fList){
					Matcher matcher = pattern.matcher(file.getName());
			    	findFile = matcher.find();
			    	if ( findFile == true ) {
			    		break;
			    	}
				}
				if (findFile == true ) {
					if  (dirList.contains(currentDir.getName()) == false ){
						dirList.add(currentDir.getName());
					}
				}
			}

		}
		// Copies the list into a plain array of the same size, keeping its order.
		String[] array = new String[dirList.size()];
		int ilist=0;
		for(String s: dirList){array[ilist]=s;	ilist = ilist +1;}
		return array; 
	} 
	
}
