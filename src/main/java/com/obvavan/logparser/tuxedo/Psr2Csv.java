/*
 * Turns a log of timestamped records, each listing cumulative request counters per server and
 * counter number, into per-period request counts and rates per second. The constructor runs
 * everything. ouvertureFlux detects the line ending, counts lines, and opens the input reader plus
 * a gzip writer to the input path with .out.gz added. traiterFlux then reads the records, keeps
 * counters in hmCompteurs and the keys seen in the current record in lst, and has
 * fermeturePrecedent write one date;server;delta;rate row per server whenever a record closes. A
 * second pass rereads that gzip file and splits its columns into two semicolon CSV files under a
 * csv/tuxedo folder, while progress text goes to the chooser's text area.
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

public class Psr2Csv
{

  /**
   * Supplies the timestamp regex, its SimpleDateFormat pattern, and the text area and scroll pane
   * that receive progress messages.
   */
  MyLogPsrChooser      chooser     = null;

  File                 propFile    = null;

  /**
   * Keys (server_number) of the counter lines read in the current record; fermeturePrecedent uses
   * membership to tell live counters from absent ones, and it is cleared after each closure. A key
   * can appear more than once, which contains() ignores.
   */
  ArrayList<String>    lst         = new ArrayList<String>();

  /**
   * Candidate terminators; determinerLineEnd assigns one of these arrays to curentLineEnd by
   * reference and compares against macLineEnd by identity.
   */
  byte[]               unixLineEnd = new byte[] { '\n' };

  byte[]               dosLineEnd  = new byte[] { '\r', '\n' };

  byte[]               macLineEnd  = new byte[] { '\r' };

  /**
   * Terminator found in the input, used only for its length when estimating the input size.
   */
  byte[]               curentLineEnd    = null;
  /**
   * Reader over the input log; ouvertureFlux reopens it twice, so each reopening is preceded by a
   * close.
   */
  BufferedReader       buff;
  /**
   * Reader over the intermediate .out.gz file during the second pass of traiterFlux.
   */
  BufferedReader       buffCsv;
  /**
   * Opened in traiterFlux only after the intermediate file is complete and closed.
   */
  BufferedWriter       writerReqsPeriode = null;
  BufferedWriter       writerRateReq     = null;

  
  /**
   * Formats the construction time into dateFic, the timestamp suffix that keeps CSV names distinct
   * between runs.
   */
  SimpleDateFormat     sdf0        = new SimpleDateFormat("yyyyMMdd_HHmmss");
  String               dateFic		   = "";
  /**
   * Input file name cut at its first dot, e.g. ulog.psr.gz gives ulog; used as the CSV name
   * prefix.
   */
  String               fileInOnly   ="";
  /**
   * Set by traiterFlux to the CSV output directory; public so callers can read it after
   * construction.
   */
  public String               tuxedo	   = "";

  

  /** le nom du fichier d'entree a parser */
  private String        fileIn    = null;

  /** le nom du fichier resultat recupere fileIn.out.gz */
  private String        fileOut   = null;

  /** la taille du fichier d'entree */
  public static long   sizeFile    = 0;

  /**
   * Gzip writer for the intermediate file, holding one row per server per closed record.
   */
  BufferedWriter       writer      = null;

  OutputStreamWriter    osw  		;

  /**
   * Built in the constructor from the chooser's pattern; parses the timestamps matched by patDeb.
   */
  SimpleDateFormat     sdf1        = null;

  /**
   * Output date format of each row, applied to the start date of the record being closed.
   */
  SimpleDateFormat     sdfout      = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

  /** un compteur du nombre de lignes du fichier */
  int                  counter     = 0;

	/**
	 * Default pattern; the constructor replaces it with the chooser's before sdf1 is built.
	 */
	String               dateFormatIn = "yy/MM/dd HH:mm:ss";

									
  /**
   * Default record-start pattern of two-digit date and time fields; replaced by the chooser's
   * regex in the constructor.
   */
  public String      regexpDebEnr      = "\\d{2}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}";

  Pattern              patDeb      = null;

  Matcher              match       = null;

  /**
   * hashmap contenant les objets Compteur, indexes par serveur_numero
   */
  
  HashMap              hmCompteurs = new HashMap();

  /**
   * dateEnr is the timestamp just read, dateEnrDeb the start of the record being accumulated,
   * dateEnrPrecedent the start of the record before it; their difference is the time between two
   * counter readings.
   */
  Date                 dateEnr     = null;
  Date                 dateEnrPrecedent = null;
  Date                 dateEnrDeb = null;

  /**
   * Milliseconds between the two readings being compared; zero makes the rate 0 instead of
   * dividing by it.
   */
  long                 deltaInMillis = 0l;
  
  /**
   * Folder name under the directory given by the workspace system property; locates the CSV output
   * tree.
   */
  public String               currentProject ="";

  /**
   * All processing runs synchronously inside the constructor: creating an instance reads the file
   * named by the static MyLogPsrChooser.selectedFile and writes every output before returning.
   */
  public Psr2Csv(MyLogPsrChooser chooser, String currentProject)
  {
    this.chooser=chooser;
    this.currentProject=currentProject;
    
    dateFic = sdf0.format(Calendar.getInstance().getTime());

    // The format and regex must be set here, before ouvertureFlux and traiterFlux run, since sdf1
    // and patDeb are built from them.
    this.dateFormatIn = this.chooser.getCurrentRegexpDateTimeName();
  this.regexpDebEnr= this.chooser.getCurrentRegexpDateTime();
    
    this.sdf1 = new SimpleDateFormat(this.dateFormatIn);
    
	String fileLog = MyLogPsrChooser.selectedFile;
    
    System.out.println("Fichier  a traiter = " + fileLog);
    // Local shadowing the field; the intermediate name always ends in .out.gz, so
    // initialiserReaderCsv later takes its gzip branch.
    String fileOut = fileLog + ".out.gz";
   patDeb = Pattern.compile(this.regexpDebEnr);
    // alimentation du file a parser
    this.fileIn = fileLog;
    this.fileOut = fileOut;
    
    fileInOnly = new File(MyLogPsrChooser.selectedFile).getName();
	// Only the first dot counts, so every extension is dropped; a name without a dot is kept
	// whole.
	if (fileInOnly.contains(".")) {
		int pos  = fileInOnly.indexOf(".");
		fileInOnly = fileInOnly.substring(0, pos); // Eliminer l'extension
	}

    this.cal = Calendar.getInstance();
    this.ouvertureFlux();
    this.traiterFlux();
  }


  Calendar             cal         = null;

  /**
   * Runs two passes: the first reads the log, where each record-start line closes the record
   * before it and each counter line updates hmCompteurs; the second splits the intermediate rows
   * into two CSVs. An IOException ends both passes and is only printed.
   */
  private void traiterFlux()
  {
    long timer = Calendar.getInstance().getTimeInMillis();
    long deltaTime = 0l;
    String buffer = "";
    String server = "";
    String numCompteur = "";
    long cumulRequestOld = 0l;
    long flux = 0l;
    String[] zRequest = new String[5];

    String[] zRequestOld = new String[4];
    
    String syntaxe = "";

    int counterLine=0;
    int recordCounter =0;
    boolean firstRecord=true;
    try
    {
      while (null!=(buffer = buff.readLine()))
      {
        counterLine++;
        // find() looks for the pattern anywhere in the line, so a timestamp inside other text also
        // starts a record.
        this.match = patDeb.matcher(buffer);

        // debut d'un enregistrement
        if (this.match.find())
        {
          // firstRecord stays true while the first record's counter lines are read and turns false
          // when the second record starts, the first point where a complete record can be closed.
          recordCounter++;
          if (recordCounter > 1)
          	firstRecord=false;

          String timestamp = this.match.group();
          if (!firstRecord){
            try
            {
              // On a parse failure dateEnr keeps its previous value and reading goes on.
              this.dateEnr = this.sdf1.parse(timestamp);
            }
            catch (ParseException e)
            {
              e.printStackTrace();
            }
            
            // The interval is taken between the start of the record being closed and the start of
            // the one before it, the span over which its counters grew. When the second record
            // starts both dates still hold the first timestamp, so the first closure reports rate
            // 0.
            Calendar enrPrecedent = Calendar.getInstance();
            Calendar enrDeb = Calendar.getInstance();
            enrPrecedent.setTime(dateEnrPrecedent);
            enrDeb.setTime(dateEnrDeb);
            this.deltaInMillis = enrDeb.getTimeInMillis()-enrPrecedent.getTimeInMillis();
            // Closing must come before lst.clear(), because fermeturePrecedent reads lst to know
            // which counters the closed record contained.
            String ecritureTraceMemorisees = this.fermeturePrecedent();
            writer.write(ecritureTraceMemorisees);
            lst.clear();
            // Shifts the dates one record forward: the closed record becomes the previous reading
            // and the new one the current.
            dateEnrPrecedent=dateEnrDeb;
            dateEnrDeb=this.dateEnr;
          }else
          {
            try{
              // The first timestamp seeds all three dates, so the first closure has equal start
              // and previous dates.
              dateEnrPrecedent = this.sdf1.parse(timestamp);
              dateEnrDeb = this.sdf1.parse(timestamp);
              this.dateEnr = this.sdf1.parse(timestamp);
            }catch(ParseException e)
            {
              e.printStackTrace();
            } 
          }
                
          
        }// fin si debut d'un enregistrement

        else if ((buffer.indexOf(">")<0)&&
                 (!buffer.startsWith("--"))&&
                 (!buffer.startsWith("INTERVALLE"))&&
                 (buffer.length()>=5))
        {
          
          // Reaching here means the line has no '>', doesn't start with -- or INTERVALLE and has
          // at least five characters; it is taken as a counter line whose whitespace-split columns
          // 0, 3 and 4 are server, counter number and cumulative requests. Fewer than five columns
          // or a non-numeric column 3 or 4 throws an unchecked exception that nothing here
          // catches.
          if (firstRecord)    // premier enregistrement : creation ou initialisation des compteurs
          {
            // Colonnes utilisees des lignes recherchees :
            // 0 : serveur, 3 : numero du compteur, 4 : cumul des requetes
            
            String compteur = new StringBuffer(buffer.split("\\s+")[0]).append("_").append(buffer.split("\\s+")[3]).toString();
            // In the first record both totals get the read value, so the first closure reports
            // delta 0. Example: "srvA x y 7 3500" gives key srvA_7 with current and baseline 3500;
            // leading whitespace would make column 0 empty.
            if (this.hmCompteurs.containsKey(compteur))  // On a trouve ce compteur auparavant
            {
              Compteur cpt = ((Compteur)this.hmCompteurs.get(compteur));
              cpt.cumulRequest=Long.parseLong(buffer.split("\\s+")[4]); // mise a jour des requetes
              cpt.cumulRequestOld=cpt.cumulRequest;
              this.hmCompteurs.put(compteur, cpt);
              this.lst.add(compteur);
            }else // nouveau compteur
            {
              Compteur comp = new Compteur(buffer.split("\\s+")[0],Integer.parseInt(buffer.split("\\s+")[3]),Long.parseLong(buffer.split("\\s+")[4]),Long.parseLong(buffer.split("\\s+")[4]),0,0,0);
              this.hmCompteurs.put(compteur, comp);
              this.lst.add(compteur);
            }
                    
          }else // second enregistrement => plus une ligne d'intitulees
              {
                // Later records only overwrite the current total and keep the baseline set by the
                // previous closure, so the next closure reports the growth: baseline 3500 and a
                // reading of 4100 give delta 600.
                String compteur = new StringBuffer(buffer.split("\\s+")[0]).append("_").append(buffer.split("\\s+")[3]).toString();
                // A pair first seen after the first record starts with a baseline of 0.
                Compteur cpt = (Compteur)this.hmCompteurs.get(compteur);
                if (null == cpt)
                  cpt = new Compteur(buffer.split("\\s+")[0],Integer.parseInt(buffer.split("\\s+")[3]),0,0,0,0,0);
                cpt.cumulRequest=Long.parseLong(buffer.split("\\s+")[4]);
                this.hmCompteurs.put(compteur, cpt);              
                this.lst.add(compteur);
              }          
        } // fin traitement autres lignes
        // indication du parsing
        if (counterLine % Math.max(1, this.counter / 20) == 0)
        {
          // Progress is reported every counter/20 lines, about twenty times per file; Math.max
          // keeps the modulus at least 1, so a file under 20 lines reports on every line instead
          // of dividing by zero.
          long current = Calendar.getInstance().getTimeInMillis();
          long temps = current - timer;
          long seconds = temps / 1000;
          long ms = temps - (seconds * 1000);

          buffer = new StringBuffer("Traites : ").append(counterLine).append(
" / ").append(this.counter).append(" en ").append(seconds).append(" s et ")
                  .append(ms).append("ms").toString();
          this.chooser.jtaContent = new StringBuffer(this.chooser.jtaContent).append(
          "\n").append(buffer).toString();

          // mise a jour du scrollbar
          this.chooser.getJspJtextArea().getVerticalScrollBar().setValue(
          		this.chooser.getJspJtextArea().getVerticalScrollBar().getMaximum());

        } // fin indication du parsing
  
      } // fin lecture du fichier
      // the record after the last date line is closed too
      if (recordCounter > 0)
      {
        // The last record has no following date line, so it is closed here with the same interval
        // rule; with only one record both dates are equal and every rate is 0.
        this.deltaInMillis = this.dateEnrDeb.getTime() - this.dateEnrPrecedent.getTime();
        writer.write(this.fermeturePrecedent());
      }
      // The gzip writer must be closed before the second pass reads the file, because close writes
      // the gzip trailer.
      writer.close(); // fermeture du flux de sortie *.out.gz
      buff.close(); // fermeture du flux d'entree parse
      
      this.initialiserReaderCsv();
      // The output tree is the folder returned by MostYoungFolder for the project, then csv/tuxedo
      // beneath it; mkdir creates only the last level, so csv must already exist.
      String repTir = MostYoungFolder.mostYoungRepTir(System.getProperty("workspace") + File.separator + currentProject);
	  tuxedo = repTir + File.separator + "csv" + File.separator + "tuxedo";
	  File repCSV = new File(tuxedo);
	  if (!repCSV.exists())
	  	repCSV.mkdir();
	  
      // Each CSV name combines the input prefix, a type tag and the run timestamp.
      writerReqsPeriode = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new StringBuffer(tuxedo).append(File.separator).append(fileInOnly).append("_ReqsPeriode_").append(this.dateFic).append(".csv").toString() )));
      writerRateReq = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new StringBuffer(tuxedo).append(File.separator).append(fileInOnly).append("_RateReqs_").append(this.dateFic).append(".csv").toString() )));
      
      writerReqsPeriode.write("date_time;serveur;ReqsPeriodes\n");
      writerRateReq.write("date_time;serveur;taux req/s period\n");
      
      String typeJsonFile = "";
      
      buffer = "";
      // Skips the ### header row written by ouvertureFlux.
      buffer = this.buffCsv.readLine(); // On evite la ligne des libelles du fichier out.gz
      //recuperation des info sur le compteur suivant
      while ((buffer=this.buffCsv.readLine())!=null)
      {  
      // Each intermediate row is date;server;delta;rate; columns 0 to 2 go to the ReqsPeriode file
      // and columns 0, 1 and 3 to the RateReqs file. Example: T;srvA;600;10.0 gives T;srvA;600 and
      // T;srvA;10.0.
      String[] zChunks = buffer.split(";");
      String tandemModif = new StringBuffer(zChunks[0]).append(";").append(zChunks[1]).append(";").toString(); //   stringBuffer contenant les date_time et le type de serveur
      String mev = new StringBuffer(tandemModif).append(zChunks[2]).append("\n").toString(); //  stringBuffer contenant les date_time, le type de server et le nb de servive / requetes
      tandemModif = new StringBuffer(tandemModif).append(zChunks[3]).append("\n").toString();
      
      
     writerReqsPeriode.write(mev);
     writerRateReq.write(tandemModif);
      } // while (lecture du fichier out.gz)
      
      writerReqsPeriode.close();
      writerRateReq.close();
      buffCsv.close();
      

      // Elapsed time is measured from the start of traiterFlux, so it includes the CSV pass.
      long current = Calendar.getInstance().getTimeInMillis();
      long temps = current - timer;
      long seconds = temps / 1000;
      long ms = temps - (seconds * 1000);

      buffer = new StringBuffer("Traites : ").append(counterLine).append(" / ").append(this.counter).append(" en ").append(seconds).append(" s et ")
              .append(ms).append("ms").append("\n Le fichier resultat est  : ").append(this.fileOut).toString();
      this.chooser.jtaContent = new StringBuffer(this.chooser.jtaContent).append("\n").append(buffer).toString();
      this.chooser.jtaContent = new StringBuffer(this.chooser.jtaContent).append("\n").append(buffer).append("\n\n\n")
              .toString();
      // mise a jour du scrollbar
      this.chooser.getJspJtextArea().getVerticalScrollBar().setValue(
      		this.chooser.getJspJtextArea().getVerticalScrollBar().getMaximum());
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
    
   

 
  
  /**
   * genere le String a ecrire a partir des compteurs memorises
   * pour le fichier csv
   * 
   * @return La chaine a ecrire pour la periode precedente
   */
  private String fermeturePrecedent()
  {
    // The first loop folds every stored counter into one total per server in hmRet and rolls each
    // counter forward; the second prints one row per server. Rows come out in HashMap order, not
    // sorted by server.
    String compteurInitTrouve = "compteur non trouve";
    HashMap hmRet = new HashMap();
    
    
    Iterator it = this.hmCompteurs.entrySet().iterator();
    
    StringBuffer sb = new StringBuffer();
    long cumulRequest=0;
    
    String date = sdfout.format(this.dateEnrDeb);
    

      
        while (it.hasNext())
        {
          Map.Entry entry = (Map.Entry)it.next();
          Compteur cpt = (Compteur)entry.getValue();
          String srv = cpt.srv;
          String numcomp = (String)entry.getKey();
          String compteur = null;

          // A counter listed in lst adds its current and baseline totals to its server's sums,
          // then its current total becomes the new baseline and current drops to 0 until the next
          // reading. An absent counter adds only its current total, 0 after a previous roll, and
          // its baseline resets to 0, so if it reappears its whole cumulative value counts as that
          // period's delta. The new global starts at zero, so plain assignment equals adding.
          if (!hmRet.containsKey(srv))
          {
            CompteurGlobal compteurGlobal= new CompteurGlobal(srv, 0, 0, 0, 0, 0);
            if (this.lst.contains(numcomp))
            {
            compteurGlobal.cumulRequest=cpt.cumulRequest; 
            compteurGlobal.cumulRequestOld=cpt.cumulRequestOld; 
            cpt.cumulRequestOld=cpt.cumulRequest;
            cpt.cumulRequest = 0;
            }
            else
            {
              compteurGlobal.cumulRequest=cpt.cumulRequest; 
              cpt.cumulRequestOld=0;
              cpt.cumulRequest = 0;
            }
            hmRet.put(srv, compteurGlobal);
          }else
          {
            CompteurGlobal compteurGlobal = (CompteurGlobal)hmRet.get(srv);
              if (this.lst.contains(numcomp))
              {
                compteurGlobal.cumulRequest+=cpt.cumulRequest; 
                compteurGlobal.cumulRequestOld+=cpt.cumulRequestOld; 
                cpt.cumulRequestOld=cpt.cumulRequest;
                cpt.cumulRequest = 0;
              }else
            {
              compteurGlobal.cumulRequest+=cpt.cumulRequest;
              cpt.cumulRequestOld=0;
              cpt.cumulRequest = 0;
            }
           
            hmRet.put(srv, compteurGlobal);
          }
          
          // Writes the counter back under the key rebuilt from its server and number.
          compteurInitTrouve = new StringBuffer(cpt.srv).append("_").append(cpt.numCompt).toString(); 
          this.hmCompteurs.put(compteurInitTrouve, cpt); // mise a jour de l'objet compteur dans le hashmap
        }
 
        
        
        
  
        it = hmRet.entrySet().iterator();
          
  
          while (it.hasNext())
          {
          Map.Entry entry = (Map.Entry)it.next();
          CompteurGlobal cptGlobal = (CompteurGlobal)entry.getValue();
          String srv = cptGlobal.srv;
          long cumulRequests = cptGlobal.cumulRequest;
          long cumulRequestsOld = cptGlobal.cumulRequestOld;
          
          // Growth summed over the server's counters for this period; negative if a cumulative
          // value went down.
          long deltaReq = cumulRequests-cumulRequestsOld;
          
          float fltReqs = 0;
          // Requests per second as 1000 × delta / interval in ms: delta 600 over 60000 ms gives
          // 10.0. An interval of 0 leaves the rate at 0.
          if (this.deltaInMillis!=0l)
            fltReqs = (float)(1000l*(cumulRequests-cumulRequestsOld))/deltaInMillis;
            
          sb.append(date).append(";").append(cptGlobal.srv).append(";").append(Long.toString(deltaReq)).append(";").append(Float.toString(fltReqs));
          sb.append("\n");
          }
          
          hmRet.clear();
          hmRet=null;
          return sb.toString();
   
  }
  
  
  /**
   * gere le flux d'entree du fichier a parser sachant qu'il peut etre gzippe
   * ou non.
   */
  public void ouvertureFlux()
  {
    // Both branches follow the same steps: find the terminator, reopen the reader, count lines and
    // estimate size, reopen again for traiterFlux and open the gzip writer with its header. Only
    // the first open differs, since initialiserReader already picks gzip by extension. Errors are
    // printed and leave buff or writer unset.
    if (fileIn.endsWith(".gz"))
    {
      String buffer = "";
      try
      {
        this.buff = new BufferedReader(new InputStreamReader(
            new GZIPInputStream(new FileInputStream(this.fileIn))));

          
            // determinerLineEnd consumes characters, so the reader is closed and reopened to count
            // from the start.
            this.determinerLineEnd(this.buff);
            int lineEndLen = this.curentLineEnd.length;
            this.buff.close();
            this.initialiserReader();
            long sizeTemp = 0l;

            // comptage du nombre de lignes du fichier
            while (null != (buffer = this.buff.readLine()))
            {
              int length = buffer.length();
              if (length > 2)
              {
              }

              // Size is estimated as characters plus terminator length per line, on decompressed
              // text for .gz input, and stored in the static sizeFile shared by all instances.
              sizeTemp += length + lineEndLen;
              // counter ends as the total line count, the denominator of the progress messages in
              // traiterFlux.
              this.counter++;

            }
           this.buff.close();
            this.sizeFile = sizeTemp; // fixer la taille du fichier en octets
           this.initialiserReader();
           this.writer = new BufferedWriter(new OutputStreamWriter(
              new GZIPOutputStream(new FileOutputStream(this.fileOut))));
            // The header starts with ###, and the second pass skips this first row.
            this.writer.write("###date_time;serveur;ReqsPeriodes;taux req/s periode\n");

      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }else
    {
      String buffer = "";
      try
      {
        this.buff = new BufferedReader(new InputStreamReader(
            new FileInputStream(this.fileIn)));

          
        // Same sequence as the gzip branch, on the file read as plain text.
        this.determinerLineEnd(this.buff);
        int lineEndLen = this.curentLineEnd.length;
        this.buff.close();
            
        this.initialiserReader();
        long sizeTemp = 0l;

        // comptage du nombre de lignes du fichier
        while (null != (buffer = this.buff.readLine()))
          {
            int length = buffer.length();
            if (length > 2 && this.counter == 0)
              {
              }
  
            sizeTemp += length + lineEndLen;
            this.counter++;
  
          }
        this.buff.close();
        this.sizeFile = sizeTemp; // fixer la taille du fichier en octets
        this.initialiserReader();
        this.writer = new BufferedWriter(new OutputStreamWriter(
            new GZIPOutputStream(new FileOutputStream(this.fileOut))));
           this.writer.write("###date_time;serveur;ReqsPeriodes;taux req/s periode\n");
  
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }

  }
  
  
  
  /**
   * Reads characters until the first \n, \r or end of input: \r followed by \n gives DOS, \r alone
   * Mac, \n Unix, and no terminator at all falls back to Unix. Example: "ab\r\ncd" stops at \r,
   * the next read gives \n, so the result is the two-byte DOS array. Characters are decoded by the
   * reader and cast to byte before comparing.
   */
  private void determinerLineEnd(BufferedReader bf)
  {
    int nbchar = 0;
    // Starts as -1, so an empty input matches neither \r nor \n.
    byte[] car = new byte[] { -1 };
    try
    {
      int lu;
      while (((lu = bf.read()) != -1)
          && ((car = new byte[] { ((byte)lu) })[0] != '\n')
          && (car[0] != '\r'))
      {
        // on ne fait rien
      }
      if (car[0] == '\r')
      {
        this.curentLineEnd = this.macLineEnd;
      }
      if (car[0] == '\n')
      {
        this.curentLineEnd = this.unixLineEnd;
      }
      // This extra read also runs after \n or at end of input, but only the \r case uses its
      // result.
      if (((byte)bf.read()) == '\n' && this.curentLineEnd == this.macLineEnd)
      {
        this.curentLineEnd = this.dosLineEnd;
      }
      // aucune fin de ligne trouvee avant la fin du fichier
      if (this.curentLineEnd == null)
      {
        this.curentLineEnd = this.unixLineEnd;
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  /**
   * initialise le BufferedReader suivant l'extension donnee en entree
   * 
   */
  private void initialiserReader() throws FileNotFoundException, IOException
  {
    // Replaces buff without closing the previous reader, so callers close it first; the gzip
    // choice follows the file name's extension.
    File file = new File(this.fileIn);
    if (file.getName().endsWith(".gz"))
    {
      this.buff = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(file.getAbsolutePath()))));
    }
    else
    {
      this.buff = new BufferedReader(new InputStreamReader(new FileInputStream(file.getAbsolutePath())));
    }
  }
  
  /**
   * initialise le BufferedReader suivant l'extension donnee en entree
   * pour pour le fichier issu du premier passage
   * 
   */
  private void initialiserReaderCsv() throws FileNotFoundException, IOException
  {
    // fileOut always ends in .out.gz, so the gzip branch is taken.
    File file = new File(this.fileOut);
    if (file.getName().endsWith(".gz"))
    {
      this.buffCsv = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(file.getAbsolutePath()))));
    }
    else
    {
      this.buffCsv = new BufferedReader(new InputStreamReader(new FileInputStream(file.getAbsolutePath())));
    }
  }

  
  // -------------------------- classes internes
  
  // -----------------------------------------------------------------------------
  /**
   * compteur de requetes d'un serveur, identifie par son numero
   */
  class Compteur
  {
    /**
     * Server name from column 0 of a counter line; several counters share one server.
     */
    public String srv = "";

    /**
     * Counter number from column 3, parsed as int.
     */
    public int    numCompt = -1;

    /**
     * Baseline from the previous closure, 0 if the counter was absent then; cumulRequest is the
     * total read in the current record and drops to 0 after each closure.
     */
    public long   cumulRequestOld = 0l;
    public long   cumulRequest = 0l;
    public long   deltaRequest = 0l;
    public float  flux = 0;
    public long   deltaT = 0l;
    /**
     * Constructeur par defaut de Compteur
     */
    public Compteur()
    {
      this("srv", -1, 0l,0l,0l, 0l, 0f);
    }
    
    /**
     * Constructeur de la classe Compteur
     * 
     * 
     */
    public Compteur(String srv, int numCompt, long cumulRequest, long cumulRequestOld,long deltaT,long deltaRequest, float flux)
    {
      // Parameter order is current total then baseline, the reverse of the field declarations; the
      // shown callers pass equal values or two zeros.
      this.srv = srv;
      this.numCompt = numCompt;
      this.cumulRequest = cumulRequest;
      this.deltaRequest = deltaRequest;
      this.flux = flux;
      this.deltaT=deltaT;
      this.cumulRequestOld=cumulRequestOld;
    }

  }

  /**
   * cumul des compteurs d'un meme serveur
   */
  class CompteurGlobal
  {
    /**
     * Server whose counters are summed in one closure.
     */
    public String srv = "";

    /**
     * Sums of the server's baselines and current totals for one period; fermeturePrecedent builds
     * fresh ones for every closure.
     */
    public long   cumulRequestOld = 0l;
    public long   cumulRequest = 0l;
    public long   deltaRequest = 0l;
    public float  flux = 0;
    public long   deltaT = 0l;
    /**
     * Constructeur par defaut de CompteurGlobal
     */
    public CompteurGlobal()
    {
      this("srv", 0l,0l,0l, 0l, 0f);
    }
    
    /**
     * Constructeur de la classe CompteurGlobal
     * 
     * 
     */
    public CompteurGlobal(String srv, long cumulRequest, long cumulRequestOld,long deltaT,long deltaRequest, float flux)
    {
      // Same argument order as Compteur: current total before baseline.
      this.srv = srv;
      this.cumulRequest = cumulRequest;
      this.deltaRequest = deltaRequest;
      this.flux = flux;
      this.deltaT=deltaT;
      this.cumulRequestOld=cumulRequestOld;
    }

  }
}
