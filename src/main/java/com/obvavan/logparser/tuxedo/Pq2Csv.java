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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Parses a queue-statistics log into one gzip CSV next to the input, then splits that CSV into
 * three per-metric CSV files. All the work runs from the constructor.
 */
public class Pq2Csv {
	

	// les line ending possibles
	byte[] unixLineEnd = {'\n'};
	byte[] dosLineEnd ={'\r','\n'};
	byte[] macLineEnd ={'\r'};
	byte[] curentLineEnd = null; 
	
	BufferedReader buff ;
	BufferedReader buffCsv;

	private String fileIn = null;
	private String fileOut = null;
	
	/**
	 * Static, so it is shared by every instance and holds the size counted by the last
	 * ouvertureFlux run.
	 */
	public static long sizeFile= 0;
	/** le writer pour ecrire la ligne de ma sort */
	BufferedWriter writer = null;
	OutputStreamWriter osw;
	
	BufferedWriter writerNbServ = null;
	BufferedWriter writerWpp = null;
	BufferedWriter writerReq = null;
	
	SimpleDateFormat sdf0 = new SimpleDateFormat("yyyyMMdd_HHmmss");
	String dateFic = "";
	
	SimpleDateFormat sdf1 = null;
	SimpleDateFormat sdfout = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	Calendar cal = null;
	//nombre de lignes du fichier d'entree
	int counter = 0;
	//formatageDesLogs
	String dateFormatIn = "yy/MM/dd HH:mm:ss";
	public String regexpDebEnr = "\\d{2}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}";
	Pattern patDeb = null;
	Matcher match = null;
 
	HashMap<String, Compteur2> hmCompteurs = new HashMap<String, Compteur2>(); 
	
	// les 3 dates que je mets a jours en permanence
	Date dateEnr= null; 
	Date dateEnrPrecedent=null;
	Date dateEnrDeb = null;
	long deltaInMillis = 0;
	
	String fileInOnly = "";
	
