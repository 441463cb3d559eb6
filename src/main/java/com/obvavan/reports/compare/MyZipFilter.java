/*
 * Accepts files whose name ends in ".zip", case-sensitive, so CompareTuning lists only the before
 * run's zips.
 */
package com.obvavan.reports.compare;

import java.io.File;
import java.io.FileFilter;

/**
 * Filtre sur les fichiers zip
 * 
 *
 */
	//////////////////////////////////////////////////////////////////////////
	class MyZipFilter implements FileFilter {
		public boolean accept(File f) {
			return f.getName().endsWith(".zip");
		}
	}
	//////////////////////////////////////////////////////////////////////////
