/*
 * Runs one SQL request again and again against the database registered under the request's id,
 * appending timestamped rows either to a CSV file or to a gzip-compressed log. The constructor
 * picks the format from the result file name, builds the output path under the project's most
 * recent run folder, writes a header line and starts its own thread. run then loops while
 * onContinue is true: it queries, prefixes every row with the time, writes, and sleeps freq
 * milliseconds. Once the loop ends it closes the connection and the stream. Another thread stops
 * it by setting the volatile onContinue to false, which takes effect after the current pass.
 */
package com.obvavan.jdbcConnect;

import com.obvavan.utils.MostYoungFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.zip.GZIPOutputStream;

public class ThreadedRequest implements Runnable {

	public StructRequest strctReq = null;
	public long freq = 0; // En millisecondes.
	public AdresseBase aDB = null;
	public Thread myThread = null;
	public volatile boolean onContinue = true;
	public GZIPOutputStream result = null;
	public FileOutputStream resultCsv = null;
	SimpleDateFormat sdfCsv = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	Requete req = null;
	
	/**
	 * <p>
	 * Definis le temps, l'identifiant de base, la ligne sql a executer, le chemin
	 * du fichier de sortie du resultat.
	 * <p>
	 * @param p_strctReq
	 */
	public ThreadedRequest(StructRequest p_strctReq) {
		strctReq = p_strctReq;
		aDB = Main.hmAdresseDB.get(strctReq.idReq);
		// The interval is given in seconds and converted to milliseconds, e.g. "30" becomes 30000;
		// a non-numeric value throws NumberFormatException.
		freq = Long.parseLong(strctReq.freq) * 1000;
		String startProjectDir = MostYoungFolder.mostYoungRepTir(Main.workspace+File.separator+Main.projet);
		String unitaryResult = strctReq.fileResult;
		String extension = "";
		// The suffix test ignores case, so "stats.CSV" also goes to the CSV branch.
		if(unitaryResult.toLowerCase().endsWith(".csv")) {
			// CSV files of one launch share a folder named JDBCConnect followed by
			// Main.dateLaunch; mkdir creates only that last level.
			String pathFileCsv = startProjectDir+File.separator+"csv"+File.separator+"JDBCConnect"+Main.dateLaunch;
			File fFilesCsvExist = new File(pathFileCsv);
			if (!fFilesCsvExist.exists())
				fFilesCsvExist.mkdir();
			pathFileCsv += File.separator+unitaryResult;
			try {
				req = new Requete(strctReq, aDB);
				resultCsv = new FileOutputStream(new File(pathFileCsv));
				System.out.println("Traitement par CSV ThreadedRequest Constructeur :req ="+req.req1);
				String sTitre = req.returnTitreRequete();
				// The header puts "Time" before the request's column titles, matching the
				// timestamp that run prefixes to every row.
				String firstLine = "Time"+Main.fsOut+sTitre+"\n";
				resultCsv.write(firstLine.getBytes());
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// The name is split at its first dot so the launch date goes before the extension:
			// "load.log" becomes logs/load<dateLaunch>.log.gz. A name with no dot, or one starting
			// with a dot, is kept whole with an empty extension.
			if (unitaryResult.indexOf(".") > 0) {
				unitaryResult = unitaryResult.substring(0, unitaryResult
						.indexOf("."));
				extension = strctReq.fileResult.substring(strctReq.fileResult
						.indexOf("."));
			}
			String resultPath = startProjectDir + File.separator + "logs"
					+ File.separator + unitaryResult + Main.dateLaunch + extension
					+ ".gz";
			try {
				req = new Requete(strctReq, aDB);
				result = new GZIPOutputStream(new FileOutputStream(new File(resultPath)));
				System.out.println("Traitement par Gzip ThreadedRequest Constructeur :req ="+req.req1);
				String sTitre = req.returnTitreRequete();
				String firstLine = "Time"+Main.fsOut+sTitre+"\n";
				result.write(firstLine.getBytes());
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Without its request or its result file there is nothing to sample: the connection is
		// released and no thread starts, myThread staying null.
		if (req == null || (resultCsv == null && result == null)) {
			try {
				if (req != null)
					req.con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return;
		}
		myThread = new Thread(this);
		myThread.start();
	}

	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// The same suffix test as in the constructor selects the stream that was actually opened.
		if(strctReq.fileResult.toLowerCase().endsWith(".csv")){
		System.out.println("Starting thread Csv Result file : "+strctReq.idReq+"/"+strctReq.fileSql);
		while (onContinue) {
			// One timestamp is taken per pass and shared by all rows of that pass.
			String currentTime = sdfCsv.format(Calendar.getInstance().getTime());
			ArrayList<String> al = null;
			try {
				// After an SQLException al stays null, so nothing is written for that pass but the
				// sleep still happens.
				al = req.traiterRequete();
			} catch (SQLException e) {
				e.printStackTrace();
			} 
			StringBuffer sb = new StringBuffer();
			int nbL = al == null ? 0 : al.size();
			for (int i = 0; i < nbL; i++) {
				sb.append(currentTime).append(Main.fsOut).append(al.get(i)).append("\n");
			}
			try {
				resultCsv.write(sb.toString().getBytes());
				// Sleeping comes after the write, so the first sample is taken as soon as the
				// thread starts; an interruption only cuts that sleep short.
				Thread.sleep(freq);
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The connection and file are closed only after the loop has ended.
		try {
			req.con.close();
			resultCsv.close();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		myThread.interrupt();

		} else {
			System.out.println("Starting thread log .gz Result file : "+strctReq.idReq+"/"+strctReq.fileSql);
			while (onContinue) {
				String currentTime = sdfCsv.format(Calendar.getInstance().getTime());
				ArrayList<String> al = null;
				try {
					al = req.traiterRequete();
				} catch (SQLException e) {
					e.printStackTrace();
				} 
				StringBuffer sb = new StringBuffer();
				int nbL = al == null ? 0 : al.size();
				for (int i = 0; i < nbL; i++) {
					sb.append(currentTime).append(Main.fsOut).append(al.get(i)).append("\n");
				}
				try {
					result.write(sb.toString().getBytes());
					Thread.sleep(freq);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				req.con.close();
				result.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			myThread.interrupt();
		}
	}

}