	/**
	 * Both passes over the input and both output stages run here. A returned instance has already
	 * written every file.
	 */
	public Pq2Csv(MyLogPqChooser chooser,String currentName) {
		this.chooser = chooser;
		this.currentProject = currentName;
		dateFic = sdf0.format(Calendar.getInstance().getTime());
		//recuperer le dateformat
		dateFormatIn = this.chooser.getCurrentRegexpDateTimeName();
		this.regexpDebEnr = this.chooser.getCurrentRegexpDateTime();
		    sdf1 = new SimpleDateFormat(dateFormatIn);
		
		
		String fIn = MyLogPqChooser.selectedFile;
		System.out.println("Fichier  a traiter = " + fIn);
		
		// The intermediate output is always gzip, even for plain input, and initialiserReaderCsv
		// relies on the ".gz" name to read it back.
		String fOut = fIn + ".out.gz";
		
		//compiler l'expression reguliere
		patDeb = Pattern.compile(regexpDebEnr);
		
		//initialiser les fichiers
		this.fileIn = fIn;
		this.fileOut = fOut;
		
		//nom fichier seul sans extension
		this.fileInOnly =new File(MyLogPqChooser.selectedFile).getName();
		// The name is cut at the first dot, so "pq.log.gz" gives "pq".
		if(this.fileInOnly.contains(".")){
			int poz = this.fileInOnly.indexOf(".");
			this.fileInOnly = this.fileInOnly.substring(0, poz);
		}
		System.out.println( "dateFormarIn =" + dateFormatIn );
		cal = Calendar.getInstance();
		// calcule et actions necessaire a savoir avant traitement
		this.ouvertureFlux();
		// ouvertureFlux must run first: it sets counter, which the progress step uses, and it
		// opens buff and writer.
		this.traiterFlux();
		
	}
	private void traiterFlux(){
		long start = Calendar.getInstance().getTimeInMillis();
		String ligne = "";
		String ligneAdjuMinus1 = "";
		String ligneAdjuMoins2 = "";
		String empty = "";
		
		long nbLignesLues = 0;
		long nbEnreg = 0;
		String[] items5 = new String[5];
		String[] items4 = new String[4];
		
		// On attend le debut d'un nouvel enregistrement
		String srvQueues="";
		
		int itemNb = 0;
		int iteration = 0;
		boolean premiereFois = true;
		try {
			
			 // ligne a tratiter
			while( null !=(ligne = buff.readLine()) ){
				itemNb++;
				// la ligne contient la date du nouvellement enregistrement
				match = patDeb.matcher(ligne);
				// A line where the date pattern appears anywhere starts a new record. Any other
				// line is a data line of the current record.
				if (match.find()){
					//enregistrement en cours |  nouveau  + concessif
					iteration ++;
					if(iteration >1){premiereFois=false;}
					String dereg = match.group();
					if (premiereFois != true){
						try{
							// On a ParseException dateEnr keeps its previous value and the record
							// is still written.
							dateEnr = this.sdf1.parse(dereg);
						}catch(ParseException ex){
							ex.printStackTrace();
						}//cacth
						       Calendar calPrec = Calendar.getInstance();
						       Calendar calCurr = Calendar.getInstance(); 
						       calPrec.setTime( dateEnrPrecedent);
						       
						       calCurr.setTime(dateEnrDeb);
						       
						       deltaInMillis = ( calCurr.getTimeInMillis() - calPrec.getTimeInMillis());
						
						//fermeture de l'enregistrement precedent
						String commit =  fermeturePrecedent();

						writer.write(commit);
						
						//switch des dates
						dateEnrPrecedent = dateEnrDeb;
						dateEnrDeb = dateEnr;
						
						
					}
					else {
						//premier enregistrement
						try{
							// The first record only sets the dates. Nothing is written until the
							// second date line.
							dateEnrPrecedent = this.sdf1.parse(dereg);
							dateEnrDeb = this.sdf1.parse(dereg);
							dateEnr = this.sdf1.parse(dereg);
						}catch(ParseException ex){
							ex.printStackTrace();
						}//cacth
						
					}
				}
				else {
					//ligne simple  de donnees
					//if de recolement de l'overture d'une nouvelle queue avec l'entren demb

					if ( ligne.indexOf(">") >= 0 ){
						//les redemarrages de queues sont ignores
					}
					else if(ligne.startsWith("--") ) {}
					else if(ligne.startsWith("INTERVALLE")) {}
					else if (ligne.length() < 5 ) {}
					else { 

						// A data line needs at least five whitespace-separated fields from its
						// first character. Fields 0 and 1 form the key, e.g. "SRV Q1 3 12 0" gives
						// "SRV_Q1". Fewer fields or a non-numeric count throws a runtime exception
						// that is not caught here.
						srvQueues = new StringBuffer(ligne.split("\\s+")[0]).append("_").append(ligne.split("\\s+")[1]).toString();
						Compteur2 c = new Compteur2();
						c.srvQueue = srvQueues;
						c.nbServeurs = Long.parseLong(ligne.split("\\s+")[2]);
						
						// A third count starting with "-" is stored as 0.
						if (ligne.split("\\s+")[3].startsWith("-"))
							c.worksPonderePeriode = 0;
						else
							c.worksPonderePeriode = Long.parseLong(ligne.split("\\s+")[3]);	
						
						c.reqRestantes = Long.parseLong(ligne.split("\\s+")[4]);
						
						// The map is never cleared. A key keeps its last values until it is seen
						// again, so every key seen so far is written for each later record.
						hmCompteurs.put(srvQueues, c); 
					 
					 
					}
					
				}
				   // Progress is reported about every 5% of the lines counted in ouvertureFlux.
				   // For example, 1000 lines gives a report every 50 lines. Math.max keeps the
				   // divisor at 1 or more when there are fewer than 20 lines.
				   if(  itemNb % Math.max(1, counter / 20) == 0){
					    long end = Calendar.getInstance().getTimeInMillis();
					    long duree = end - start;
					    long sec = duree/1000;
					    String sdeb= "Traites : ";
					    MyLogPqChooser.jtaContent = new StringBuffer(MyLogPqChooser.jtaContent).append("\n")
					    .append(sdeb)
			 		    .append(itemNb)
			 		    .append(" / ")
			 		    .append(counter)
			 		    .append(" en ")
					    .append(sec)
					    .append(" s et ")
					    .append(duree - sec*1000)
					    .append("ms").toString();
					    
					 
					    // Scrolls the text area to its end so the latest progress line is visible.
					    chooser.getJspJtextArea().getVerticalScrollBar().setValue(chooser.getJspJtextArea().getVerticalScrollBar().getMaximum());
				    
				 } // if securisant
			}//while	
			// the record after the last date line is written too
			if (iteration > 0)
				writer.write(fermeturePrecedent());
		// fermeture des resssources utilisees	
			this.writer.close();
			this.buff.close();
			// initialisation des fichiers produit par les fermetures
			this.initialiserReaderCsv();
			// calcul du repertoire csv traitement
			String timeFolder = "";
			String folder = "";
		
			
			timeFolder = MostYoungFolder.mostYoungRepTir(System.getProperty("workspace") + File.separator + currentProject);
			this.tuxedo = timeFolder + File.separator + "csv" + File.separator + "tuxedo";
			File tuxedoLog = new File(this.tuxedo);
			// mkdir creates only the last directory, so the "csv" folder must already exist.
			if( !tuxedoLog.exists())tuxedoLog.mkdir();
			
			writerNbServ = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
							new StringBuffer(this.tuxedo)
							.append(File.separator)
							.append(fileInOnly)
							.append("_NbServ_")
							.append(dateFic)
							.append(".csv").toString())));
			
			writerWpp = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(
					new StringBuffer(this.tuxedo)
					.append(File.separator)
					.append(fileInOnly)
					.append("_Wpp_")
					.append(dateFic)
					.append(".csv").toString())));
			
			
			writerReq = new BufferedWriter(new OutputStreamWriter(new FileOutputStream( 
					new StringBuffer(this.tuxedo)
					.append(File.separator)
					.append(fileInOnly)
					.append("_ReqEnqueued_")
					.append(dateFic)
					.append(".csv").toString())));
			
			
			
			writerNbServ.write("date_time;serveurQueue;nbserveurs\n");
			writerWpp.write("date_time;serveurQueue;worksPonderePeriode\n");
			writerReq.write("date_time;serveurQueue;requetesEnQueues\n");
			
			//ecriture des trois files
			String ligneCsv = "";
			// Skips the header line written by ouvertureFlux.
			buffCsv.readLine();
			while(( ligneCsv = buffCsv.readLine())!= null){
				// Each row ends with ";", and split drops the trailing empty string, so exactly
				// five items remain.
				items5 = ligneCsv.split(";");
				
				String genericHeader =new StringBuffer(items5[0])
				.append(";")
				.append(items5[1])
				.append(";").toString();

				// string buffer nbServers = genericHeader + items[2] + "\n"
				String ligneNbServeur = new StringBuffer(genericHeader).append(items5[2]).append("\n").toString();
				
				// string buffer wpp = genericHeader + items[3] + "\n"
				String lignewpp = new StringBuffer(genericHeader).append(items5[3]).append("\n").toString();
				
				// string buffer req = genericHeader + items[4] + "\n"
				// write string buffer
				String ligneReq = new StringBuffer(genericHeader).append(items5[4]).append("\n").toString();
				
				this.writerNbServ.write(ligneNbServeur);
				this.writerWpp.write(lignewpp);
				this.writerReq.write(ligneReq);
			}
			
			this.writerNbServ.close();
			this.writerWpp.close();
			this.writerReq.close();
			this.buffCsv.close();
			
			
		     long end = Calendar.getInstance().getTimeInMillis();
		     long duree = end - start;
		     long sec = duree/1000;
		     String sdeb= "Traites : ";
		   
		     //écriture statut fin d'itération  
		    String stri4 = new StringBuffer(sdeb).append(itemNb).append(" / ").append(counter)
				.append(" en ").append(sec).append(" s et ").append(duree - sec*1000).append("ms")
				.append("\n Le fichier resultat est  : ").append(fileOut).toString();
		    MyLogPqChooser.jtaContent = new StringBuffer(MyLogPqChooser.jtaContent).append("\n")
		    .append(stri4)
		    .append("\n\n\n").toString();
		    
		    chooser.getJspJtextArea().getVerticalScrollBar().setValue(chooser.getJspJtextArea().getVerticalScrollBar().getMaximum());
			
			
		} catch (IOException ex) {
		
			ex.printStackTrace();
		}
	}//traiterFlux
	
	/** Il s'agit ici de fermer et d'ecrire une ligne par compteur
	 *  avec la date de l'enregistrement, le serveur/queue,
	 *  le nombre de serveurs, les works ponderes et les requetes restantes
	 * @return une concat de toutes les valeurs avec le modele
	 */
	
	private String fermeturePrecedent(){
		
		Iterator<Map.Entry<String, Compteur2>> itCompteurs = hmCompteurs.entrySet().iterator();
		
		StringBuffer sb = new StringBuffer();
		
		String ligne = "";
		long nbRequetesMn = 0;
		String dateFin = "";
		
			
		 // Every row of one record carries the record's start date. HashMap order is unspecified,
		 // so rows within a record have no fixed order.
		 dateFin = this.sdfout.format(dateEnrDeb);
		while(itCompteurs.hasNext()){
			Map.Entry<String, Compteur2> entryCompt = itCompteurs.next();
			Compteur2 cptTmp = entryCompt.getValue();
			float fluxValue = 0;
			
			ligne = new StringBuffer(dateFin).append(";")
					  .append(cptTmp.srvQueue).append(";")
					  .append(cptTmp.nbServeurs).append(";")
					  .append(Long.toString(cptTmp.worksPonderePeriode)).append(";")
					  .append(Long.toString(cptTmp.reqRestantes)).append(";").append("\n").toString();
			sb.append(ligne);
		}// while
		
	
		
		return sb.toString();
		
	}
	
	
	
	/**
	 * The input is opened three times: once to detect the line end, once to count lines and
	 * estimate the size, and once more, left open in buff, for traiterFlux.
	 */
	public void ouvertureFlux(){
		// ouverture du flux
		if (fileIn.endsWith(".gz") == true){
			String line = "";
			try {
				//lecture du GZIP puys recup fin de ligne 
				buff = new BufferedReader(
						new InputStreamReader(
								new GZIPInputStream(
										new FileInputStream(fileIn))));
				this.determinerLineEnd(buff);
				int lineEndLength = this.curentLineEnd.length;
				buff.close();
				
				initialiserReader();
				// chercher le nombre total de lignes	
				long lengthTotal = 0;
				while(null !=(line = buff.readLine())){
					if (line.length() > 2){
					}
					// Estimated size in characters. For example, 3 lines of 10 characters with a
					// one-character line end gives 33.
					lengthTotal = lengthTotal + line.length() + lineEndLength;
					counter++;
				 }//while
				
				buff.close();
				this.sizeFile = lengthTotal;
				initialiserReader();
				//ouvrir le writer de sortie
				
				writer = new BufferedWriter(
						new OutputStreamWriter(new GZIPOutputStream(
								new FileOutputStream(fileOut))));
				
				String header = "date_time;serveurQueue;nbserveurs;worksPonderePeriode;requetesEnQueues\n";
				writer.write(header);
		
			} catch(FileNotFoundException ex){
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}//catch
		}
		else {
		
			//fichier non compresse
			String line = "";
			try {
				buff = new BufferedReader(new InputStreamReader(new FileInputStream(fileIn)));
				this.determinerLineEnd(buff);
				int lineEndLength = this.curentLineEnd.length;
				buff.close();
				
				initialiserReader();
				// chercher le nombre total de lignes	
				long lengthTotal = 0;
				while(null !=(line = buff.readLine())){
					if (line.length() > 2 && counter == 0){
					
					}
					lengthTotal = lengthTotal + line.length() + lineEndLength;
					counter++;
				}//while
				
				buff.close();
				this.sizeFile = lengthTotal;
				initialiserReader();
				//ouvrir le writer de sortie
				
				writer = new BufferedWriter(
						new OutputStreamWriter(new GZIPOutputStream(
								new FileOutputStream(fileOut))));
				
				String header = "date_time;serveurQueue;nbserveurs;worksPonderePeriode;requetesEnQueues\n";
				writer.write(header);
		
			} catch(FileNotFoundException ex){
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}//catch
		}
		
	}//ouverture flux
	
	/** Je determine le line separator des fichiers en faisant une recherche
	 * aux deux premieres apparition de UN  dans le stream
	 * A faire una fois avant de déspiler le buffer
	 * @param reader correspond au reader du source 
	 */
	private void determinerLineEnd(BufferedReader reader){
		// Reads characters up to the first '\r' or '\n'. This consumes the reader, so the caller
		// closes it and opens a new one.
		byte leByte = 0;
		int lu;
		int i =0;
		try {
			while((lu = reader.read()) != -1 && (leByte = (byte)lu)  != '\n' && leByte !='\r' ){
			      // j'itere pour trouver une sequence de line end
			}
			//une lecture supplementaire
			if (leByte == '\r') curentLineEnd = macLineEnd;
			// If the input has no line end, leByte holds the last character read and the default
			// below applies.
			if (leByte == '\n') curentLineEnd = unixLineEnd;
			
			if ((byte)reader.read() == '\n' && curentLineEnd == macLineEnd)curentLineEnd = dosLineEnd;
			
			// pas de fin de ligne trouvee : unix par defaut
			if (curentLineEnd == null) curentLineEnd = unixLineEnd;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}//determinerLineEnd
	
	/**
	 * Replaces buff with a new reader from the start of fileIn. Gzip is chosen by the ".gz" file
	 * name.
	 */
	private void initialiserReader() throws FileNotFoundException,IOException{
		// pour reconstruire le reader
		File inFile = new File(fileIn);
		if (inFile.getName().endsWith(".gz")== true){
			
			buff = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(inFile.getAbsolutePath()))));
		}
		else {
			buff = new BufferedReader(new InputStreamReader(new FileInputStream(inFile.getAbsolutePath())));
		}
		
	}//initialiserReader
	
	private void initialiserReaderCsv() throws FileNotFoundException,IOException{
		// pour reconstruire le reader csv
		File inFile = new File(this.fileOut);
		if (inFile.getName().endsWith(".gz")== true){
			
			buffCsv = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(inFile.getAbsolutePath()))));
		}
		else {
			buffCsv = new BufferedReader(new InputStreamReader(new FileInputStream(inFile.getAbsolutePath())));
		}
		
	}//initialiserReaderCsv
	
	
	
	
	class Compteur2{
		
		public String srvQueue ="";
		public long nbServeurs = 0;
		public long worksPonderePeriode = 0;
		public long reqRestantes = 0;
		public float flux = 0;
		public long deltaT = 0;
		
	
		
		public Compteur2(){
			this("srv",0,0,0,0,0);
		}
		/**
		 * Argument order is key, nbServeurs, worksPonderePeriode, reqRestantes, deltaT, flux. This
		 * differs from the field declaration order.
		 */
		public Compteur2(String srvQue ,long nbS, long wPP,long req, long dti ,float fl){
				this.srvQueue = srvQue;
				this.nbServeurs = nbS;
				this.worksPonderePeriode = wPP;
				this.flux = fl;
				this.deltaT = dti;
				this.reqRestantes = req;
		}
    }//Compteur
	
	public String tuxedo = "";
	MyLogPqChooser chooser = null;

	File propFile = null;

	static Properties props = new Properties();
	private String currentProject = "";


	
	
}
