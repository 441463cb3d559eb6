/*
 * Builds an HTML report on WebLogic domains listed in an inventory XML file, reading each domain's
 * configuration from a zip stored beside that file. The constructor does all the work: for each
 * domainWeblogic element with a user attribute it appends a header and calls traitementConfigXml.
 * That method extracts the domain's main config file, queries it with XPath, fills the static maps
 * and appends tables from tablePoolJDBC and minMaxPool. The fields dir, zipFile, rootZipFile and
 * configXml carry state between these methods, so rootZipFile must be set for the current domain
 * before the helpers run. Parse and I/O errors are printed, and html() returns whatever was
 * appended.
 */
package com.obvavan.reports.weblogic;

import com.obvavan.utils.ZipTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class WeblogicConfigParser {
	
	String xml = "";
	/**
	 * Accumulates the report for every domain in turn; nothing resets it, and html() returns its
	 * content.
	 */
	StringBuilder strB = new StringBuilder();
	/**
	 * Zip holding the domains' config files; every extraction in this class reads from it.
	 */
	String zipFile = "";
	String xmlFileOnly = "";
	/**
	 * Directory of the inventory file, ending with the separator so file names can be appended
	 * directly; extracted config files are written here.
	 */
	String dir = "";
	ZipFile zip = null;
	/**
	 * Zip folder of the domain currently analysed, set by traitementConfigXml and read by
	 * minMaxPool and contenuFichier to build entry names.
	 */
	String rootZipFile = "";
	ArrayList<String> lstEntry = new ArrayList<String>();
	String  configXml = "";
	/**
	 * Static and shared by every instance. remplissageHashMapMachWeblo clears hmMachWeblo and
	 * traitementConfigXml clears hmJdbcDB, so each domain's tables hold its own entries only.
	 */
	public static HashMap<String, List<String>> hmMachWeblo = new HashMap<String, List<String>>();
	/**
	 * Maps a data source name to a map with keys nomFichier (descriptor path) and nbServers
	 * (target count as a decimal string), which tablePoolJDBC reads back; a repeated name
	 * overwrites the earlier entry.
	 */
	public static HashMap<String, HashMap<String, String>> hmJdbcDB = new HashMap<String,  HashMap<String, String>>();
	String user = "";
	
	
	/**
	 * Derives the zip path from the inventory path: for "/data/srv1_report.xml", dir is "/data/"
	 * and zipFile is "/data/srv1_weblogicConfigs.zip". The file name must contain an underscore,
	 * or the substring call throws.
	 */
	public WeblogicConfigParser(String xml)
	{	
		this.xml = xml;
		xmlFileOnly = xml.substring(xml.lastIndexOf(File.separator) + 1);
		dir = xml.substring(0, xml.lastIndexOf(File.separator) + 1);
		zipFile = dir + xmlFileOnly.substring(0,xmlFileOnly.lastIndexOf("_")) + "_weblogicConfigs.zip";	
		
		try {
			zip = new ZipFile(zipFile);
			
			Enumeration<? extends ZipEntry> zes = zip.entries();
			
			while(zes.hasMoreElements())
			{
				ZipEntry zen = zes.nextElement();
				lstEntry.add(zen.getName());
			}
			zip.close();
			
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setValidating(false);
			dbf.setIgnoringComments(true);
			DocumentBuilder db = null;
			try {
				db = dbf.newDocumentBuilder();
				// Any DTD or external entity referenced by the document resolves to empty content
				// instead of being loaded, so parsing does not depend on those files being
				// reachable.
				db.setEntityResolver(new EntityResolver()
				{
					public InputSource resolveEntity(String publicId,
							String systemId) throws SAXException, IOException {
						return
								new InputSource(new StringReader(""));
					}
				});
				
				Document doc = db.parse(xml);
				NodeList nl = doc.getElementsByTagName("domainWeblogic");
				
				
				
				if( null != nl && nl.getLength() > 0)
				{
					String district_name = "";
					
					int nbDomainWLS = nl.getLength();
					// Domains are handled one after another, and each call to traitementConfigXml
					// overwrites rootZipFile and the static maps, so the order of elements is the
					// order of sections in the report.
					for (int i=0;i < nbDomainWLS ;i++){
						
						NamedNodeMap nnm = nl.item(i).getAttributes();
						// an element without user names no domain to analyse
						if (null == nnm.getNamedItem("user")) continue;
						
						if(null != nnm.getNamedItem("user")){
							
							user = nnm.getNamedItem("user").getNodeValue();
							
							
							//  Remplissage de StringBuilder
							strB.append("<dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("<br/> Analysis of Weblogic domain with user : ").append(user).append("</div></dt>");
							
							// configXml is a field set only for elements that carry "user", and
							// those must also have domainConfig and filesConfig.
							configXml = nnm.getNamedItem("domainConfig").getNodeValue();
							
							strB.append("<dd>").append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("<b>").append("Weblogic main conf file = ").append("</b>").append(nnm.getNamedItem("domainConfig").getNodeValue()).append("</div></dd>");
							strB.append("<dd>").append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("<b>").append("Others configs files = ").append("</b>").append(nnm.getNamedItem("filesConfig").getNodeValue()).append("</div></dd>");
							
							strB.append("</dl>");
						}
						
						// Reached only for elements carrying user, because of the continue above,
						// so configXml always holds the current element's domainConfig here;
						// traitementConfigXml returns its HTML even when its parsing stopped
						// partway.
						strB.append("<dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("<br/> Analysis of  : ").append(configXml).append("</div></dt>");
						String strTemp = traitementConfigXml();
						strB.append(strTemp);
						
						strB.append("</dl>");
						
						
						
					}
					
					
				}
				
				
				
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	
	/**
	 * Analyses one domain's main config file and returns its HTML section. The header facts come
	 * first, then the machine table filled by remplissageHashMapMachWeblo, then one block per JDBC
	 * data source and the pool table. If config.xml lacks domain/name, domain-version,
	 * admin-server-name or the admin server's machine, item(0) is null and the resulting
	 * NullPointerException escapes to the constructor's caller.
	 */
	private String traitementConfigXml() {
		
		StringBuilder sb = new StringBuilder();
		StringBuilder nomFichier = new StringBuilder();
		
		// For "/u01/dom1/config/config.xml", dirNoSlash is "+u01+dom1" and zipEntry is
		// "config.xml". The path must contain "/config/", otherwise lastIndexOf gives -1 and
		// substring throws.
		String dirNoSlash = configXml.substring(0,configXml.lastIndexOf("/config/")).replaceAll("/", "+");
		String zipEntry = configXml.substring(configXml.lastIndexOf("/")+1);
		
		// Creation d'une variable root globale
		rootZipFile = "confWeblo/" + dirNoSlash;
		
		
		String zipEntryDir = rootZipFile + "/" + zipEntry;
		
		String newLocationFile = dir + zipEntry.trim();
		
		
		// The entry name and the destination under dir are handed to ZipTools.extractFile; the
		// parse below then reads the file at newLocationFile.
		ZipTools.extractFile(zipFile,zipEntryDir,newLocationFile);
		
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		dbf.setIgnoringComments(true);
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
			db.setEntityResolver(new EntityResolver()
			{
				public InputSource resolveEntity(String publicId,
						String systemId) throws SAXException, IOException {
					return
							new InputSource(new StringReader(""));
				}
			});
			
			File fXmlFile = new File(newLocationFile);
			org.w3c.dom.Document doc = db.parse(fXmlFile);
			
			
			XPath xPath =  XPathFactory.newInstance().newXPath();
			
			
			NodeList nodeList = null;
			
			String expression = "//domain/name/text()";
			nodeList = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
			sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append("domain_name =  ").append(nodeList.item(0).getNodeValue()).append("</div></dd>");
			
			
			expression = "//domain/domain-version/text()";
			nodeList = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
			sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append("domain_version =  ").append(nodeList.item(0).getNodeValue()).append("</div></dd>");
			
			
			expression = "//admin-server-name/text()";
			nodeList = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
			
			String nomSrvAdm = nodeList.item(0).getNodeValue();
			// Finds the machine of the admin server. With admin-server-name "AdminServer", the
			// query selects the machine text of the server whose name is exactly "AdminServer".
			// Names are placed between single quotes, so one containing a quote makes the
			// expression fail.
			expression = "//server/name[text()='" + nomSrvAdm +  "']/../machine/text()";
			nodeList = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
			String nomMach = nodeList.item(0).getNodeValue(); 
			sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append("admin-server-name =  ").append("<b>").append(nomSrvAdm).append("</b> on machine : ").append("<b>").append(nomMach).append("</b></div></dd>");
			
			
			expression = "//server/name/text()";
			nodeList = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
			// Counts server name text nodes, so a server element without a name is not counted.
			int nbSrv = nodeList.getLength();
			
			sb.append("<dd>").append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("Number total of WebLogic servers of the domain =  ").append("<b>").append(nbSrv).append("</b></div></dd>");
			
			
			int nbmachsph = 0;
			
			List<String> lstAddresses = new ArrayList<String>();
			expression = "//server/listen-address/text()";
			
			nodeList = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
			String listenAdd = "";
			int nbAdd = nodeList.getLength();
			for(int i = 0 ; i < nbAdd; i++)
			{
				listenAdd = nodeList.item(i).getNodeValue();
				if(!lstAddresses.contains(listenAdd))
					lstAddresses.add(listenAdd);
				
				
			}
			
			sb.append("<dd>").append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("Number total of differents VMs or physical machines =  ").append("<b>").append(lstAddresses.size()).append("</b></div></dd>");
			
			expression = "//app-deployment/name/text()";
			
			nodeList = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
			String nomAppli = "";
			String targetAppli = "";
			sb.append("<br/>");
			int nbAppl = nodeList.getLength();
			for(int i = 0 ; i < nbAppl; i++)
			{
				nomAppli = nodeList.item(i).getNodeValue();
				expression = "//app-deployment/name[text()='" + nomAppli +"']/../target/text()";
				NodeList targetList = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
				// none for an application without target
				targetAppli = targetList.getLength() > 0 ? targetList.item(0).getNodeValue() : "";
				// The target list is split on commas and semicolons to count servers:
				// "AdminServer,ms1;ms2" gives 3. Parts keep their spaces, and if the same
				// application name appears twice, only the first target text is used.
				String[] tabTarget = targetAppli.isEmpty() ? new String[0] : targetAppli.split(",|;");
				
				sb.append("<dd>").append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("Application :").append("<b>").append(nomAppli).append("</b>").append(" is deployed on : ").append("<b>").append(tabTarget.length).append("</b>").append(" Weblogic servers ").append("</div></dd>");
				sb.append("<dd>").append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("<b>").append(nomAppli).append("</b>").append(" deployed on : ").append(targetAppli.replaceAll(",|;" ," ")).append("</div></dd><br/>");
			}
			
			// Reparses the copied file and refills hmMachWeblo; it has to run before the loop
			// below reads that map.
			remplissageHashMapMachWeblo(fXmlFile);
			
			sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
			sb.append("<table border=\"1\">");
			sb.append("<tr><th>Machines</th><th>Weblogic Servers/listen-port/Keep_Alive</th></tr>");
			// HashMap iteration gives no fixed row order. Each server string is followed by " ; ",
			// including the last.
			for(String mach : hmMachWeblo.keySet())
			{
				Object[] strW = hmMachWeblo.get(mach).toArray();
				
				String strT = "";
				for(Object server : strW)
				{
					strT = strT + (String)server + " ; ";
				}
				
				sb.append("<tr><td>").append(mach).append("</td><td>").append(strT).append("</td></tr>");
			}
			sb.append("</table>");
			sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("<br/>List of used JDBC DataSources") ;
			
			
			// the data sources of this domain only
			hmJdbcDB.clear();
			expression = "//jdbc-system-resource/name/text()";
			nodeList = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
			int nbJdbc = nodeList.getLength();
			for(int i=0 ; i < nbJdbc; i++)
			{
				HashMap<String, String> hM = new HashMap<String, String>();
				String xmlJdb =  nodeList.item(i).getNodeValue();
				
				expression = "//jdbc-system-resource/name[text()='" + xmlJdb + "']/../descriptor-file-name/text()";
				NodeList nodeList2 = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
				// Each data source must have a descriptor-file-name text, or item(0) is null and
				// the call fails.
				String nomFich = nodeList2.item(0).getNodeValue();
				
				expression = "//jdbc-system-resource/name[text()='" + xmlJdb + "']/../target/text()";
				NodeList targetList = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
				// none for a data source without target
				String targets = targetList.getLength() > 0 ? targetList.item(0).getNodeValue() : "";
				String[] t = targets.isEmpty() ? new String[0] : targets.split(",|;");
				
				sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("<br/>JDBC DataSources : <b>" +xmlJdb+ "</b> in file <b>" +nomFich+ "</b> deployed on <b>" +t.length+ "</b> Weblogic Servers") ;
				// These two values are what tablePoolJDBC later multiplies; the target count is
				// stored as text and parsed back there.
				hM.put("nomFichier", nomFich);
				hM.put("nbServers", Integer.toString(t.length));
				
				hmJdbcDB.put(xmlJdb, hM);
				// Only the last path segment is passed on: "jdbc/myDS-jdbc.xml" becomes
				// "myDS-jdbc.xml", which contenuFichier looks up directly under rootZipFile.
				sb.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append(contenuFichier(nomFich.substring(nomFich.lastIndexOf("/")+1))).append("</div>");
				
			}
			
			sb.append("<br>").append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
			
			// Called only after the loop, so hmJdbcDB holds every data source of this domain.
			sb.append(tablePoolJDBC());
			
			
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}
	
	
	/**
	 * Builds one row per data source. The totals are the target count times the pool sizes from
	 * its descriptor: 2 servers with initial-capacity 5 and max-capacity 20 give 10 and 40.
	 * minMaxPool runs three times per row, and each run extracts and reads the descriptor again.
	 */
	private String tablePoolJDBC() {
		
		StringBuilder sB = new StringBuilder();
		sB.append("<table border=\"1\">");
		sB.append("<tr><th>Name DataSource</th><th>URL DataSource</th><th>Number Deployments</th><th>Total initPool</th><th>Total maxPool</th></tr>");
		
		
		for( String nomDB : hmJdbcDB.keySet())
		{
			sB.append("<tr><td>").append(nomDB)
													.append("</td><td>").append(minMaxPool(hmJdbcDB.get(nomDB).get("nomFichier"))[0])
													.append("</td><td>").append(hmJdbcDB.get(nomDB).get("nbServers"))
													.append("</td><td>").append(Integer.parseInt(hmJdbcDB.get(nomDB).get("nbServers")) * Integer.parseInt(minMaxPool(hmJdbcDB.get(nomDB).get("nomFichier"))[1]))
													.append("</td><td>").append(Integer.parseInt(hmJdbcDB.get(nomDB).get("nbServers")) * Integer.parseInt(minMaxPool(hmJdbcDB.get(nomDB).get("nomFichier"))[2]))
													.append("</td></tr>");
		}
		
		sB.append("</table>");
		
		
		return sB.toString();
		
	}
	
	/**
	 * Reads a JDBC descriptor and returns {url, initial capacity, max capacity}. Fields that are
	 * absent or unreadable stay "", "0" and "0", so the multiplications in tablePoolJDBC still
	 * parse.
	 */
	String[] minMaxPool(String nomFichier)
	{
		
		
		// Drops everything up to the first slash: "jdbc/myDS-jdbc.xml" gives "myDS-jdbc.xml", and
		// a name without a slash is kept whole. The extracted copy is not deleted afterwards.
		String zipEntryDir2 = rootZipFile + "/" + nomFichier.substring(nomFichier.indexOf("/")+1 );
		String DBFile = dir + nomFichier.substring(nomFichier.indexOf("/") +1).trim();
		
		String urlDB = "";
		String minPool = "0";
		String maxPool = "0";
		
		ZipTools.extractFile(zipFile,zipEntryDir2,DBFile);
		
		
		FileInputStream is = null;
		try{
			is = new FileInputStream(new File(DBFile));
			// The buffer is sized from the channel's length, so one read is expected to fill it
			// with the whole file, which is then decoded with the platform charset.
			byte[] disc = new byte[(int)is.getChannel().size()];
			is.read(disc);
			
			String contenuFichierA = new String(disc);
			// The dot does not cross line breaks and the greedy .* backtracks, so the capture
			// starts at the last "jdbc" on the url line and runs up to the next "<". For example,
			// "<url>jdbc:oracle:thin:@h:1521:db</url>" yields "jdbc:oracle:thin:@h:1521:db".
			String pattern = "\\<url\\>.*(jdbc[^\\<]+)";
			
			Matcher matcher = Pattern.compile(pattern).matcher(contenuFichierA);
			
			if(matcher.find())
			{
				urlDB = matcher.group(1);
			}
			
			
			// Skips any non-digits, line breaks included, after the tag and captures the first run
			// of digits: "<initial-capacity>5</initial-capacity>" yields "5". Only the first
			// occurrence in the file counts.
			pattern = "\\<initial-capacity\\>[^\\d]*(\\d+)";
			matcher = Pattern.compile(pattern).matcher(contenuFichierA);
			if(matcher.find())
			{
				minPool = matcher.group(1);
			}
			pattern = "\\<max-capacity\\>[^\\d]*(\\d+)";
			matcher = Pattern.compile(pattern).matcher(contenuFichierA);
			if(matcher.find())
			{
				maxPool = matcher.group(1);
			}
			
			
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(null != is)
			{
				try {
					is.getChannel().close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
		
		
		return new String[]{urlDB,minPool,maxPool};
	}	
	
	/**
	 * Returns a descriptor file as HTML-escaped lines, each ending in a break, so it can be shown
	 * verbatim. The file is extracted under dir, read, then deleted.
	 */
	private String contenuFichier(String config)
	{
		StringBuilder contenu = new StringBuilder();
		String zipEntryFile = rootZipFile + "/" + config;
		String newLocationFile = dir + config.trim();
		ZipTools.extractFile(zipFile,zipEntryFile,newLocationFile);
		RandomAccessFile dis = null;
		
		try {
			dis = new RandomAccessFile(newLocationFile, "r");
			
			String line = "";
			
			// RandomAccessFile.readLine turns each byte into one char without charset decoding, so
			// non-ASCII text appears byte by byte.
			while(null != (line = dis.readLine()))
			{
				
				// Angle brackets and spaces become entities so the XML shows as text. Any line
				// mentioning password-encrypted is replaced whole by a fixed masked line, dropping
				// everything else on it.
				if(!line.contains("password-encrypted"))
					contenu.append(line.replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll(" ", "&nbsp;")).append("</br>");
				else
					contenu.append("&nbsp;&nbsp;&nbsp;&lt;password-encrypted&gt;xxxxxxxxxxxxxxxxx&lt;/password-encrypted&gt").append("</br>");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(null != dis)
			{
				try {
					dis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		
		
		// The extracted copy is removed even when reading it failed.
		File file = new File(newLocationFile);
		file.delete();
		
		
		
		
		
		return contenu.toString();
		
	}
	
	
	
	
	/**
	 * Rebuilds hmMachWeblo from a config file: machine name maps to
	 * "server/listen-port/keep-alive" entries for each server element naming that machine. It
	 * clears the map first, so only this domain's machines remain.
	 */
	private void remplissageHashMapMachWeblo(File fXmlFile) {
		
		hmMachWeblo.clear();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setValidating(false);
		dbf.setIgnoringComments(true);
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
			db.setEntityResolver(new EntityResolver()
			{
				public InputSource resolveEntity(String publicId,
						String systemId) throws SAXException, IOException {
					return
							new InputSource(new StringReader(""));
				}
			});
			
			Document doc = db.parse(fXmlFile);
			
			
			XPath xPath =  XPathFactory.newInstance().newXPath();
			
			String expression = "//server/machine/text()";
			
			NodeList machines = null;
			NodeList list = null;
			NodeList nodeList = null;
			String nomMach = "" ;
			machines = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
			List<String> lstMach = new ArrayList<String>();
			
			int nbMach = machines.getLength();
			// Collects distinct machine names in document order, so each machine is queried once.
			for (int i = 0 ; i < nbMach; i++)
			{
				if(!lstMach.contains(machines.item(i).getNodeValue()))
					lstMach.add(machines.item(i).getNodeValue());
			}
			
			for ( String m : lstMach)
			{
				// Selects the names of all servers whose machine text equals m exactly.
				expression = "//server/machine[text()="+"'"+ m + "'" +"]/../name/text()";
				nodeList = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
				int nbServeurs = nodeList.getLength();
				
				for(int j = 0; j < nbServeurs; j++)
				{ 
					if(!hmMachWeblo.containsKey(m))
					{
						List<String> lstServ = new ArrayList<String>();
						hmMachWeblo.put(m, lstServ);
					}
					
					String strWebl = nodeList.item(j).getNodeValue();
					
					NodeList lp = null;
					// The listen port and keep-alive flag are looked up by server name; if either
					// is missing, its place in the entry stays empty.
					expression = "//server/name[text()="+"'"+ strWebl + "'" +"]/../listen-port/text()";
					lp = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
					
					expression = "//server/name[text()="+"'"+ strWebl + "'" +"]/../web-server/keep-alive-enabled/text()";
					NodeList lka = (NodeList) xPath.compile(expression).evaluate(doc, XPathConstants.NODESET);
					
					if(!hmMachWeblo.get(m).contains(strWebl))
					{	
						List<String> ll = hmMachWeblo.get(m);
						String listenPort = "";
						String keepAliveEnable = "";
						
						if (lp.getLength() > 0) listenPort = lp.item(0).getNodeValue();
						if (lka.getLength() > 0) keepAliveEnable = lka.item(0).getNodeValue(); 
						
						// An entry reads like "ms1/7001/true", or "ms1//" when neither value
						// exists.
						ll.add(strWebl + "/" + listenPort + "/" + keepAliveEnable);  // ajout du serveur weblogic et du listen port
						hmMachWeblo.put(m,ll);
					}
				}
				
			}
			
			
			
			
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		
		
	}
	
	
	/**
	 * Returns the report built by the constructor, empty if the zip could not be opened.
	 */
	public String html()
	{
		return strB.toString();
	}
	
	
	
	
	
	
}
