package com.obvavan.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/*
 * Concat_Logs. Concatenates the chosen log files into one gzipped file
 * 
 */
public class ConcatLogs {

	static Properties props = new Properties();
	private MyLogFilesChooser chooser;
	private List <String> filesToConcat = new ArrayList<String>();
	BufferedReader tabReadersGzip[];
	// the zipped concat_file
	private String concatFile = "";
	// date format
	static String locale = "UK";
	static String formatSdf = "";
	private String tZLocale = "";
	private String tZLocaleRFC = "";
	private String tZLocaleRFCFile = "";
	private String currentRegexpDateTime = "";
	private String currentRegexpDateTimeName = "";
	private SimpleDateFormat sdf = new SimpleDateFormat();
	private String dateRegexp, date;
	private List<String> skipLineList = new ArrayList<String>();
	String tabCurrentLine[], tabCurrentDateTime[], directoryOfZippedFiles;
	Pattern datePattern;


	/**
	 * Builds concat_<first file name> next to the first chosen file. It is a gzip of all chosen
	 * files in table order, each after dropping its chosen count of leading lines.
	 */
	public ConcatLogs(MyLogFilesChooser chooseParam) {
		super();
		BufferedReader fileBrGzip = null;
		BufferedWriter writer = null;
		this.chooser = chooseParam;
		int indice = 0;
		this.sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		Calendar calendar = Calendar.getInstance();
		Date mydate = calendar.getTime();
		date = sdf.format(mydate);

		// Obtain the time zone to format the date according to time zone parameter
		long milliSecsLocal = Calendar.getInstance().getTimeInMillis();
		TimeZone timezone = TimeZone.getDefault();
		// The offset of the default time zone
		long offset = timezone.getOffset(milliSecsLocal);
		String signRFC = "+";
		// we calculate the signs of the offset
		if (offset > 0)
			signRFC = "+";
		else {
			offset = -offset;
			signRFC = "-";
		}
		// we add the offset found for the timezone asked, in RFC format
		long offsetHours = offset / (3600L * 1000L);
		long offsetMin = (offset - offsetHours * 3600L * 1000L) / (60L * 1000L);

		String offsetHoursStr = Long.toString(100L + offsetHours)
				.substring(1);
		String offsetMinStr = Long.toString(100L + offsetMin).substring(1);

		tZLocaleRFC = signRFC + offsetHoursStr + offsetMinStr;

		int countIndiceFile = 0;
		// we add the log files paths in the filesToConcat list and the lines to skip in skipLineList
		Object entityValue="";
		// Each row's column 0 must hold a String, empty for unused rows. Column 1 is the skip
		// count, and blank or null means "0".
		for (int index = 0; index < MyLogFilesChooser.NBFICMAX; ++index) {
			entityValue = this.chooser.getTable().getValueAt(index, 0);
			// we add here a file to concat only if it is not empty
			if (((String)entityValue).length()>0){
			filesToConcat.add(countIndiceFile, (String) this.chooser.getTable().getValueAt(index, 0));

			// we take the number of lines to skip at the beginning of the file
			if (null != this.chooser.getTable().getValueAt(index, 1)
					&&  ((String)this.chooser.getTable().getValueAt(index, 1)).trim().length()>0){
				// skipLineList stays index-aligned with filesToConcat because both use
				// countIndiceFile.
				skipLineList.add(countIndiceFile, ((String) this.chooser.getTable().getValueAt(index, 1)).trim());
			}
			else
				skipLineList.add(countIndiceFile, "0");
			++countIndiceFile;
			}
		}
		// We zip all the uncompressed files
		filesToConcat = gzipAllFiles();
		// we read the first line of the first file

		try {
			fileBrGzip = new BufferedReader(new InputStreamReader(
					new GZIPInputStream(new FileInputStream(
							filesToConcat.get(0)))));
			fileBrGzip.readLine();

			fileBrGzip.close();
			fileBrGzip = null;

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}


		/*
		 * We create the concat file name in the same directory where files to concat are read
		 */

		String pathFirstFile = filesToConcat.get(0);
		StringTokenizer stz = new StringTokenizer(pathFirstFile,
				File.separator);
		String firstFile = "";
		while (stz.hasMoreElements()) {
			firstFile = stz.nextToken();
		}
		String dirParam = pathFirstFile.substring(0, pathFirstFile
				.lastIndexOf(firstFile) - 1);

		concatFile = dirParam + File.separator + "concat_" + firstFile;
		System.out.println("concat_File =" + concatFile);
		String newFileName = concatFile;

		// we create the new file and concat all the zipped files

		writer = null;
		// 12040 * 1024 = 12,328,960 chars per bulk read.
		char[] recup = new char[12040* 1024];
		int lengthRead = 0;

		try {
			writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(
					new FileOutputStream(newFileName))));
			for (indice = 0; indice < this.filesToConcat.size(); ++indice) {
				// We skip the first lines according to the chosen option
				int nbLines = Integer.parseInt(skipLineList
				.get(indice));
				
				fileBrGzip = new BufferedReader(new InputStreamReader(
						new GZIPInputStream(new FileInputStream(this.filesToConcat.get(indice)))));

				// readLine and read share the reader's buffer, so the bulk copy resumes right
				// after the skipped lines. Skipping past the end just reaches end of stream.
				for (int index = 0; index < nbLines; index++) {
					fileBrGzip.readLine();
				}
				while ((lengthRead = fileBrGzip.read(recup)) >= 0) {

					writer.write(recup, 0, lengthRead);
				}
				fileBrGzip.close();
				fileBrGzip = null;
			}

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			// Closing writes the gzip trailer; the output is not a complete .gz until close runs.
			try {
				if (null != writer) {
					writer.flush();
					writer.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

	}

	/**
	 * Same concatenation without a chooser: no lines are skipped and the list must hold String
	 * paths.
	 */
	public ConcatLogs(List listParam) {
		super();
		BufferedReader fileBrGzip = null;
		BufferedWriter writer = null;
		this.filesToConcat = listParam;
		int indice = 0;

		// We zip all the uncompressed files
		filesToConcat = gzipAllFiles();


		/*
		 * We create the concat file name in the same directory where files to concat are read
		 */

		String pathFirstFile = filesToConcat.get(0);
		StringTokenizer stz = new StringTokenizer(pathFirstFile,
				File.separator);
		String firstFile = "";
		while (stz.hasMoreElements()) {
			firstFile = stz.nextToken();
		}
		String dirParam = pathFirstFile.substring(0, pathFirstFile
				.lastIndexOf(firstFile) - 1);

		concatFile = dirParam + File.separator + "concat_" + firstFile;
		System.out.println("concat_File =" + concatFile);
		String newFileName = concatFile;

		// we create the new file and concat all the zipped files

		writer = null;
		char[] recup = new char[12040* 1024];
		int lengthRead = 0;

		try {
			writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(
					new FileOutputStream(newFileName))));
			for (indice = 0; indice < this.filesToConcat.size(); ++indice) {
				fileBrGzip = new BufferedReader(new InputStreamReader(
						new GZIPInputStream(new FileInputStream(this.filesToConcat.get(indice)))));

				while ((lengthRead = fileBrGzip.read(recup)) >= 0) {

					writer.write(recup, 0, lengthRead);
				}
				fileBrGzip.close();
				fileBrGzip = null;
			}

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			try {
				if (null != writer) {
					writer.flush();
					writer.close();
				}
			} catch (IOException e) {

				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Returns a new list in the same order: .gz paths as given, others replaced by the path of a
	 * new compressed copy with ".gz" appended. The plain files stay in place.
	 */
	private List<String> gzipAllFiles(){
		List<String> res = new ArrayList<String>();
		for (int indice = 0; indice<filesToConcat.size(); indice++) {
			if (filesToConcat.get(indice).endsWith(".gz")) {
				// We don't gzip it twice so it is in the right name variable
				res.add(indice, filesToConcat.get(indice));
			} else {
				System.out.println("\n" + "zip of "
						+ filesToConcat.get(indice) + "\n");
				res.add(indice, zipFile(filesToConcat
						.get(indice)));
			}
		}
		return res;
	}
	
	/**
	 * Recompresses line by line, so line endings become the platform separator and text goes
	 * through the default charset. The ".gz" path is returned even when reading or writing throws.
	 */
	private String zipFile(String in){
		
		
		String fileUnzipped = in;
		String fileZipped = in + ".gz";
		BufferedReader unzippedBr = null;
		GZIPOutputStream gzipOutStream = null;
		BufferedWriter gzipBw = null;
		String currentLine = "";
		
		try {
			unzippedBr = new BufferedReader(
					new InputStreamReader(new FileInputStream(
							fileUnzipped)));

			gzipOutStream = new GZIPOutputStream(
					new FileOutputStream(fileZipped));
			gzipBw = new BufferedWriter(
					new OutputStreamWriter(gzipOutStream));

			while ((currentLine = unzippedBr.readLine()) != null) {

				gzipBw.write(currentLine);
				gzipBw.newLine();
				gzipBw.flush();
			}
			unzippedBr.close();
			unzippedBr = null;
			gzipBw.flush();
			gzipOutStream.finish();
			gzipBw.close();
			gzipBw = null;
			
		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

		}
		return fileZipped;
	}

	/**
	 * @return the filesToConcat
	 */
	public List<String> getFilesToConcat() {
		return filesToConcat;
	}

	/**
	 * @param filesToConcat
	 *            the filesToConcat to set
	 */
	public void setFilesToConcat(List<String> filesToConcat) {
		this.filesToConcat = filesToConcat;
	}

	/**
	 * @return the concatFile
	 */
	public String getConcatFile() {
		return concatFile;
	}

	/**
	 * @param concatFile
	 *            the concatFile to set
	 */
	public void setConcatFile(String concatFile) {
		this.concatFile = concatFile;
	}

	
	/**
	 * @return the chooser
	 */
	public MyLogFilesChooser getChooser() {
		return chooser;
	}

	/**
	 * @param chooser
	 *            the chooser to set
	 */
	public void setChooser(MyLogFilesChooser chooser) {
		this.chooser = chooser;
	}
	
}
