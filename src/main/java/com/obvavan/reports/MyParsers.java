package com.obvavan.reports;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parser des resultats dans le rapport HTML a partir des OS commands
 * 
 *
 */
public class MyParsers {

	public static String courier="<div style=\"font-family: 'Courier New'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">";
	

	/**
	 * <p>
	 * Parser du ps pour indiquer les serveurs JOnAS, Tuxedo, Java, Apache et Weblogic presents<br/>
	 * </p>
     *
     * @param s : String ---> result of the OS command to parse
     * @param cmd : String ---> OS command 
     * @param arg : String []---> argument to put in the parsing process
     * @return String ---> the HTML parsing of the OS command 
     */		
	public static String psParser(String s,String cmd, String [] arg){
		StringBuilder sb =new StringBuilder();
		String sJonas=s;
		// Each pass takes the first match, cuts the text just after it and builds a new matcher on
		// the rest, so every occurrence is handled once, in order.
		Matcher mAllJonasBase =  Pattern.compile("-Djonas.base=[^\\s]+").matcher(sJonas);
		// Pour toutes les occurrences de la regex pour indiquer les JONAS_BASE
		while (mAllJonasBase.find()) {
			String tmpS=mAllJonasBase.group();
			// The value is the part between the first and second '=': "-Djonas.base=/opt/jb1"
			// gives "/opt/jb1".
			sb.append("<br/>A <b>JOnAS server</b> is running with this JONAS_BASE : <b>").append(tmpS.split("=")[1]).append("</b>");
			// The value enters the pattern quoted and '.' stops at line ends, so this finds the
			// first remaining line with "java", whitespace, then the value.
			Matcher mJonasBaseWithUSerName =  Pattern.compile("(.+?java\\s+.+?"+Pattern.quote(tmpS.split("=")[1])+".+)").matcher(sJonas);
			if (mJonasBaseWithUSerName.find()){
				String tmpS2=mJonasBaseWithUSerName.group();
				// The first token of that line is shown as the user, which holds when ps prints
				// the owner in the first column.
				Matcher mUserName =  Pattern.compile("[^\\s]+").matcher(tmpS2);
				if (mUserName.find()){
					sb.append(" with the user : ").append("<b>").append(mUserName.group()).append("</b>");
				}
				sb.append(" and with the command line :").append(courier).append(tmpS2).append("</div>");
			}
			// On avance dans une copie de la String initiale
			String newS=sJonas.substring(sJonas.indexOf(tmpS)+tmpS.length());
			mAllJonasBase =  Pattern.compile("-Djonas.base=[^\\s]+").matcher(newS);
			sJonas=newS;
		}
		
		// The match needs a trailing "\n", so a last line without one is missed; only the first
		// BBL line counts, and JSL is searched only after a BBL.
		Matcher mBBL =  Pattern.compile(".+BBL\\s+.+\n").matcher(s);
		// Si on trouve cette String c est un TUXEDO
		if (mBBL.find()){
			String tmpS=mBBL.group();
			sb.append("<br/>A <b>Tuxedo Process</b> is running with the command BBL line :<br/>").append(courier).append(tmpS).append("<br/></div>");
			Matcher mJSL =  Pattern.compile(".+JSL\\s+.+\n").matcher(s);
			if (mJSL.find()){
				tmpS=mJSL.group();
				sb.append("A <b>Tuxedo Process</b> JSL ( JOLT connector) is running with the command JSL line :<br/>").append(courier).append(tmpS).append("<br/></div>");
			}			
		}
		
		// Pour tous les process java qui ne sont pas des JOnAS ou des Weblogic
		String sJava=s;
		Matcher mNotJonasJava =  Pattern.compile(".+java.+\n").matcher(sJava);
		while (mNotJonasJava.find()) {
			String tmpS=mNotJonasJava.group();
			Matcher mNotWebLogic =  Pattern.compile("-Dweblogic.Name=[^\\s]+").matcher(tmpS);
			Matcher mNotJOnAS =  Pattern.compile("-Djonas.base=[^\\s]+").matcher(tmpS);
			// a line is listed only when both are absent
			if (!mNotWebLogic.find() && ! mNotJOnAS.find()){
				sb.append("<br/>A <b>Java Process</b> is running other than JOnAS and Weblogic with the command line :<br/>").append(courier).append(tmpS).append("<br/></div>");
			}
			// On avance dans une copie de la String initiale
			String newS=sJava.substring(sJava.indexOf(tmpS)+tmpS.length());
			mNotJonasJava =  Pattern.compile(".+java.+\n").matcher(newS);
			sJava=newS;
		}
		// Pour tous les process apache ou httpd
		String sApache=s;
		// Without "\n", '.' stops at the line end, so the match runs from the start of the
		// remaining line to its end.
		Matcher mAllApache =  Pattern.compile(".+?(apache|httpd).*").matcher(sApache);
		// Pour toutes les occurrences de la regex pour indiquer les Apache
		while (mAllApache.find()) {
			String tmpS=mAllApache.group();
			// Digits in column two and exactly 1 in column three: only children of PID 1 pass, so
			// "root 1200 1 0 ..." is listed and a worker "apache 1201 1200 ..." is not.
			Matcher mPPIDis1 =  Pattern.compile("^[^\\s]+\\s+[\\d]+\\s+1\\s+").matcher(tmpS);
			// on ne prends que les process qui ont comme parent le PPID = 1
			if (mPPIDis1.find()){
				sb.append("<br/>An <b>Apache server</b> is running with the command line :<br/>").append(courier).append(tmpS).append("<br/></div>");
			}
			// On avance dans une copie de la String initiale
			String newS=sApache.substring(sApache.indexOf(tmpS)+tmpS.length());
			mAllApache =  Pattern.compile(".+?(apache|httpd).*").matcher(newS);
			sApache=newS;
		}
		
		String sWebLogic=s;
		Matcher mAllWebLogicNames =  Pattern.compile("-Dweblogic.Name=[^\\s]+").matcher(sWebLogic);
		// Pour toutes les occurrences de la regex pour indiquer le weblogic.Name
		while (mAllWebLogicNames.find()) {
			String tmpS=mAllWebLogicNames.group();
			sb.append("<br/>A <b>Weblogic server</b> is running with this Name : <b>").append(tmpS.split("=")[1]).append("</b>");
			Matcher mWebLogicNameWithUSerName =  Pattern.compile("(.+?java\\s+.*?"+Pattern.quote(tmpS)+"\\s.*)").matcher(sWebLogic);
			if (mWebLogicNameWithUSerName.find()){
				String tmpS2=mWebLogicNameWithUSerName.group();
				Matcher mPlateFormHome =  Pattern.compile("-Dplatform.home=[^\\s]+").matcher(tmpS2);
				if (mPlateFormHome.find()){
					sb.append("<br/> With the plateform home : <b>").append(mPlateFormHome.group().split("=")[1]).append("</b>");
				}				
				Matcher mUserName =  Pattern.compile("[^\\s]+").matcher(tmpS2);
				if (mUserName.find()){
					sb.append(" with the user : ").append("<b>").append(mUserName.group()).append("</b>");
				}
				sb.append(" and with the command line :").append(courier).append(tmpS2).append("</div>");
			}
			// On avance dans une copie de la String initiale
			String newS=sWebLogic.substring(sWebLogic.indexOf(tmpS)+tmpS.length());
			mAllWebLogicNames =  Pattern.compile("-Dweblogic.Name=[^\\s]+").matcher(newS);
			sWebLogic=newS;
		}		
		return sb.toString();
	}
    
