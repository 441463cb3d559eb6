/*
 * Reads zip archives in three ways. Two methods stream the entries in archive order and return the
 * names of non-directory entries, one of them filtered by a pattern. The third copies a single
 * named entry to a file. Failures print a stack trace: the listing methods return the names
 * gathered so far, and extraction returns false.
 */
package com.obvavan.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipTools {
	/**
	 * Chunk size for each read during extraction, and the size of the output buffer.
	 */
	public static final int BUFFER = 2048;
	
	public static ArrayList<String> getListFiles(String zip){
		ArrayList<String> result=new ArrayList<String>();
		
		BufferedInputStream instream = null;
		FileInputStream inputStream=null;
		
		try{
			inputStream = new FileInputStream(zip);
			instream = new BufferedInputStream(inputStream);
			
			// Wraps instream, so closing instream and inputStream in finally releases the file.
			ZipInputStream datafile=new ZipInputStream(instream);
			
			ZipEntry entry;
			while((entry=datafile.getNextEntry())!=null) {
				if ( ! entry.isDirectory() ) {
					result.add(entry.getName());
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		    // Returns only the entries read before the error, which may be an empty list.
		    return result;
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		} finally{
			try {
				if (null!= instream){instream.close();instream=null;}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (null!= inputStream){inputStream.close();}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	public static ArrayList<String> getListFilesFilter(String zip,Pattern f){
		ArrayList<String> result=new ArrayList<String>();
		
		BufferedInputStream instream = null;
		FileInputStream inputStream=null;
		
		try{
			inputStream = new FileInputStream(zip);
			instream = new BufferedInputStream(inputStream);
			
			ZipInputStream datafile=new ZipInputStream(instream);
			
			ZipEntry entry;
			while((entry=datafile.getNextEntry())!=null) {
				if ( ! entry.isDirectory() ) {
					// A name is kept when the pattern is found anywhere in it, so Pattern
					// "\\.xml$" keeps "out/a.xml" but not "a.xml.bak".
					if (new MyFilter(f).accept(entry.getName()) ) {
						result.add(entry.getName());
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		    return result;
		} catch (IOException e) {
			e.printStackTrace();
			return result;
		} finally{
			try {
				if (null!= instream){instream.close();instream=null;}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (null!= inputStream){inputStream.close();}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	
	/**
	 * Looks up the entry by its exact name in the archive and writes it to the path to. Returns
	 * false when the archive cannot be opened, the entry is absent or the copy fails.
	 */
	public static boolean extractFile(String fileZip,String file,String to){
		ZipFile datafile=null;
		
		try {
			datafile=new ZipFile(fileZip);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		if (null==datafile) {return false;	}
		
		// Entry names use the archive's own separators, so "dir/file.txt" must match exactly.
		ZipEntry entry =datafile.getEntry(file);
		if (null==entry) {
			try {
				datafile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		FileOutputStream fos=null;
		BufferedInputStream bis=null;
		BufferedOutputStream bos=null;
		InputStream is=null;
		
		try{
			byte [] b=new byte[BUFFER];
			
			is=datafile.getInputStream(entry);
			bis=new BufferedInputStream(is);
			fos=new FileOutputStream(to);
			bos=new BufferedOutputStream(fos,BUFFER);
			
			int count;
			while((count=bis.read(b, 0, BUFFER))!=-1){
				bos.write(b,0,count);
			}
			// This flushes only the file stream. The bytes still held in bos reach the file when
			// bos is closed in finally.
			fos.flush();
			
		}catch(FileNotFoundException e){
			e.printStackTrace();
			return false;
		}catch(IOException e){
			e.printStackTrace();
			return false;
		}finally{
			try {
				if (null!= is) {
					is.close(); is=null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// bos must close before fos, so that its buffered bytes are written while the file
				// is still open.
				if (null!= bos) {
					bos.close(); bos=null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (null!= fos) {
					fos.close(); fos=null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (null!= bis) {
					bis.close(); bis=null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// Runs after every return above that follows the entry lookup, so the archive is
				// always closed.
				datafile.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		  }
		
		return true;
	}
	
}
