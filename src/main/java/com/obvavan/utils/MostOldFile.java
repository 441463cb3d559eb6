/*
 * Finds, among the direct subfolders of dirPath whose names start with TIR or TEST in any letter
 * case, the one with the oldest modification time that has a reports subfolder holding at least
 * one file whose name contains a match of regex. Each candidate's reports listing is scanned only
 * up to its first matching name.
 */
package com.obvavan.utils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MostOldFile {

	public static String oldestTirRepContaining(String dirPath,String regex){
		File dir  = new File(dirPath);
		// dirPath must name a listable directory, because listFiles returns null otherwise and
		// reading its length then throws.
		File [] subdirs = dir.listFiles();
		// Stays dir when no subfolder qualifies, so the caller then gets dirPath itself back as an
		// absolute path.
		File oldest = dir;
		
		// With this start value, the first qualifying folder always wins the strict less-than
		// test, and on equal times the folder listed first is kept.
		long timeOld = Long.MAX_VALUE;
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
			    	findFile = matcher.find();
			    	if ( findFile == true ) {
			    		break;
			    	}
				}
				if (findFile == true ) {
					long timeTmp = currentDir.lastModified();
					if  (timeTmp < timeOld ){
						timeOld = timeTmp;
						oldest = currentDir;
					}
				}
			}

		}
		return oldest.getAbsolutePath(); 
	}
	
}
