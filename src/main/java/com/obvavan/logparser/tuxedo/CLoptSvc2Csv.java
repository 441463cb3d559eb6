/*
 * Turns one CLopt service log file, picked by thread index from MyLogCloptSvcChooser's shared
 * arrays, into three semicolon-separated CSV files that give the average, maximum and rate for
 * each service in each second. The constructor does all the work. It counts the lines, then reads
 * the file a second time and groups durations into a per-thread map keyed by service name and
 * second. It then closes every bucket and writes the buckets in time order. Progress is appended
 * to the chooser's shared text about twenty times per file, and clearing this thread's alive flag
 * at the end lets the chooser's monitor loop stop.
 */
package com.obvavan.logparser.tuxedo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.swing.JTextArea;

/**
 * 
 * @ClassName: CLoptSvc2Csv
 * @Description: Class converting a Tuxedo CLopt service log file to csv files (average, max, rate)
 * 
 */
public class CLoptSvc2Csv {

	/** numThread. */
	private int numThread = -1;

	/** myLogCloptSvcChooser. */
	private MyLogCloptSvcChooser myLogCloptSvcChooser = null;

    /** fileIn. */
    File fileIn = null;

    /** strFileIn. */
    String strFileIn = "";

    /** lineRead. */
    String lineRead = "";

    /** raf. */
    RandomAccessFile raf = null;

    /** writer. */
    BufferedWriter writerAvg = null;
    BufferedWriter writerMax = null;
    BufferedWriter writerRate = null;

	/** nblignes. */
	private int nbLines = 0;

	/** buff. */
	BufferedReader buff;

	/** fileOnly. */
	String fileOnly = "";

	/** sdfout. */
	SimpleDateFormat sdfout = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

	
	public CLoptSvc2Csv(int numThreadIn,
			MyLogCloptSvcChooser myLogCloptSvcChooserIn) {
		super();

		numThread = numThreadIn;
		myLogCloptSvcChooser = myLogCloptSvcChooserIn;

		// Each index gets its own fresh map before processing, so parallel threads never write
		// into the same map.
		MyLogCloptSvcChooser.tabHmEnr[numThread] = new HashMap<DateService, CumulClopEnreg>();

		// The chooser must fill tabSelectedFile before starting this thread, because the index is
		// the only link to its input.
		fileIn = MyLogCloptSvcChooser.tabSelectedFile[numThread];
		fileOnly = fileIn.getName();

		// The file name without its ".gz", so "clopt.log.gz" gives "clopt.log", the prefix of the
		// three csv names; files of one run that differ only after a dot keep their own names.
		if (fileOnly.endsWith(".gz")) {
			int index = fileOnly.lastIndexOf(".");
			fileOnly = fileOnly.substring(0, index);
		}

		// on traite !!
		traiter();

		// Set after traiter returns, and traiter catches its IOExceptions, so a file that fails to
		// open still reports itself finished to the chooser's monitor loop.
		myLogCloptSvcChooserIn.tabBoolAlive[numThread] = false;
	

		// This only sets the interrupt flag of the thread running this constructor, which is the
		// worker whose run method created this object.
		Thread.currentThread().interrupt();
		}

