/*
 * Builds an HTML report on Apache, PHP and mod_jk settings from an XML description and a companion
 * zip of the configuration files. The constructor derives the zip path from the XML path, lists
 * the zip's entries, reads the attributes of each ApacheConfig element, and appends header markup
 * to strB before passing mainConf to traitementMainConf. That method reads the main conf from the
 * zip, checks MPM, logging and virtual host directives, and follows Include lines through
 * traiterIncludedFiles into traiterPhp, traiterModJk and traiterWorkers. Fields such as mainConf,
 * phpIni, fichiersConfig, rootZipFile, workersFile and workersUsedList carry values between these
 * calls, so traiterModJk must run before traiterWorkers. html() returns the markup gathered in
 * strB.
 */
package com.obvavan.reports.apache;

import com.obvavan.utils.ZipTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This class provide a low level analyse of Apache/PHP/MySql configuration files
 * 
 */

public class ApacheConfigParser {

	/**
	 * Path given to the constructor; its directory and the part of its name before the last "_"
	 * locate the zip of configuration files.
	 */
	String xml = "";
	/**
	 * Report markup for the whole instance, returned by html(); the private methods build into
	 * their own local builder of the same name, and the constructor appends their results here.
	 */
	StringBuilder strB = new StringBuilder();
	/**
	 * Full path of the companion zip; each extraction call reads from it.
	 */
	String zipFile = "";
	String xmlFileOnly = "";
	String dir = "";
	/**
	 * Opened in the constructor only to list entry names into lstEntry.
	 */
	ZipFile zip = null;
	/**
	 * "apacheConfigs/" plus the main conf's directory with "/" turned into "+".
	 * traitementMainConf, traiterModJk and traiterPhp each set it; traiterWorkers reads it and
	 * traitementMainConf passes it to traiterIncludedFiles.
	 */
	String rootZipFile = "";
	/**
	 * Every entry name in the zip, in enumeration order; traiterIncludedFiles matches the Include
	 * patterns against these names.
	 */
	ArrayList<String> lstEntry = new ArrayList<String>();
	/**
	 * Path from the phpIni attribute; while it is empty, traitementMainConf skips the php.ini
	 * analysis even when php.conf is included.
	 */
	String phpIni = "";
	/**
	 * Value of the fichiersConfig attribute; the mod_jk step splits it on ";" to find the mod_jk
	 * .conf file name.
	 */
	String fichiersConfig = "";
	/**
	 * Keeps its value across ApacheConfig elements, so an element without a mainConf attribute is
	 * analysed with the previous element's main conf, or with "" for the first one.
	 */
	String mainConf = "";
	/**
	 * Worker names from JkMount lines, each followed by ";". Only traiterModJk changes it, and
	 * only by appending, so names gathered from one element stay for later ones.
	 */
	String workersUsedList = "";
	/**
	 * Whole JkWorkersFile line from the mod_jk conf, directive name included; traiterWorkers keeps
	 * only the text after its last "/".
	 */
	String workersFile = "";

	/**
	 * Static, so every instance shares it. The modules attribute resets and sets it,
	 * traitementMainConf reads it to choose the prefork or worker checks, and an element without
	 * modules keeps the last value set.
	 */
	public static boolean boolPrefork = false;