	/**
	 * <p>
	 * Parser pour compter le nombre de cpus et donc de cores si physique <br/>
	 * </p>
     *
     * @param s : String ---> result of the OS command to parse
     * @param cmd : String ---> OS command 
     * @param arg : String []---> argument to put in the parsing process
     * @return String ---> the HTML parsing of the OS command 
     */		
    public static String mpstatParser(String s,String cmd, String [] arg){
        // Pour le parser on compte le motif suivant et on enleve 2 car le header contient All puis X occurence utile
        // le serveur a X CPUS
        String sRet=s.replaceAll("\\n","<br/>");
        // cmd acts as a flag here: "faux" in any case selects the physical wording, anything else
        // the virtual one.
        StringBuilder sb =new StringBuilder().append(courier).append(sRet).append("</div>");
        int iNbCpus=0;
        String [] lines=s.split("\n");
        boolean bAllMotiveExist =true;
        for (String line : lines) {
        	bAllMotiveExist =true;
        	for (String motive : arg) {
        		if (!line.contains(motive)) {
        			bAllMotiveExist =false;
        			break;
        		}
        	} 
        	// Each line holding every string of arg counts 1: header, "all" line and 4 CPU lines
        	// give 6, printed as 6-2 = 4; with no matching line -2 is printed.
        	if (bAllMotiveExist) iNbCpus++;
    	} 
        // On enleve 2 comptages pour : la ligne avec CPU\tDSYS et celle avec ALL
        if (cmd.equalsIgnoreCase("faux"))
        	sb.append("<br/>Physical server").append("<br/>The server has ").append(iNbCpus-2).append(" cores CPUs");
        else
        	sb.append("<br/>VMWare server").append("<br/>The server has ").append(iNbCpus-2).append(" VCPUs");
        
        return sb.toString();
    }
    
    /**
	 * <p>
	 * Parser du uname pour extraire la version du kernel et l'architecture CPU
	 * </p>
     *
     * @param s : String ---> result of the OS command to parse
     * @param cmd : String ---> OS command 
     * @param arg : String []---> argument to put in the parsing process
     * @return String ---> the HTML parsing of the OS command 
     */    
    public static String unameParser(String s,String cmd, String [] arg){
    	
    	StringBuffer sbRet = new StringBuffer().append(courier).append(s).append("</div>").append("<br/>");
        
    	Matcher mVersionKernel=null;
    	// First token starting with two dot-separated numbers, up to the next whitespace, so
    	// release suffixes stay attached.
    	mVersionKernel =  Pattern.compile("\\d+\\.\\d+\\.[^\\s]+").matcher(s);
    	if (mVersionKernel.find()){
    		String tmpVersionKernel = mVersionKernel.group();
    		sbRet.append("Kernel=").append(tmpVersionKernel).append("<br/>");
    	}
    	
    	// Can match inside the kernel token; output with no "x86" token adds no line.
    	mVersionKernel =  Pattern.compile("x86[^\\s]+").matcher(s);
    	if (mVersionKernel.find()){
    		String tmpCpuArchi = mVersionKernel.group();
    		sbRet.append("CPU Architecture=").append(tmpCpuArchi).append("<br/>");
    		
    	}    	
    	return sbRet.toString();
    }
    