	/**
	 * 
	 * compterLignes
	 */
	private void compterLignes() {

		int i = 0;
		try {
			// Reads to the end only to count lines, which leaves the reader exhausted; the caller
			// must reopen the file before parsing.
			while( buff.readLine() != null) {
				i++;
			}
		
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		// nbLines is used only to size the progress steps and to print the "x / total" progress
		// text.
		nbLines = i;
	}



    /**
	 * 
	 * initialiserReaderWriter.
	 * 
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
    private void initialiserReaderWriter() throws FileNotFoundException, IOException {

        // A BufferedReader cannot rewind, so each branch counts lines with one stream, closes it
        // and opens a second one that traiter then reads record by record.
        if (fileIn.getName().endsWith(".gz")) {
            buff = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileIn.getAbsolutePath()))));
            compterLignes();
            buff.close();
            buff = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(fileIn.getAbsolutePath()))));
        } else {
            buff = new BufferedReader(new InputStreamReader(new FileInputStream(fileIn.getAbsolutePath())));
            compterLignes();
            
            buff.close();
    		buff = new BufferedReader(new InputStreamReader(new FileInputStream(fileIn.getAbsolutePath())));
            
            
        }


		// All three names share the run timestamp strDate, so the CSV files from every thread of
		// one approval carry the same suffix.
		String aplusrtfileNameAvg = MyLogCloptSvcChooser.tuxedo + File.separator + fileOnly + "_Avg_" + MyLogCloptSvcChooser.strDate + ".csv";
		String aplusrtfileNameMax = MyLogCloptSvcChooser.tuxedo + File.separator + fileOnly + "_Max_" + MyLogCloptSvcChooser.strDate + ".csv";
		String aplusrtfileNameRate = MyLogCloptSvcChooser.tuxedo + File.separator + fileOnly + "_Rate_" + MyLogCloptSvcChooser.strDate + ".csv";

		writerAvg = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(aplusrtfileNameAvg)));
		// Each output starts with a header row in the same "date_time;serviceName;value" layout
		// that creationCsvFile writes.
		writerAvg.write("date_time;serviceName;Average Duration(ms)\n");

		writerMax = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(aplusrtfileNameMax)));
		writerMax.write("date_time;serviceName;Max Duration(ms)\n");

		
		writerRate = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(aplusrtfileNameRate)));
		writerRate.write("date_time;serviceName;Rate (req/s)\n");

	}
	
	private void traiter() {

		try {
			initialiserReaderWriter();

	        String hashKey = "";
	        String[] tokenArr = new String[6]; 
	        
	        long time =-1;
	        
	        long duration = 0;
                        
			int cpt = 0;

			// Reports progress about twenty times per file; for example, 1000 lines gives a step
			// of 50. With fewer than 20 lines, nbLines / 20 would be 0 and cpt % 0 would throw, so
			// the minimum step is 1.
			int loop = Math.max(1, nbLines / 20);

			while ((lineRead = buff.readLine()) != null) {
				cpt++;

				// toutes les loop lignes, on repeint le jtextarea
				if (cpt % loop == 0) {
					Thread.yield();

					// jtaContent is the static text shared by all workers and the monitor thread;
					// each worker rebuilds it with its own progress line appended.
					MyLogCloptSvcChooser.jtaContent = new StringBuffer(
					myLogCloptSvcChooser.jtaContent)
					.append("\n Thread number :")
					.append(this.numThread)
					.append(" ,lines treaded : ").append(cpt)
					.append(" / ").append(nbLines).toString();

					this.myLogCloptSvcChooser.getJta().setText(
					myLogCloptSvcChooser.jtaContent);
					this.myLogCloptSvcChooser.getJspJtextArea().getVerticalScrollBar()
					.setValue(
					this.myLogCloptSvcChooser.getJspJtextArea().getVerticalScrollBar()
					.getMaximum());
				}


                // Only lines starting with "@" are records; every other line is just counted.
                if (lineRead.startsWith("@")) {
					tokenArr = lineRead.split("[\\s]+");
					// a record without six fields, or whose fields 2, 3 and 5 are not numbers, is skipped
					if (tokenArr.length < 6 || !(tokenArr[2] + tokenArr[3] + tokenArr[5]).matches("\\d+")) {
						continue;
					}

						// Field 2 is a time in whole seconds; creationCsvFile multiplies it by
						// 1000 to turn it into a date.
						time = Long.parseLong(tokenArr[2]);
						
						// For example, field 3 = 120 and field 5 = 135 with a multiplier of 10
						// give (135 - 120) * 10 = 150 ms.
						duration = (Long.parseLong(tokenArr[5]) - Long.parseLong(tokenArr[3])) * myLogCloptSvcChooser.multiplicateur;

						// The service name is field 0 without its leading "@". Because the key
						// combines that name with the second, each service gets one bucket per
						// second.
						DateService dateReq = new DateService(tokenArr[0].substring(1), time);
						
						// si l'enregistrement n'existe pas, on le cree
						if (!MyLogCloptSvcChooser.tabHmEnr[numThread].containsKey(dateReq)) {
							CumulClopEnreg cumulMemoEnr = new CumulClopEnreg("enr");
							MyLogCloptSvcChooser.tabHmEnr[numThread].put(dateReq, cumulMemoEnr);
						}

						// dans tous les cas on ajoute la duree a l'enr correspondant
						MyLogCloptSvcChooser.tabHmEnr[numThread].get(dateReq).addNewEnr(duration);


				}
			}
			buff.close();

			for (Iterator<DateService> iterator = MyLogCloptSvcChooser.tabHmEnr[numThread].keySet().iterator(); iterator
					.hasNext();) {
				DateService millisTime = iterator.next();
				CumulClopEnreg aplusEnr = MyLogCloptSvcChooser.tabHmEnr[numThread].get(millisTime);
				// Every bucket is closed once, after all lines are read and before creationCsvFile
				// reads its average, max and rate.
				aplusEnr.closeEnr();
				MyLogCloptSvcChooser.tabHmEnr[numThread].put(millisTime, aplusEnr);
			}

			creationCsvFile();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	private void creationCsvFile() {
		StringBuffer date = new StringBuffer();
		StringBuffer avgsb = new StringBuffer();
		StringBuffer maxsb = new StringBuffer();
		StringBuffer ratesb = new StringBuffer();

		Calendar cal = Calendar.getInstance();

		// The TreeMap copy orders rows by DateService.compareTo, which puts earlier seconds first.
		TreeMap<DateService, CumulClopEnreg> treeMapEnr = new TreeMap<DateService, CumulClopEnreg>(MyLogCloptSvcChooser.tabHmEnr[numThread]);

		for (Iterator<Map.Entry<DateService, CumulClopEnreg>> it = treeMapEnr.entrySet().iterator(); it.hasNext();) {
			Map.Entry<DateService, CumulClopEnreg> entry = it.next();
			
			// Seconds become epoch milliseconds here, and sdfout prints them in the default time
			// zone as yyyy/MM/dd HH:mm:ss.
			cal.setTimeInMillis(entry.getKey().getTimeInSeconds() * 1000);
            date = new StringBuffer(sdfout.format(cal.getTime()));


            // Each bucket produces one row in each of the three files, with the same date and
            // service columns.
            avgsb = new StringBuffer(date).append(";").append(entry.getKey().getNameService()).append(";").append(entry.getValue().getAverage()).append("\n");
            maxsb = new StringBuffer(date).append(";").append(entry.getKey().getNameService()).append(";").append(entry.getValue().getMax()).append("\n");
            ratesb = new StringBuffer(date).append(";").append(entry.getKey().getNameService()).append(";").append(entry.getValue().getRate()).append("\n");

			try {
                writerAvg.write(avgsb.toString());
                writerMax.write(maxsb.toString());
                writerRate.write(ratesb.toString());

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		try {
            // Closing flushes the buffered rows; until this point the writers may hold part of the
            // output in memory.
            writerAvg.close();
            writerMax.close();
            writerRate.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