	/**
	 * Errors from the zip and the XML parser are printed, and html() then returns whatever markup
	 * was built before the failure. The XML name must contain "_"; without one, lastIndexOf gives
	 * -1 and substring(0, -1) throws.
	 */
	public ApacheConfigParser(String xmlconfigs) {

		xml = xmlconfigs;
		// With no separator in the path, lastIndexOf gives -1, so the name is the whole string and
		// dir becomes "".
		xmlFileOnly = xml.substring(xml.lastIndexOf(File.separator) + 1);
        //To extract the configuration files, we need to know the directory of the XML file
		dir = xml.substring(0, xml.lastIndexOf(File.separator) + 1);
		// Example: "/data/srv1_config.xml" gives dir "/data/", xmlFileOnly "srv1_config.xml" and
		// zipFile "/data/srv1_apacheConfigs.zip".
		zipFile = dir + xmlFileOnly.substring(0, xmlFileOnly.lastIndexOf("_")) + "_apacheConfigs.zip";

		try {
			// If the zip cannot be opened, the exception is printed, lstEntry stays empty and XML
			// parsing still goes ahead.
			zip = new ZipFile(zipFile);
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e
					.hasMoreElements();) {
				lstEntry.add(e.nextElement().getName());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		DocumentBuilderFactory xmlFactory = DocumentBuilderFactory.newInstance();
		xmlFactory.setValidating(false);
		xmlFactory.setIgnoringComments(true);
		DocumentBuilder docBuilder;
		try {
			docBuilder = xmlFactory.newDocumentBuilder();
			// Each external entity, such as a DOCTYPE's DTD, resolves to empty input, so the
			// parser does not load it and parses the document without it.
			docBuilder.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
						throws SAXException, IOException {

					return new InputSource(new StringReader(""));
				}
			});
			// DocumentBuilder.parse(String) takes its argument as a URI.
			Document doc = docBuilder.parse(xmlconfigs);
			NodeList lst = doc.getElementsByTagName("ApacheConfig");
			if (null != lst && lst.getLength() > 0) {
		
				String mainNode = "";
				String versionApache = ""; 
				Pattern p;
				Matcher m;
			
			
				// Each ApacheConfig element adds one header block and then one traitementMainConf
				// section to strB.
				for(int i =0 ;i < lst.getLength(); i++){
				
					Node itemNode = lst.item(i);
					NamedNodeMap nNamedMap = itemNode.getAttributes();
				
					if (null != nNamedMap.getNamedItem("mainConf")) {
						
						mainConf = nNamedMap.getNamedItem("mainConf")
								.getNodeValue();

						strB.append("<dl><dt>")
						.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
						.append("<br/> Analysis of ").append(mainConf)
						.append("</div></dt>");

						strB.append("<dd>")
							.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
							.append("Apache file main conf=").append(mainConf)
							.append("</div></dd>");
					}

					if (null != nNamedMap.getNamedItem("version")) {

						mainNode = nNamedMap.getNamedItem("version")
								.getNodeValue();

						// Example: version "Server version: Apache/2.2.15 (Unix)" matches
						// "Apache/2.2.15", and element 1 of the split on "/" gives "2.2.15". A
						// match with no "/" makes the [1] index throw, and none of the catch
						// blocks below handle that exception. versionApache is declared outside
						// the loop, so an element without a version attribute reuses the previous
						// version.
						p = Pattern.compile("Apache[^\\s]+");
						m = p.matcher(mainNode);
						if (m.find()) {
							versionApache = m.group().split("/")[1];
						}
						strB.append("<dd>")
								.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
								.append(mainNode).append("</div></dd>");
					}

					if (null != nNamedMap.getNamedItem("fichiersConfig")) {

						fichiersConfig = nNamedMap.getNamedItem("fichiersConfig").getNodeValue();
						strB.append("<dd>")
							.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
							.append("fichiersConfig = ").append(fichiersConfig)
							.append("</div></dd>");

					}
					if (null != nNamedMap.getNamedItem("modules")) {

						mainNode = nNamedMap.getNamedItem("modules")
								.getNodeValue();

						strB.append("<dd>")
								.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
								.append(mainNode).append("</div>");
						
						// Reset first so that each element with a modules attribute decides
						// prefork from its own text.
						boolPrefork=false;

						// Any occurrence of "prefork" in the modules text selects prefork; every
						// other modules text falls through to the worker branch.
						if (mainNode.contains("prefork")) {
							// apache utilise le module prefork (multiprocess )
							boolPrefork = true;

							strB.append("<dd>")
									.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
									.append("Apache " + versionApache + " mode prefork (processes) ")
									.append("</div></dd>");
				
						} else {// apache must be in worker
						
							strB.append("<dd>")
									.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
									.append("Apache " + versionApache + " mode worker (threads) ")
									.append("</div></dd>");
					
						}

					}
					if (null != nNamedMap.getNamedItem("phpIni")) {

						strB.append("<dd>")
								.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
								.append("PHP is configured in file =")
								.append(nNamedMap.getNamedItem("phpIni")
										.getNodeValue())
								.append("</div></dd>");

						// Read after the markup so traitementMainConf, called just below, sees
						// this element's php.ini path.
						phpIni = nNamedMap.getNamedItem("phpIni")
								.getNodeValue();

					}

					strB.append("</div></dl>");

					// Called for every element, including one with no mainConf attribute, which
					// then uses the field's current value.
					strB.append(traitementMainConf(mainConf));
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Example: mainConf "/etc/httpd/conf/httpd.conf" gives mainConfClean "+etc+httpd+conf+",
	 * strMainConf "httpd.conf", rootZipFile "apacheConfigs/+etc+httpd+conf+", entry
	 * "apacheConfigs/+etc+httpd+conf+/conf/httpd.conf" and local copy dir + "httpd.conf". The copy
	 * is parsed twice: as Properties for single directives, and as raw text for the regex scans of
	 * blocks and repeated lines.
	 */
	private String traitementMainConf(String mainConf) {

		// Local builder shadowing the field; its text is returned and the constructor appends it
		// to the field.
		StringBuilder strB = new StringBuilder();
		// Warnings gathered during every check below and written as one bold block near the end.
		StringBuilder strWarn = new StringBuilder();
		String strMainConf = "";
		String mainConfClean = mainConf.substring(0,
				mainConf.lastIndexOf("/") + 1).replaceAll("/", "+");
		strMainConf = mainConf.substring(mainConf.lastIndexOf("/") + 1);

		rootZipFile = "apacheConfigs/" + mainConfClean;
		String fileInZip = rootZipFile + "/conf/" + strMainConf;
		String fileExtract = dir + strMainConf.trim();
		// The entry is written to fileExtract and then read back. If no file appears there, the
		// FileInputStream below throws FileNotFoundException and only an empty string is returned.
		ZipTools.extractFile(zipFile,fileInZip,fileExtract);
		FileInputStream fis = null;
		RandomAccessFile raf = null;
		try {

			fis = new FileInputStream(fileExtract);
			Properties props = new Properties();
			// Properties.load splits each line at the first whitespace, so "Timeout 300" becomes
			// key Timeout with value "300". Lines starting with "#" are skipped, and for a
			// repeated directive the last occurrence wins.
			props.load(fis);
			raf = new RandomAccessFile(fileExtract, "r");
			// Holds the whole file as bytes; new String then decodes them with the platform
			// default charset.
			byte[] buffer = new byte[(int) raf.length()];
			raf.readFully(buffer);
			String strBuffer = new String(buffer);

			// =================================
			// General configuration
			// =================================
			strB.append("<dl><dt>").append("</div></dt>");
			// An absent Timeout is printed as "Timeout null".
			strB.append("<dd>")
					.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
					.append("Timeout " + props.getProperty("Timeout")).append(
							"</div></dt>");

			String keepAlive = props.getProperty("KeepAlive");

			strB.append("<dd>")
					.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
					.append("KeepAlive " + props.getProperty("KeepAlive"))
					.append("</div></dd>");

			// getProperty returns null when KeepAlive is absent, as when LogLevel or CustomLog below
			// are: each is then taken as not set.
			if ("on".equalsIgnoreCase(keepAlive)) {
				strB.append("<dd>")
						.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
						.append("MaxKeepAliveRequests "
								+ props.getProperty("MaxKeepAliveRequests"))
						.append("</div></dd>");
				strB.append("<dd>")
						.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
						.append("KeepAliveTimeout "
								+ props.getProperty("KeepAliveTimeout"))
						.append("</div></dd>");
			}

			// =================================
			// Analyse de la conf prefork ou worker
			// =================================

			if (boolPrefork) {

				// Matches from "IfModule prefork.c" up to the next "<", which is the block body
				// before its closing tag. Only the first such block is read, and the text up to
				// the first ">" is dropped so that only directive lines remain.
				Pattern p = Pattern.compile("IfModule prefork.c[^<]+");
				Matcher m = p.matcher(strBuffer);
				if (m.find()) {

					String infosPrefork = m.group();
					infosPrefork = infosPrefork.substring(infosPrefork
							.indexOf(">") + 1);
					StringReader sr = new StringReader(infosPrefork);
					Properties propsPrefork = new Properties();
					// Loads the block body as Properties, so "StartServers 8" becomes key
					// StartServers.
					propsPrefork.load(sr);
					sr.close();

					strB.append("<dd><dl><dt>")
							.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
							.append("Configuration prefork :")
							.append("</div></dt>");

					// Keys come out in hash table order, not file order.
					for (Enumeration<?> e = propsPrefork.keys(); e
							.hasMoreElements();) {
						String strKey = (String) e.nextElement();

						strB.append("<dd>")
								.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
								.append(strKey).append(" ")
								.append((String) propsPrefork.getProperty(strKey))
								.append("</div></dd>");

					}

					strB.append("</div></dl>");// fin dl

					// =================================
					// Analyse de la conf Apache
					// vérification warning performances Apache
					// =================================

					if (!propsPrefork.containsKey("StartServers")) {

						strWarn.append("Mode prefork : set a value to StartServers <br/>");
					}

					if (!propsPrefork.containsKey("MinSpareServers")) {

						strWarn.append("Mode prefork : set a value to MinSpareServers <br/>");
					}

					if (!propsPrefork.containsKey("MaxSpareServers")) {

						strWarn.append("Mode prefork : set a value to MaxSpareServers <br/>");
					}

					if (!propsPrefork.containsKey("ServerLimit")) {

						strWarn.append("Mode prefork : set a value to ServerLimit <br/>");
					}

					if (!propsPrefork.containsKey("MaxClients")) {

						strWarn.append("Mode prefork : set a value to MaxClients <br/>");
					}

					// Rule: 0 gives no warning, 1 to 9999 warns, and 10000 or more is accepted, so
					// "4000" warns and "0" does not. An absent value also warns. A non-numeric
					// value throws NumberFormatException, which the IOException handlers do not
					// catch. When no prefork block is found, no prefork warning is added at all.
					if (propsPrefork.containsKey("MaxRequestsPerChild")) {
						if (Integer.parseInt(propsPrefork.getProperty(
								"MaxRequestsPerChild").trim()) != 0
								&& Integer.parseInt(propsPrefork.getProperty(
										"MaxRequestsPerChild").trim()) < 10000) {
							strWarn.append("Mode prefork : set a value to MaxRequestsPerChild >=10000 <br/>");
						}
					} else {

						strWarn.append("Mode prefork : set a value to MaxRequestsPerChild >=10000 <br/>");
					}

				}
			} else {
				// worker mode
				Pattern p = Pattern.compile("IfModule worker.c[^<]+");
				// Same extraction as the prefork branch, on the first "IfModule worker.c" block.
				Matcher m = p.matcher(strBuffer);
				if (m.find()) {

					String infosWorker = m.group();
					infosWorker = infosWorker.substring(infosWorker
							.indexOf(">") + 1);
					StringReader sr = new StringReader(infosWorker);
					Properties propsWorker = new Properties();
					propsWorker.load(sr);
					sr.close();

					strB.append("<dd><dl><dt>")
							.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
							.append("Configuration worker :")
							.append("</div></dt>");

					for (Enumeration<?> e = propsWorker.keys(); e
							.hasMoreElements();) {
						String strKey = (String) e.nextElement();

						strB.append("<dd>")
								.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
								.append(strKey).append(" ")
								.append((String) propsWorker.getProperty(strKey))
								.append("</div></dd>");

					}

					strB.append("</div></dl>");// end dl

					
					// =================================
					// L'objectif ici est d'analyser la configuration Apache
					// vérifier les différents warnings de performance
					// =================================

					if (!propsWorker.containsKey("StartServers")) {

						strWarn.append("Mode worker : set a value to StartServers <br/>");
					}

					if (!propsWorker.containsKey("MinSpareThreads")) {

						strWarn.append("Mode worker : set a value to MinSpareThreads <br/>");
					}

					if (!propsWorker.containsKey("MaxSpareThreads")) {

						strWarn.append("Mode worker : set a value to MaxSpareThreads <br/>");
					}

					if (!propsWorker.containsKey("ThreadsPerChild")) {

						strWarn.append("Mode worker : set a value to ThreadsPerChild <br/>");
					}

					if (!propsWorker.containsKey("MaxClients")) {

						strWarn.append("Mode worker : set a value to MaxClients <br/>");
					}

					// As in the prefork branch, the value is trimmed before parsing; a missing
					// MaxRequestsPerChild gives no warning.
					if (propsWorker.containsKey("MaxRequestsPerChild")
							&& Integer.parseInt(propsWorker
									.getProperty("MaxRequestsPerChild").trim()) != 0
							&& Integer.parseInt(propsWorker
									.getProperty("MaxRequestsPerChild").trim()) < 10000) {
						strWarn.append("Mode worker : put a value to MaxRequestsPerChild >=10000 <br/>");
					}

				} else {

					// Without a worker.c block, this is the only worker warning; the directive
					// checks above do not run.
					strWarn.append("Mode worker : put a value to MaxRequestsPerChild >=10000 <br/>");
				}
			}
			
			
			// =================================
			// Listen
			// =================================
			
			strB.append("<dd>")
					.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
					.append("Listen " + props.getProperty("Listen")).append(
							"</div></dd>");

			// =================================
			// LogLevel et CustomLog
			// =================================
			String strLogLevel = props.getProperty("LogLevel", "").trim();
			strB.append("<dd>")
					.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
					.append("LogLevel " + strLogLevel)
					.append("</div></dd>");

			// Compared after trimming and ignoring case, so "Warn" warns, while "error", "crit" or
			// an absent LogLevel ("") do not.
			if (strLogLevel.equalsIgnoreCase("debug")
					|| strLogLevel.equalsIgnoreCase("info")
					|| strLogLevel.equalsIgnoreCase("notice") 
					|| strLogLevel.equalsIgnoreCase("warn") ) {

				strWarn.append("LogLevel :<b> ").append(strLogLevel)
				.append("</b> => put a value to LogLevel less verbose as error for example  <br/>");
			}

			// Defaults to "" so that the split below still works when CustomLog is absent.
			String strCustomLog = props.getProperty("CustomLog", "");

			strB.append("<dd>")
					.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
					.append("CustomLog " + strCustomLog).append("</div></dd>");

			/*
			 * Add a warning if there is no response time (%D) in LogFormat
			 */

			// no format without a CustomLog, and then no LogFormat to check
			String[] tCustomLog = strCustomLog.split("\\s+");
			// Example: CustomLog "logs/access_log combined" splits into two tokens, so strFormat
			// is "combined", the LogFormat nickname to look for.
			String strFormat = tCustomLog.length > 1 ? tCustomLog[1] : "";

			// Requires a newline before LogFormat, so a LogFormat on the file's first line is not
			// found. The match includes the line's ending newline.
			Pattern p1 = Pattern.compile("\nLogFormat[^\n]+?\n");
			Matcher m1 = null;
			String strBLog = "";
			boolean boolRecherche = strFormat.length() > 0;
			String strBuffer2 = strBuffer;

			// Scans the LogFormat lines in order and stops at the first whose trimmed text ends
			// with strFormat. Example: 'LogFormat "%h %l %u %t \"%r\" %>s %b" common' is skipped
			// when looking for "combined". Only that one line is displayed and checked for %D.
			while (boolRecherche) {
				m1 = p1.matcher(strBuffer2);
				if (m1.find()) {
					String strLog = m1.group();
					if (strLog.trim().endsWith(strFormat)) {
						strBLog = strLog;
						strB.append("<dd>")
								.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
								.append(strBLog).append("</div></dd>");

						if (!strBLog.contains("%D")) {
							strWarn.append("LogFormat : Add the %D pattern to track durations of URLs. <br/>");
						}
						boolRecherche = false;
					} else {
						// Cuts one character before the end of the match so the consumed "\n"
						// becomes the leading "\n" the pattern needs for the next line. indexOf
						// finds the match start because no earlier text can be identical to the
						// first match.
						strBuffer2 = strBuffer2.substring(strBuffer2
								.indexOf(strLog)
								+ strLog.length() - 1);
					}
				} else {
					boolRecherche = false;
				}
			}

			// Recherche les hotes virtuels NameVirtualHost
			boolRecherche = true;
			strBuffer2 = strBuffer;
			// Has no trailing "\n", so the cut below can drop the whole match and the next line's
			// newline stays in place.
			p1 = Pattern.compile("\nNameVirtualHost[^\n]+");
			while (boolRecherche) {
				m1 = p1.matcher(strBuffer2);
				if (m1.find()) {
					String strLog = m1.group();

					strB.append("<dd>")
							.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
							.append(strLog).append("</div></dd>");
					// The match starts with "\n", so "\nNameVirtualHost *:80" splits into "",
					// "NameVirtualHost" and "*:80", and element 2 is the address.
					strWarn.append("httpd.conf defines a virtual host : "
							+ strLog.split("\\s+")[2] + "<br/>");

					strBuffer2 = strBuffer2.substring(strBuffer2
							.indexOf(strLog)
							+ strLog.length());

				} else {
					boolRecherche = false;
				}
			}

			// Recherche les hotes virtuels définis dans le main configuration
			// conf
			boolRecherche = true;
			strBuffer2 = strBuffer;
			// Lazily matches a VirtualHost block up to its closing tag, but only if every
			// character in between is in this class. For example, a block containing "." or "=" is
			// not matched from that start.
			p1 = Pattern.compile("\n<VirtualHost[\\s\\w\\:\\d\\*\\->#/\"%\\\\<]+?</VirtualHost>");
			while (boolRecherche) {
				m1 = p1.matcher(strBuffer2);
				if (m1.find()) {
					String strVirtualHost = m1.group();
					// Takes the opening tag's text without ">", for example "VirtualHost *:80";
					// element 1 of its split is then "*:80".
					Pattern p2 = Pattern.compile("[Vv]irtualHost[^>]+");
					Matcher m = p2.matcher(strVirtualHost);
					if (m.find()) {

						String strNameVirtualHost = m.group();
						strWarn.append("httpd.conf configures the virtual host : "
								+ strNameVirtualHost.split("\\s+")[1]
										+ "<br/>");

						strB.append("<dd><dl><dt>").append("</div></dt>");

						strB.append("<dd>")
								.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
								.append(strNameVirtualHost).append(
										"</div></dd></dl>");

					}
					traiterVirtualHost(strVirtualHost);
					// Continues after the whole block so that the next find starts with the
					// following block.
					strBuffer2 = strBuffer2.substring(strBuffer2
							.indexOf(strVirtualHost)
							+ strVirtualHost.length());
				} else {
					boolRecherche = false;
				}
			}

			/*
			 * Rechercher les directives Include de la conf
			 */
			p1 = Pattern.compile("\n[Ii]nclude[^\n]+?\n");
			m1 = null;
			boolRecherche = true;
			strBuffer2 = strBuffer;
			StringBuilder strBInclude = new StringBuilder();
			while (boolRecherche) {
				m1 = p1.matcher(strBuffer2);
				if (m1.find()) {
					String strInc = m1.group();
					strBInclude.append(strInc.replaceAll("\n", "").split(
							"\\s+")[1]).append(";");

					strB.append("<dd>")
							.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
							.append(strInc).append("</div></dd>");

					// cut before the line end that the match took, so that the next line's "\n" stays
					strBuffer2 = strBuffer2.substring(strBuffer2
							.indexOf(strInc) + strInc.length() - 1);
				} else {
					boolRecherche = false;
				}
			}

			// =================================
			// Liste des fichiers inclus dans la conf
			// =================================

			String strFichiersInclus = "";
			// traiterIncludedFiles runs only when at least one Include line was found, so
			// strFichiersInclus stays "" otherwise and the PHP and mod_jk sections below are
			// skipped.
			if (strBInclude.length() > 0) {
				// parcourir la liste des fichiers include
				String[] tableau = traiterIncludedFiles(rootZipFile,
						strBInclude);
				// Element 1 holds the matched mod_jk and php.conf entry names, each ending in ";";
				// element 0 holds the HTML list of every matched entry.
				strFichiersInclus = tableau[1];
				strB.append("<dd><dl><dt>")
						.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
						.append("Liste included configuration :")
						.append("</div></dt>");
				strB.append("<dd><dl><dt>")
						.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
						.append(tableau[0]).append("</div></dd></dl>");
			}

			// =================================
			// Warnings
			// =================================
			if (strWarn.length() > 0) {
				strB.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
						.append("<br/>").append(strWarn).append("</div>");

			}

			strB.append("</div></dl>").append("</dd></dl>");

			// PHP analysis needs both an included php.conf entry and a php.ini path from the XML.
			if (strFichiersInclus.contains("php.conf")) {
				if (phpIni.length() > 0) {
					// Analyse du php.ini
					strB.append("<dd><dl><dt>")
							.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
							.append("Analysis of file php.ini :").append(
									phpIni).append("</div></dt>");

					String tableau[] = traiterPhp(phpIni);

					strB.append(tableau[0]);
				}

			}
			strB.append("</div></dl>").append("</dd></dl>");

			// The mod_jk section depends on the include list, but the file name comes from
			// fichiersConfig. Example: "/etc/httpd/conf.d/mod_jk.conf;/etc/php.ini" gives strModJk
			// "mod_jk.conf". A fichiersConfig with no ";" leaves strModJk "" and no file name.
			if (strFichiersInclus.contains("mod_jk")) {

				String strModJk = "";
				if (fichiersConfig.contains(";")) {
					String[] tFichiersConfig = fichiersConfig.split(";");
					Pattern p2 = Pattern.compile(".*mod_jk.*\\.conf");
					Matcher m2;
					for (String fich : tFichiersConfig) {

						m2 = p2.matcher(fich);
						if (m2.find()) {
							String strTmp = m2.group();
							strModJk = strTmp.substring(strTmp
									.lastIndexOf("/") + 1);
							break;

						}

					}

				}

				strB.append("<dd><dl><dt>")
						.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
						.append("Analysis of file mod_jk :").append(strModJk)
						.append("</div></dt>");
				// Sets workersFile, workersUsedList and rootZipFile, which traiterWorkers reads
				// below, so this call must come first.
				String tableau[] = traiterModJk(strModJk);

				strB.append(tableau[0]);

				strB.append("</div></dl>").append("</dd></dl>");

				// Element 1 holds the mod_jk LogLevel warnings, shown only when there are any.
				if (tableau[1].length() > 0) {
					strB.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
							.append("<br/>").append(tableau[1]).append(
									"</div>");

				}

				strB.append("<dd><dl><dt>")
						.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
						.append("Analysis of file workers.properties :")
						.append(workersFile).append("</div></dt>");

				tableau = traiterWorkers();

				strB.append(tableau[0]);

				strB.append("</div></dl>").append("</dd></dl>");
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (null != fis) {
					fis.close();
				}
				if (null != raf) {
					raf.close();
				}

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// The extracted copy is removed after the try block, whether or not reading it succeeded.
		File f = new File(fileExtract);
		f.delete();

		return strB.toString();

	}

	/**
	 * Reads the workers file named on the JkWorkersFile line from the conf.d folder under
	 * rootZipFile, then reports each worker in workersUsedList according to its worker.<name>.type
	 * value. Returns the markup in element 0, and element 1 is always "".
	 */
	private String[] traiterWorkers() {

		StringBuilder strB = new StringBuilder();

		String mainConfClean = mainConf.substring(0,
				mainConf.lastIndexOf("/") + 1).replaceAll("/", "+");
		// Example: "JkWorkersFile /etc/httpd/conf.d/workers.properties" gives "workers.properties"
		// and the entry rootZipFile + "/conf.d/workers.properties".
		String strWorkerFile = workersFile
				.substring(workersFile.lastIndexOf("/") + 1);

		String fileInZip1 = rootZipFile + "/conf.d/" + strWorkerFile;
		String fileExtract = dir + strWorkerFile.trim();

		System.out.println("TraiterWorkers fileInZip1 =" + fileInZip1);
		ZipTools.extractFile(zipFile, fileInZip1, fileExtract);

		Properties props = new Properties();
		FileInputStream fis = null;
		try {
			// If the file is absent, props stays empty and every worker below is reported as not
			// defined.
			fis = new FileInputStream(new File(fileExtract));
			props.load(fis);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Drops the trailing ";" left by traiterModJk, so "lb1;ajp2;" becomes "lb1;ajp2"; empty
		// when no JkMount line was seen.
		String strWorkersUsed = workersUsedList.length() == 0 ? "" : workersUsedList.substring(0,
				workersUsedList.length() - 1);

		System.out.println("TraiterWorkers workers="+strWorkersUsed);
		strB.append("<dd><dl><dt>")
				.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
				.append("Mod_jk AJP workers  :").append("</div></dt>").append(
						"<dd><dl><dt>")
				.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">");

		// An empty list splits into a single "" element, so the loop still runs once, with an
		// empty worker name that is reported as not defined.
		String[] tworkers = strWorkersUsed.split(";");

		strB.append("workers.list=")
				.append(props.getProperty("worker.list", "")).append("<br/>");

		for (String strWorker : tworkers) {

			// Three cases on worker.<name>.type: absent or empty means not defined, "lb" gets the
			// load balancer listing, and any other type gets a plain dump of its keys.
			if ("".equals(props.getProperty("worker." + strWorker + ".type", ""))) {

				strB.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
						.append("Analyse worker in lb list  :").append(
								strWorker).append("</div></dt>").append(
								"<dd><dl><dt>")
						.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">");

				strB .append("<b>The worker ").append(strWorker).append(" is not defined in file ").append(strWorkerFile).append("</b><br/>");
				strB.append("</div></dd></dt></dl>");
			}

			else if (props.getProperty("worker." + strWorker + ".type")
					.equalsIgnoreCase("lb")) {

				String strWorkersList = "";
				strB.append("Load Balancers worker :  ").append(strWorker).append("<br/>");
				// balance_workers takes priority over balanced_workers. If neither key exists,
				// strWorkersList stays "" and its split gives one "" member. Every key contains
				// "", so that member's dump lists all properties.
				if (props
						.containsKey("worker." + strWorker + ".balance_workers")) {
					strB.append("Load Balancers workers :  ").append(props.getProperty("worker." + strWorker+ ".balance_workers", "")).append("<br/>");
					strWorkersList = props.getProperty("worker." + strWorker + ".balance_workers");
				}
				
				else if (props.containsKey("worker." + strWorker + ".balanced_workers")) {
					strB.append("Load Balancers workers : ").append(props.getProperty("worker." + strWorker	+ ".balanced_workers", "")).append("<br/>");
					strWorkersList = props.getProperty("worker." + strWorker	+ ".balanced_workers");
				 }
				
				// Keys are matched by substring, so worker "ajp1" also lists keys of "ajp10", such
				// as worker.ajp10.port.
				Collection<?> c = props.keySet();
				Iterator<?> itr = c.iterator();
				while (itr.hasNext()) {

					String str = (String) itr.next();
					if (str.contains(strWorker)) {

						strB.append(str).append("=").append(props.getProperty(str, "")).append("<br/>");
					}

				}
	
				// Example: "ajp1,ajp2" gives two member sections. Items are not trimmed, so "ajp1,
				// ajp2" looks for " ajp2" with a leading space.
				String[] tmpWorkers = strWorkersList.split(",");
				for (String strTmpWorker : tmpWorkers) {
					
					strB.append("</div></dd></dt></dl>");//fin dl précédente

					strB .append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
							.append("Analyse of First worker in lb list  :").append(strTmpWorker).append("</div></dt>").append("<dd><dl><dt>")
							.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">");

					c = props.keySet();
					itr = c.iterator();
					while (itr.hasNext()) {

						String str = (String) itr.next();
						if (str.contains(strTmpWorker)) {
							strB .append(str).append("=").append(props.getProperty(str, "")).append("<br/>");
						}

					}//fin while
				strB.append("</div></dd></dt></dl>");
				}//fin pour chaque worker du lb

			}

			else {

				strB
						.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
						.append("Analyse worker in lb list  :").append(
								strWorker).append("</div></dt>").append(
								"<dd><dl><dt>")
						.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">");

				Collection<?> c = props.keySet();
				Iterator<?> itr = c.iterator();
				while (itr.hasNext()) {

					String str = (String) itr.next();
					if (str.contains(strWorker)) {
						strB.append(str).append("=").append(
								props.getProperty(str, "")).append("<br/>");
					}

				}
				strB.append("</div></dd></dt></dl>");
			}// worker connecteur AJP

		}

		File f = new File(fileExtract);
		f.delete();
		strB.append("</div></dd></dt></dl>");
		strB.append("</dd></dl>");

		String tab[] = new String[2];
		tab[0] = strB.toString();
		tab[1] = "";
		return tab;
	}

	/**
	 * Scans the mod_jk conf line by line, skipping lines that start with "#". For LoadModule,
	 * JkWorkersFile, JkRequestLogFormat and JkLogLevel, the last matching line is kept whole. Each
	 * JkMount's last token is added to workersUsedList. Returns the markup in element 0 and the
	 * warnings in element 1, and sets rootZipFile and workersFile as side effects.
	 */
	private String[] traiterModJk(String strModJk) {
		StringBuilder strBModjk = new StringBuilder();

		String strLoadModule = "";
		String strJkLogFile = "";
		String strJkLogLevel = "";
	
		StringBuilder strWarnings = new StringBuilder();
		

		String mainConfClean = mainConf.substring(0, mainConf.lastIndexOf("/") + 1)
				.replaceAll("/", "+");

		// Computed the same way as in traitementMainConf, so for the same mainConf the value does
		// not change.
		rootZipFile = "apacheConfigs/" + mainConfClean;
		String fileInZip = rootZipFile + "/conf.d/" + strModJk;
		String fileExtract = dir + strModJk.trim();

		ZipTools.extractFile(zipFile,fileInZip,fileExtract);

		RandomAccessFile raf;
		try {
			// RandomAccessFile.readLine turns each byte into one char, so multi-byte characters
			// are not decoded.
			raf = new RandomAccessFile(new File(fileExtract), "r");
			String line = "";
			while ((line = raf.readLine()) != null) {
				if (!line.trim().startsWith("#")) {
					if (line.contains("LoadModule")) {

						strLoadModule = line;

					}
					if (line.contains("JkWorkersFile")) {
						workersFile =line;
					}
				
					if (line.contains("JkRequestLogFormat")) {
						strJkLogFile = line;
					}
					// Lines containing "Rewrite" are excluded. "debug" or "info" anywhere in the
					// line adds the warning text, which is appended once per such line with no
					// separator.
					if (line.contains("JkLogLevel") && !line.contains("Rewrite") ) {
						strJkLogLevel = line;
						if (line.contains("debug") || line.contains("info") ) {
							strWarnings.append("mod_jk set LogLevel to error");
						}
					}
					if (line.trim().startsWith("JkMount")) {
						String[] tabLine = line.split("\\s+");
						String strDernierMonte = tabLine[tabLine.length - 1];

						if (! workersUsedList.contains(strDernierMonte)) {
							
							workersUsedList = workersUsedList + strDernierMonte	+ ";";
						}

					}
				}

			}
			strBModjk
					.append("<dd><dl><dt>")
					.append(
							"<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
					.append(strModJk).append(" configuration").append(
							"</div></dt>").append("<dd><dl><dt>")
					.append(
							"<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">");

			strBModjk.append(strLoadModule).append("<br/>");
			strBModjk.append(workersFile).append("<br/>");
			strBModjk.append(strJkLogFile).append("<br/>");
			strBModjk.append(strJkLogLevel).append("<br/>");

			strBModjk.append("workersUsedList =").append(workersUsedList)
					.append("<br/>");

			strBModjk.append("</div></dd></dt></dl>");
			strBModjk.append("</dd></dl>");
			// Closing and deleting happen only when the scan finishes without an exception.
			raf.close();
			File f = new File(fileExtract);
			f.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String tabRslt[] = new String[ 2];
		tabRslt[0] = strBModjk.toString();
		tabRslt[1] = strWarnings.toString();

		return tabRslt;
	}

	/**
	 * Example: "/etc/php.ini" becomes "+etc+php.ini", read from rootZipFile + "/php/+etc+php.ini"
	 * into dir + "+etc+php.ini". Lines starting with "extension" are gathered by hand so that
	 * repeats add up. All other lines not starting with ";" go to a ".tmp" copy, which is then
	 * loaded as Properties. Both files are deleted after loading.
	 */
	private String[] traiterPhp(String strPhpini) {

		String strPhpIniClean = strPhpini.replaceAll("/", "+");
		StringBuilder strBPhp = new StringBuilder();

		String mainConfClean = mainConf.substring(0,
				mainConf.lastIndexOf("/") + 1).replaceAll("/", "+");

		rootZipFile = "apacheConfigs/" + mainConfClean;

		String fileInZip = rootZipFile + "/php/" + strPhpIniClean;
		String fileExtract = dir + strPhpIniClean.trim();
		ZipTools.extractFile(zipFile,fileInZip,fileExtract);
		
		RandomAccessFile raf = null;
		RandomAccessFile rafAdd=null;
		FileInputStream fis = null;
		Properties props = new Properties();

		try {
			raf = new RandomAccessFile(new File(fileExtract), "r");
			rafAdd = new RandomAccessFile (new File(fileExtract +".tmp"), "rw");
			String line = "";
			while ((line = raf.readLine()) != null) {
				// Lines whose trimmed text starts with ";" are dropped from both paths.
				if (!line.trim().startsWith(";")) {
					// The prefix also covers extension_dir. Example: "extension=mysql.so" then
					// "extension=gd.so" leaves extension as "mysql.so;gd.so".
					if (line.trim().startsWith("extension")) {
						// "extension=" splits into one element only and is skipped, so an empty
						// value is not stored.
						if (line.split("=").length > 1) {
						  if (props.containsKey(line.trim().split("=")[0].trim())) {

							props.put(line.trim().split("=")[0].trim(), props.get(line.trim().split("=")[0].trim()) + ";" + line.split("=")[1].trim());
						   }
				           else {
					     	 props.put(line.trim().split("=")[0].trim(), line.trim().split("=")[1].trim());
					      }
						}
					}
				else{
					// writeBytes keeps only the low byte of each char, which matches how readLine
					// built them.
					rafAdd.writeBytes(line + "\n");
				}
				}
			}
			raf.close();
			rafAdd.close();
			fis = new FileInputStream(new File(fileExtract +".tmp" ));
			// Properties.load accepts "=" as a separator and trims around it, so "memory_limit =
			// 128M" gives key memory_limit with value "128M".
			props.load(fis);
			fis.close();
			File f = new File(fileExtract +".tmp");
			f.delete();
			f = new File(fileExtract);
			f.delete();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		strBPhp .append("<dd><dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
				.append("PHP General configuration  :").append("</div></dt>").append("<dd><dl><dt>")
				.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">");

		// Settings missing from the file are shown with an empty value.
		strBPhp.append("engine = ").append(props.getProperty("engine", "")).append("<br/>");
		strBPhp.append("expose_php = ").append(props.getProperty("expose_php",	"")).append("<br/>");
		strBPhp.append("log_errors = ").append(props.getProperty("log_errors",	"")).append("<br/>");
		strBPhp.append("output_buffering = ").append(props.getProperty("output_buffering", "")).append("<br/>");
		strBPhp.append("zend.ze1_compatibility_mode = ").append(props.getProperty("zend.ze1_compatibility_mode", "")).append("<br/>");
		strBPhp.append("upload_max_filesize = ").append(props.getProperty("upload_max_filesize", "")).append("<br/>");
		strBPhp.append("max_input_time = ").append(props.getProperty("max_input_time", "")).append("<br/>");
		strBPhp.append("max_execution_time = ").append(props.getProperty("max_execution_time", "")).append("<br/>");
		strBPhp.append("memory_limit = ").append(props.getProperty("memory_limit", "")).append("<br/>");
		strBPhp.append("</div></dd></dt></dl>");
		strBPhp.append("</dd></dl>");

		strBPhp.append("<dd><dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
				.append("PHP Session configuration  :").append("</div></dt>").append("<dd><dl><dt>")
				.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">");

		strBPhp.append("session.cache_limiter = ").append(props.getProperty(	"session.cache_limiter", "")).append("<br/>");
		strBPhp.append("session.cache_expire = ").append(props.getProperty("session.cache_expire", "")).append("<br/>");
		strBPhp.append("session.cookie_lifetime = ").append(props.getProperty("session.cookie_lifetime", "")).append("<br/>");
		strBPhp.append("session.use_cookies = ").append(props.getProperty("session.use_cookies", "")).append("<br/>");
		strBPhp.append("session.name = ").append(props.getProperty("session.name", "")).append("<br/>");
		strBPhp.append("session.gc_probability = ").append(props.getProperty("session.gc_probability", "")).append("<br/>");
		strBPhp.append("session.gc_divisor = ").append(props.getProperty("session.gc_divisor", "")).append("<br/>");
		strBPhp.append("session.gc_maxlifetime = ").append(props.getProperty("session.gc_maxlifetime", "")).append("<br/>");

		strBPhp.append("</div></dd></dt></dl>");
		strBPhp.append("</dd></dl>");

		// MySql
		strBPhp.append("<dd><dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
				.append("MySql configuration  :").append("</div></dt>").append("<dd><dl><dt>")
				.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">");

		strBPhp.append("mysql.trace_mode = ").append(props.getProperty("mysql.trace_mode", "")).append("<br/>");
		strBPhp.append("mysql.max_links = ").append(props.getProperty("mysql.max_links", "")).append("<br/>");
		strBPhp.append("mysql.allow_persistent = ").append(props.getProperty("mysql.allow_persistent", "")).append("<br/>");
		strBPhp.append("mysql.max_persistent = ").append(props.getProperty("mysql.max_persistent", "")).append("<br/>");
		strBPhp.append("mysql.connect_timeout = ").append(props.getProperty("mysql.connect_timeout", "")).append("<br/>");

		strBPhp.append("</div></dd></dt></dl>");
		strBPhp.append("</dd></dl>");

		strBPhp.append("<dd><dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
				.append("PHP Extension configuration  :").append("</div></dt>").append("<dd><dl><dt>")
				.append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">");
		// A value joined with ";" by the extension gathering above is shown as one line per
		// directory or extension.
		if (props.getProperty("extension_dir", "").contains(";")) {
			String tExt[] = props.getProperty("extension_dir", "").split(";");
			for (String s : tExt) {
				strBPhp.append("extension_dir = ").append(s).append("<br/>");
			}
		} 
		
		else {
			strBPhp.append("extension_dir = ").append(props.getProperty("extension_dir", "")).append("<br/>");
		}

		if (props.getProperty("extension", "").contains(";")) {
			String tExt[] = props.getProperty("extension", "").split(";");
			for (String s : tExt) {
				strBPhp.append("extension = ").append(s).append("<br/>");
			}
		} 
		else {
			strBPhp.append("extension = ").append(props.getProperty("extension", "")).append("<br/>");
		}

		strBPhp.append("</div></dd></dt></dl>");
		strBPhp.append("</dd></dl>");

		String tableau[] = new String[2];

		tableau[0] = strBPhp.toString();
		// traitementMainConf reads only element 0.
		tableau[1] = null;

		return tableau;

	}

	/*
	 * Liste les fichiers parmi la liste des Included files correspondant à la
	 * conf third party (IsapiRedirect mod_jk php...)
	 */
	
	private String[] traiterIncludedFiles(String strZipPrincipal,StringBuilder strASearch) {
			// Turns the ";"-terminated Include list into one regex and matches it against every
			// zip entry name. Returns the HTML list of matched names in element 0, and the mod_jk
			// and php.conf names, each ending in ";", in element 1.
			StringBuilder strBIncluded = new StringBuilder();
			StringBuilder strBApacheConfigs = new StringBuilder();

			// parcourir les includes de la conf
			String strIncludePref = strZipPrincipal.substring(strZipPrincipal.indexOf("/") + 1);
			// Example: "apacheConfigs/+etc+httpd+conf+" gives "+etc+httpd+conf+", cut before the
			// last "conf+" to "+etc+httpd+" and turned back into "/etc/httpd/". A prefix without
			// "conf+" makes lastIndexOf return -1, and substring then throws.
			String strDirToRemove = strIncludePref.substring(0, strIncludePref.lastIndexOf("conf+")).replaceAll("\\+", "/");
			// Each include, ";"-terminated, is one alternative anchored at the end of the entry name.
			String strASearch2 = strASearch.toString().replaceAll("\\.", "\\\\.").replaceAll("\\*", ".*").replaceAll(";$", "").replace(";", "$|") + "$";
			String strFichPhp = "";
			String strFichModJk = "";
			Pattern p2;
			if (!strASearch2.contains(strDirToRemove)) {
				p2 = Pattern.compile(strASearch2);
			} 
			else {
				p2 = Pattern.compile(strASearch.toString().replace(strDirToRemove, "")
										.replaceAll("\\.", "\\\\.")
										.replaceAll("\\*", ".*").replaceAll(";$", "").replace(";", "$|")+ "$");
			}
			
	
			// Parcourir la liste des fichiers du Zip

			Matcher m2 = null;
			// find, not matches, so the pattern may match the tail of an entry, and group() gives
			// only that tail. Example: entry "apacheConfigs/+etc+httpd+conf+/conf.d/php.conf"
			// matched by "conf\.d/.*\.conf$" gives "conf.d/php.conf".
			for (String entry : lstEntry) {
				m2 = p2.matcher(entry);
				if (m2.find()) {

					String strExiste = m2.group();
					// If several matched entries qualify, the last one in lstEntry order is kept,
					// for both php.conf and mod_jk.
					if (strExiste.contains("php.conf")) {
						strFichPhp = strExiste;
					}
					if (strExiste.contains("mod_jk")) {
						// A mod_jk entry is kept only if its name ends in "conf".
						if (strExiste.endsWith("conf")) {
							strFichModJk = strExiste;
						}

					}
					strBIncluded.append(strExiste).append("<br/>");

				}
			} // fin for

			if (strFichModJk.length() > 0) {

				// The mod_jk name is listed before the php.conf name; callers only test the joined
				// text with contains.
				strBApacheConfigs.append(strFichModJk).append(";");
			}
			if (strFichPhp.length() > 0) {

				strBApacheConfigs.append(strFichPhp).append(";");

			}

			String tableau[] = new String[2];

			tableau[0] = strBIncluded.toString();
			tableau[1] = strBApacheConfigs.toString();

			return tableau;
		}

	
	private String traiterVirtualHost(String str) {
		return null;
	}

	/**
	 * Complete only after the constructor has returned; it holds the markup of every ApacheConfig
	 * element processed.
	 */
	public String html() {
		return strB.toString();
	}
}//fin de la classe
