/*
 * Picks the most recently modified subfolder under different rules. mostYoungRepTir looks among
 * TIR or TEST folders. mostYoungRepModel first walks from a model folder up to its enclosing TIR
 * folder, finds the youngest TIR sibling, and searches the model folder of the same name inside
 * it. When that fails, it searches the given model folder itself.
 */
package com.obvavan.utils;

import java.io.File;

public class MostYoungFolder {

	public static String mostYoungRepTir(String dirPath){
		File dir  = new File(dirPath);
		File [] subdirs = dir.listFiles();
		// Returned unchanged when no TIR or TEST subfolder exists, so the result is then dirPath's
		// own absolute path.
		File youngest = dir;
		long timeYoung = 0;
		
		for (int idir = 0; idir < subdirs.length; idir++) {
			File currentDir = subdirs[idir];
			if (currentDir.isDirectory() &&
					( currentDir.getName().toUpperCase().startsWith("TIR") ||
							currentDir.getName().toUpperCase().startsWith("TEST") )
				){
				long timeTmp = currentDir.lastModified();
				if  (timeTmp > timeYoung ){
					timeYoung = timeTmp;
					youngest = currentDir;
				}
			}
		}
		return youngest.getAbsolutePath(); 
	}
	
	/**
	 * Example: for dirPath "/runs/TIR_42/modelA", the values are lastModelRep "modelA", localPath
	 * "/runs/TIR_42", lastTirRep "TIR_42" and fullLastTirRep "/runs". dirPath needs at least two
	 * separators, or a substring call gets index -1 and throws.
	 */
	public static String mostYoungRepModel(String dirPath,String filterPart,String fileName){
		String result = "";
		String lastModelRep = dirPath.substring(dirPath.lastIndexOf(File.separator) + 1);
		String localPath = dirPath.substring(0,dirPath.lastIndexOf(File.separator));
		String lastTirRep =localPath.substring(localPath.lastIndexOf(File.separator)+1); 
		String fullLastTirRep = localPath.substring(0,localPath.lastIndexOf(File.separator));
		
		System.out.println("mostYoungRepModel :lastTirRep"+lastTirRep);
		
		// Only a parent name containing TIR in any letter case triggers the sibling search, unlike
		// mostYoungRepTir, which also accepts TEST.
		if (lastTirRep.toUpperCase().contains("TIR")) {
			System.out.println("mostYoungRepModel : fullLastTirRep="+fullLastTirRep);
			// In the example this gives the youngest TIR or TEST folder under "/runs" plus
			// "/modelA". If "/runs" has none, it gives "/runs/modelA".
			result = mostYoungRepTir(fullLastTirRep)+File.separator+lastModelRep;
		}
		// look first in the same model folder of the youngest TIR folder, when it has one
		if (result.length() > 0 && dirPath.equals(result) == false && new File(result).isDirectory()){
			
			File dir  = new File(result);
			File [] subdirs = dir.listFiles();
			File youngest = null;
			long timeYoung = 0;
			
			for (int idir = 0; idir < subdirs.length; idir++) {
				File currentDir = subdirs[idir];
				// A subfolder qualifies when its name contains filterPart, ignoring case, and it
				// directly holds a file called fileName.
				if (currentDir.isDirectory() &&
						( currentDir.getName().toUpperCase().contains(filterPart.toUpperCase()) )
					){
					File finalTestResultFile = new File (currentDir.getAbsolutePath()+File.separator+fileName);
					if ( finalTestResultFile.exists() == true ){
						long timeTmp = currentDir.lastModified();
						if  (timeTmp > timeYoung ){
							timeYoung = timeTmp;
							youngest = currentDir;
						}
					}
				}
			}
			// If no subfolder there qualifies, control falls through to the search in dirPath
			// itself.
			if (null != youngest ){
				return youngest.getAbsolutePath();
			}
		}
		
			
				// Fallback: the same filterPart and fileName search applied to the subfolders of
				// dirPath.
				File dir  = new File(dirPath);
				File [] subdirs = dir.listFiles();
				File youngest = null;
				long timeYoung = 0;
				
				for (int idir = 0; idir < subdirs.length; idir++) {
					File currentDir = subdirs[idir];
					if (currentDir.isDirectory() &&
							( currentDir.getName().toUpperCase().contains(filterPart.toUpperCase()) )
						){
						File finalTestResultFile = new File (currentDir.getAbsolutePath()+File.separator+fileName);
						if ( finalTestResultFile.exists() == true ){
							long timeTmp = currentDir.lastModified();
							if  (timeTmp > timeYoung ){
								timeYoung = timeTmp;
								youngest = currentDir;
							}
						}
					}
				}
				// empty when no subfolder qualifies
				return null == youngest ? "" : youngest.getAbsolutePath(); 
		
	}
	
}
