/*
 * Converts a plain or gzip log made of time-stamped blocks of per-service counters into request
 * counts and rates per service and period. The constructor reads the date pattern, regex and input
 * file from MyLogPsvcChooser. ouvertureFlux then counts lines, detects the line end and opens a
 * gzip CSV beside the input. traiterFlux reads the blocks and keeps cumulative counters in
 * hmCompteurs between them; at each new block header, fermeturePrecedent sums the previous block
 * per service name and writes one line per service. At the end the gzip CSV is read back and split
 * into two semicolon CSV files, and progress is appended to the chooser's static text content.
 */
package com.obvavan.logparser.tuxedo;

import com.obvavan.utils.MostYoungFolder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Psvc2Csv {

	MyLogPsvcChooser chooser = null;
	File propFile = null;
	/**
	 * Keys (service_instance) seen in the block now being read; fermeturePrecedent uses it to tell
	 * which counters got a fresh value, and it is cleared after each block is written.
	 */
	ArrayList<String> lst = new ArrayList<String>();
	//en UNIX, ligne fins = "\n"
	//en DOS, ligne fins = cr + lf
	//en MAC, ligne fins = cr
	byte[] unixLineEnd ={ 0x0a};
	byte[] dosLineEnd ={ 0x0d,0x0a};
	byte[] macLineEnd ={ 0x0d};
	/**
	 * Set by determinerLineEnd to one of the three arrays above; its length is added per line when
	 * ouvertureFlux estimates sizeFile.
	 */
	byte[] curentLineEnd = null;
	BufferedReader buff;
	BufferedReader buffCsv;
	BufferedWriter writerServicesPeriode = null;
	BufferedWriter writerRateServices = null;

	SimpleDateFormat sdf0 = new SimpleDateFormat("yyyyMMdd_HHmmss");
	/**
	 * Timestamp of construction in sdf0's pattern, appended to the names of both split CSV files.
	 */
	String dateFic = "";
	String fileInOnly ="";
	public String tuxedo = "";

	private String fileIn = null;
	private String fileOut = null;
	/**
	 * Static, so it holds the estimate for the last file opened by any instance.
	 */
	public static long sizeFile = 0;

	BufferedWriter writer = null;
	OutputStreamWriter osw;
	SimpleDateFormat sdf1 = null;
	SimpleDateFormat sdfout = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	Calendar cal = null;
	/**
	 * Total line count from ouvertureFlux, used as the denominator of the progress messages.
	 */
	int counter = 0;

	String dateFormatIn = "yy/MM/dd HH:mm:ss";
	public String regexpDebEnr = "\\d{2}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}";

	Pattern patDeb = null;
	Matcher match = null;

	/**
	 * One counter per service and instance, keyed service name + "_" + instance number, kept
	 * across blocks so each block's value can be compared with the previous one.
	 */
	HashMap<String, Compteur> hmCompteurs = new HashMap<String, Compteur>();
	Date dateEnr = null;
	/**
	 * dateEnrDeb is the header date of the block being read and dateEnrPrecedent the one before
	 * it; their gap is the period that turns a count difference into a per-second rate.
	 */
	Date dateEnrPrecedent = null;
	Date dateEnrDeb = null;
	long deltaInMillis = 0;

	private String currentProject="";

	/**
	 * Runs the whole conversion before returning: configuration is read first because patDeb and
	 * sdf1 depend on it, then ouvertureFlux must open buff and writer before traiterFlux uses
	 * them.
	 */
	public Psvc2Csv(MyLogPsvcChooser chooser, String currentProject){
		this.chooser = chooser;
		this.currentProject = currentProject;
		dateFic = sdf0.format(Calendar.getInstance().getTime());

		dateFormatIn = this.chooser.getCurrentRegexpDateTimeName() ;
		regexpDebEnr = this.chooser.getCurrentRegexpDateTime();
		sdf1 = new SimpleDateFormat (dateFormatIn);
		String fileIn = MyLogPsvcChooser.selectedFile;
		System.out.println("Fichier  a traiter = "+fileIn);
		// Output sits beside the input, e.g. trace.log gives trace.log.out.gz.
		String outPath = fileIn +".out.gz";

		patDeb = Pattern.compile(regexpDebEnr);

		this.fileIn = fileIn;
		this.fileOut = outPath;
		this.fileInOnly = new File(MyLogPsvcChooser.selectedFile).getName();
		// Base name cut at the first dot, so trace.2.log.gz gives trace, used as the prefix of the
		// split CSV files.
		if (fileInOnly.contains(".")){
			int pos = fileInOnly.indexOf(".");
			fileInOnly = fileInOnly.substring(0, pos);
		}

		cal = Calendar.getInstance();
		ouvertureFlux ();
		traiterFlux();
	}

	/**
	 * Single pass over the input: a line matching patDeb starts a new block and other kept lines
	 * update counters; from the second header on, the block before it is written first. Afterwards
	 * the gzip output is closed and re-read to produce the two CSV files. An IOException is
	 * printed and stops the processing.
	 */
	private void traiterFlux() {
		long startTime = Calendar.getInstance().getTimeInMillis();
		String partialData="";
		String deb = "";
		String date ="";
		long disk = 0;
		long swap = 0;
		String state ="";
		String serv  = "";
		String [] tabSrvs = new String [5];
		String [] tabServ = new String [4];
		String chaineServ = "";
		int numEnr = 0;
		int nbrEnr = 0;
		boolean premier = true;


		String line;
		try {
			while (null != (line = buff.readLine())) {
				numEnr++;
				match = patDeb.matcher(line);
				if (match.find()) {
					nbrEnr++;
					// premier stays true only while the first block is read; that block only sets
					// the baselines.
					if(nbrEnr > 1) premier = false;
					String tmp = match.group();
						// Closes the block that started at dateEnrDeb against the one at
						// dateEnrPrecedent: with headers at 10:00, 10:01 and 10:02, the 10:02
						// header writes the 10:01 block over a 60000 ms period. When the second
						// header arrives both dates are the first header, so the first block gets
						// a period of 0.
						if(premier != true){
							try {
								dateEnr = sdf1.parse(tmp);
							} catch (ParseException e) {
								e.printStackTrace();
							}
							Calendar calPrec = Calendar.getInstance();
							Calendar calDeb = Calendar.getInstance();
							calPrec.setTime(dateEnrPrecedent);
							calDeb.setTime(dateEnrDeb);
						    long t1 = calPrec.getTimeInMillis() ;
						    long t2 = calDeb.getTimeInMillis() ;
						    deltaInMillis = t2  - t1;
							String valuesEnrPrecedent = fermeturePrecedent();
							writer.write(valuesEnrPrecedent);
							System.out.println("apres writer Lectout");
								lst.clear();
								// Shift the window: the block just written becomes the reference
								// and the header just read becomes the current block start.
								dateEnrPrecedent = dateEnrDeb;
								dateEnrDeb = dateEnr;
								System.out.println("lst clear");
						}
						else {
							try {
								dateEnrPrecedent = sdf1.parse(tmp);
								dateEnrDeb = sdf1.parse(tmp);
								dateEnr = sdf1.parse(tmp);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

				} else {
					// Only counter rows are kept: lines with ">", lines starting with -- or
					// INTERVALLE, and lines under 5 characters are skipped.
					if ((line.indexOf(">") < 0)
							&& (!line.startsWith("--"))
							&& (!line.startsWith("INTERVALLE"))
							&& (line.length() >=5)
						) {
							if (premier == true){
								// Whitespace fields: 0 is the service name, 4 the instance number,
								// 6 the cumulative request count. A kept line with fewer than
								// seven fields throws ArrayIndexOutOfBoundsException, which the
								// IOException handler does not catch.
								String hmKey = new StringBuffer(line.split("\\s+")[0]).append("_").append(line.split("\\s+")[4]).toString();
								if(hmCompteurs.containsKey(hmKey)) {
									Compteur compt = hmCompteurs.get(hmKey);
									// In the first block the current and previous values are set
									// equal, so the first period's difference is 0.
									compt.cumulRequest= Long.parseLong(line.split("\\s+")[6]);
									compt.cumulRequestOld = compt.cumulRequest;
									hmCompteurs.put(hmKey, compt);
									lst.add(hmKey);
								}
								else {
									Compteur compt = new Compteur(line.split("\\s+")[0]
											, Integer.parseInt(line.split("\\s+")[4])
											, Long.parseLong(line.split("\\s+")[6])
											, Long.parseLong(line.split("\\s+")[6])
											, 0, 0, 0);
									hmCompteurs.put(hmKey, compt);
									lst.add(hmKey);
								}
							}
							else {
								String hmKey = new StringBuffer(line.split("\\s+")[0]).append("_").append(line.split("\\s+")[4]).toString();
								Compteur compt = hmCompteurs.get(hmKey);
								// a service first seen after the first block starts with a baseline of 0
								if (null == compt)
									compt = new Compteur(line.split("\\s+")[0], Integer.parseInt(line.split("\\s+")[4]), 0, 0, 0, 0, 0);
								// Only the current value changes; cumulRequestOld still holds the
								// previous block's value for fermeturePrecedent.
								compt.cumulRequest= Long.parseLong(line.split("\\s+")[6]);
								hmCompteurs.put(hmKey, compt);
								// A key repeated within one block is added to lst twice, and its
								// last value wins.
								lst.add(hmKey);
							}
					}
				}
			// progress report roughly every 5% of the lines
			if ((numEnr % Math.max(1, counter / 20)) == 0) {
				// With fewer than 20 lines, Math.max makes the step 1, so every line reports;
				// elapsed time is split into whole seconds and remaining milliseconds.
				long curTime = Calendar.getInstance().getTimeInMillis();
				long duree = (curTime - startTime);
				long dureeSec = duree/1000;
				String msg = "Traites : " + numEnr + " / " + counter +" en "+ dureeSec +" s et "+(duree-(dureeSec*1000))+"ms";
				MyLogPsvcChooser.jtaContent = MyLogPsvcChooser.jtaContent + "\n"
				+ msg;
				// Scrolls the chooser's text area to the bottom so the latest message is visible.
				chooser.getJspJtextArea().getVerticalScrollBar().setValue(chooser.getJspJtextArea().getVerticalScrollBar().getMaximum());
			}
			}
			// the block after the last header is closed too
			if (nbrEnr > 0) {
				// With a single header both dates are equal, so the lone block is written with
				// rate 0.
				deltaInMillis = dateEnrDeb.getTime() - dateEnrPrecedent.getTime();
				writer.write(fermeturePrecedent());
			}
			// Closing the writer finishes the gzip stream, which must happen before
			// initialiserReaderCsv re-reads the same file.
			writer.close();
			buff.close();
			initialiserReaderCsv();
			// Target folder is csv/tuxedo under the folder mostYoungRepTir returns for the
			// workspace system property plus the project name; mkdir creates only that last
			// directory.
			String rep = MostYoungFolder.mostYoungRepTir(System.getProperty("workspace")+File.separator +currentProject);
			this.tuxedo = rep + File.separator + "csv" +File.separator + "tuxedo";

			File dir = new File(tuxedo);
			if (!dir.exists()) {
					dir.mkdir();
			}

			writerServicesPeriode = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new StringBuffer(tuxedo).append(File.separator).append(fileInOnly).append("_ServicesPeriode_").append(dateFic).append(".csv").toString())));
			writerRateServices = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new StringBuffer(tuxedo).append(File.separator).append(fileInOnly).append("_RateServices_").append(dateFic).append(".csv").toString())));
			writerServicesPeriode.write("date_time;service;Services Periodes\n");
			writerRateServices.write("date_time;service;taux Services/s \n");
			String lineCsv = "";
		    // Skips the ### header written by ouvertureFlux.
		    buffCsv.readLine();
			// Each row date;service;count;rate is split: columns 0, 1, 2 go to ServicesPeriode and
			// 0, 1, 3 to RateServices.
			while ((lineCsv = buffCsv.readLine()) != null) {
				String partLine = "";
				String[] cols = lineCsv.split(";");
				 partLine = new StringBuffer(cols[0]).append(";").append(cols[1]).append(";").toString();
				 String lineVolCsv = new StringBuffer(partLine).append(cols[2]).append("\n").toString();
				 String lineFluxCsv = new StringBuffer(partLine).append(cols[3]).append("\n").toString();
				 writerServicesPeriode.write(lineVolCsv);
				 writerRateServices.write(lineFluxCsv);
			}

			writerServicesPeriode.close();
			writerRateServices.close();
			buffCsv.close();

			long endTime = Calendar.getInstance().getTimeInMillis();
			long duree = (endTime - startTime);
			long dureeSec = duree/1000;
			String msg = "Traites : " + numEnr + " / " + counter +" en "+ dureeSec +" s et "+(duree-(dureeSec*1000))+"ms"
					+ "\n Le fichier resultat est  : " + this.fileOut
					+"\n\n\n";
			MyLogPsvcChooser.jtaContent = MyLogPsvcChooser.jtaContent + "\n"
					+ msg;
			chooser.getJspJtextArea().getVerticalScrollBar().setValue(chooser.getJspJtextArea().getVerticalScrollBar().getMaximum());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the output lines for the block starting at dateEnrDeb by summing the instance
	 * counters of each service name into a CompteurGlobal, then resets each counter so the next
	 * block compares against this one. Example: instances A_1 and A_2 now at 150 and 250, before
	 * at 100 and 200, over 60000 ms give A;100;1.6666666.
	 */
	private String fermeturePrecedent() {
		HashMap<String, CompteurGlobal> hmGlob = new HashMap<String, CompteurGlobal>();

		Iterator<Map.Entry<String, Compteur>> iter = hmCompteurs.entrySet().iterator();
		CompteurGlobal cG = null;
		StringBuffer content = new StringBuffer();
		long duree = 0;
		String heure = sdfout.format(dateEnrDeb);
		while (iter.hasNext()) {
			Map.Entry<String, Compteur> entry = iter.next();
			Compteur compt = entry.getValue();
			String servName = compt.srv;
			String key = entry.getKey();
			cG = null;
			if (hmGlob.containsKey(servName)) {
				// A counter updated in this block moves its value into cumulRequestOld as the next
				// baseline, and cumulRequest is zeroed.
				if (lst.contains(key)) {
					cG = hmGlob.get(servName);
					cG.cumulRequest = cG.cumulRequest + compt.cumulRequest;
					cG.cumulRequestOld = cG.cumulRequestOld + compt.cumulRequestOld;
					compt.cumulRequestOld = compt.cumulRequest;
					compt.cumulRequest = 0;
				} else {
					cG = hmGlob.get(servName);
					cG.cumulRequest = cG.cumulRequest + compt.cumulRequest;
					compt.cumulRequest = 0;
					compt.cumulRequestOld = 0;
				}
				hmGlob.put(servName, cG);
			} else {
				cG = new CompteurGlobal(servName, 0, 0, 0, 0, 0);
				if (lst.contains(key)) {
					cG.cumulRequest = compt.cumulRequest;
					cG.cumulRequestOld = compt.cumulRequestOld;
					compt.cumulRequestOld = compt.cumulRequest;
					compt.cumulRequest = 0;
				} else {
					cG.cumulRequest = compt.cumulRequest;
					compt.cumulRequestOld = 0;
					compt.cumulRequest = 0;
				}
				hmGlob.put(servName, cG);
			}
			// Re-putting under the same key replaces the value without a structural change, so the
			// entry iteration continues.
			hmCompteurs.put(new StringBuffer(compt.srv).append("_").append(compt.numCompt).toString(), compt);
		}

		iter = null;
		Iterator<Map.Entry<String, CompteurGlobal>> iter2 = hmGlob.entrySet().iterator();
		content = new StringBuffer();
		float flux = 0;
		long delta = 0;
		while (iter2.hasNext()) {
			Map.Entry<String, CompteurGlobal> entry = iter2.next();
			CompteurGlobal cGG = entry.getValue();
			flux = 0;
			delta = (cGG.cumulRequest - cGG.cumulRequestOld) ;
			// A period of 0 would divide by zero, so the rate stays 0.
			if (deltaInMillis != 0) flux = (float)((cGG.cumulRequest - cGG.cumulRequestOld)* 1000) / deltaInMillis;
			 content.append(heure)
				.append(";")
				.append(cGG.srv)
				.append(";")
				.append(Long.toString(delta))
				.append(";")
				.append(Float.toString(flux))
				.append("\n")
				;
		}

		hmGlob.clear();
		iter2 = null;

		hmGlob = null;

		return content.toString();
	}

	/**
	 * State of one service instance: srv and numCompt form its key, cumulRequest is the value read
	 * in the current block (0 after a reset) and cumulRequestOld the value from the previous
	 * block.
	 */
	class Compteur {
	    public Compteur() {
	        this("srv", -1, 0, 0, 0, 0, 0);
	    }
	    public Compteur(String srv, int numCompt, long cumulRequest, long cumulRequestOld, long deltaT, long deltaRequest, float flux ) {
	    	this.srv = srv;
	    	this.numCompt = numCompt;
	    	this.cumulRequest = cumulRequest;
	    	this.deltaRequest = deltaRequest;
	    	this.flux = flux;
	    	this.deltaT = deltaT;
	    	this.cumulRequestOld = cumulRequestOld;
	    }
	    	public String  srv = "";
	    	public int numCompt =-1;
	    	public long cumulRequestOld = 0;
	    	public long cumulRequest = 0;
	    	public long deltaRequest = 0;
	    	public float flux = 0;
	    	public long deltaT = 0;
	    }
	/**
	 * Per-service sum of the instance counters for one block, built fresh in each
	 * fermeturePrecedent call.
	 */
	class CompteurGlobal {
	    public CompteurGlobal() {
	        this("srv", 0,0, 0, 0, 0);
	    }
	    public CompteurGlobal(String srv, long cumulRequest, long cumulRequestOld, long deltaT, long deltaRequest, float flux ) {
	    	this.srv = srv;
	    	this.cumulRequest = cumulRequest;
	    	this.deltaRequest = deltaRequest;
	    	this.flux = flux;
	    	this.deltaT = deltaT;
	    	this.cumulRequestOld = cumulRequestOld;
	    }
	    	public String  srv = "";
	    	public long cumulRequestOld = 0;
	    	public long cumulRequest = 0;
	    	public long deltaRequest = 0;
	    	public float flux = 0;
	    	public long deltaT = 0;
	    }

	/**
	 * Opens the input three times: once to detect the line end, once to count lines and estimate
	 * sizeFile, and once more at the start for traiterFlux. It then opens the gzip output with its
	 * header. The two branches differ only in gzip decoding and the header's second column name,
	 * and errors are only printed.
	 */
	public void ouvertureFlux() {
		String line ="";
		if (fileIn.endsWith(".gz")){

			  try {
					buff = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileIn))));
					determinerLineEnd(buff);
					int lineEndLength = curentLineEnd.length;
					buff.close();
					initialiserReader();
					long len = 0;
					while (null != (line = buff.readLine())) {
						if (line.length()>2){}
						// The size counts characters plus the line-end length: three 10-character
						// lines with DOS endings give 36.
						len = len + line.length() + lineEndLength;
						counter++;
					}
					buff.close();
					sizeFile = len;
					initialiserReader();
					writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(fileOut))));
					writer.write("###date_time;Service;ReqsPeriodes;taux req/s periode\n");
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}
		else {
			line ="";
			try {
					buff = new BufferedReader(new InputStreamReader(new FileInputStream(fileIn)));
					determinerLineEnd(buff);
					int lineEndLength = curentLineEnd.length;
					buff.close();
					initialiserReader();
					long len = 0;
					while (null != (line = buff.readLine())) {
						if (line.length()>2){
							if(counter==0){
							}
						}
						len = len + line.length() + lineEndLength;
						counter++;
					}
					buff.close();
					sizeFile = len;
					initialiserReader();
					writer = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(fileOut))));
					writer.write("###date_time;serveur;ReqsPeriodes;taux req/s periode\n");
			}catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	/**
	 * Reads characters until the first CR, LF or end of file: CR alone means Mac, LF means Unix,
	 * CR followed by LF means DOS. The reader is consumed, which is why the caller closes and
	 * reopens it.
	 */
	private void determinerLineEnd(BufferedReader buff2) {
		int pos = 0;
		byte data = 0;
		try {
			int lu;
			while(((lu = buff2.read()) != -1) && ((data = (byte)lu) != 0x0a) && (data != 0x0d)){
			}

			if (data == 0x0d) curentLineEnd = macLineEnd;
			if (data == 0x0a) curentLineEnd = unixLineEnd;
			// The character after the first line end tells CR alone from CR LF.
			data = (byte)buff2.read();
			if (data == 0x0a && curentLineEnd == macLineEnd) curentLineEnd = dosLineEnd;
			// no line end before the end of the file: unix by default
			if (curentLineEnd == null) curentLineEnd = unixLineEnd;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Chooses GZIP decoding from the .gz suffix of the input name and replaces buff with a reader
	 * at the start of the file.
	 */
	private void initialiserReader() throws FileNotFoundException,
			IOException {
		File fichs = new File(fileIn);
		if (fichs.getName().endsWith(".gz")) {
					buff = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fichs.getAbsolutePath()))));
		}
		else{
			buff = new BufferedReader(new InputStreamReader(new FileInputStream(fichs.getAbsolutePath())));
		}
	}

	/**
	 * fileOut always ends in .out.gz, so this always reads through GZIP.
	 */
	private void initialiserReaderCsv() throws FileNotFoundException,
			IOException {
		File fichs = new File(fileOut);
		if (fichs.getName().endsWith(".gz")) {
					buffCsv = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fichs.getAbsolutePath()))));
		}
		else{
			buffCsv = new BufferedReader(new InputStreamReader(new FileInputStream(fichs.getAbsolutePath())));
		}
	}
}