    /**
	 * <p>
	 * Parser du ulimit
	 * </p>
     *
     * @param s : String ---> result of the OS command to parse
     * @param cmd : String ---> OS command 
     * @param arg : String []---> argument to put in the parsing process
     * @return String ---> the HTML parsing of the OS command 
     */       
    public static String ulimitParser(String s,String cmd, String [] arg){
    	// la premiere ligne doit etre de ce type user=appuser
    	// on retourne juste 2 lignes qui sont ==>
		// nombre de ficher ouverts
		// nombre de process
		// la String contient \n
		boolean bOk=false;
		String sRet=s.replaceAll("\\n","<br/>");
		StringBuilder sb =new StringBuilder().append(courier).append(sRet).append("</div>");
		String user="";
		Matcher mUser = null;
		mUser =  Pattern.compile("user=[^\\n]+").matcher(s);
		if (mUser.find()){
			user=mUser.group().split("=")[1];
			bOk=true;
		}
		
		Matcher mFiles= null;
		mFiles =  Pattern.compile("open\\s+files\\s+[^\\n]+").matcher(s);
		if (mFiles.find()){
			sb.append("<br/> For user ").append(user).append(" : ").append(mFiles.group());
			bOk=true;
		}   	
		
		mFiles =  Pattern.compile("max\\s+user\\s+processes\\s+[^\\n]+").matcher(s);
		if (mFiles.find()){
			sb.append("<br/> For user ").append(user).append(" : ").append(mFiles.group());
			bOk=true;
		}   
		// One match of the three is enough; with none even the raw text is dropped.
		if (bOk) return sb.toString();
		else return "";
    }
    
    /**
	 * <p>
	 * Parser du cpuinfo 
	 * </p>
     *
     * @param s : String ---> result of the OS command to parse
     * @param cmd : String ---> OS command 
     * @param arg : String []---> argument to put in the parsing process
     * @return String ---> the HTML parsing of the OS command 
     */       
    public static String cpuInfoParser(String s,String cmd, String [] arg){
    	
    	// regex
    	
    	// processor
    	// comprends de 0 a N
    	
    	// model name    	
        // cpu MHz		
		Matcher mPROC =  null;
    	mPROC =  Pattern.compile("processor\\s+:\\s+\\d+").matcher(s);
    	// Ce business pour arrivé a la fin
    	int resultat = 0;
    	// The last "processor : N" wins and N+1 is shown, so numbering must start at 0 without
    	// gaps: last "processor : 7" gives 8; none gives 0.
    	while (mPROC.find()){
    		resultat = Integer.parseInt(mPROC.group().split(":")[1].trim())+1;
		}   	
    	
    	// model name
    	String modelName = "";
    	mPROC =  Pattern.compile("model name\\s+:[^\\n]+").matcher(s);
    	if (mPROC.find()){
    		modelName=mPROC.group();
		} 
    	
    	// cpu MHz
    	String cpuMHz = "";
    	mPROC =  Pattern.compile("cpu MHz\\s+:[^\\n]+").matcher(s);
    	if (mPROC.find()){
    		cpuMHz=mPROC.group();
		}     	
    	return new StringBuilder().append("Number of Core processors : ").append(resultat).append("<br/>").append(modelName).append("<br/>").append(cpuMHz).toString() ;
    }  
    
    /**
	 * <p>
	 * Parser du free
	 * </p>
     *
     * @param s : String ---> result of the OS command to parse
     * @param cmd : String ---> OS command 
     * @param arg : String []---> argument to put in the parsing process
     * @return String ---> the HTML parsing of the OS command 
     */        
    public static String memoryParser(String s,String cmd, String [] arg){
    	String sRet=s.replaceAll("\\n","<br/>");
		StringBuilder sb =new StringBuilder().append(courier).append(sRet).append("</div>");
		Matcher mSize = null;
		// First number after "Mem:", the total column; "Mbytes" is printed whatever unit the
		// output was in.
		mSize =  Pattern.compile("Mem:\\s+\\d+").matcher(s);
		if (mSize.find()){
			sb.append("<br/>Ram size = ").append(mSize.group().split(":")[1].trim()).append(" Mbytes").append("<br/>");
		}
		
		mSize =  Pattern.compile("Swap:\\s+\\d+").matcher(s);
		if (mSize.find()){
			sb.append("Swap size = ").append(mSize.group().split(":")[1].trim()).append(" Mbytes").append("<br/>");
		}
		
    	return sb.toString();
    }
}
