/*
 * Builds an HTML report on one or more server bases by reading an XML inventory file and a zip of
 * captured configuration files that sits next to it. The constructor does all the work. It lists
 * the zip entries, then walks every jonasBase element. For each one it sets the shared fields
 * currentJonasBase and rootZipFile, then calls version, analyzeJonasProperties, analyzeXmlFiles
 * and analyzeRars, which read those fields, so that order matters. Each analysis extracts files
 * into the inventory's directory, reads them, deletes them and returns an HTML fragment that is
 * appended to strB, which html() returns.
 */
package com.obvavan.reports.jonas;

import com.obvavan.utils.ZipTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Instance state is filled per base inside the constructor loop, so the helper methods only give
 * meaningful output while that loop has set currentJonasBase and rootZipFile for the base being
 * processed.
 */
public class JonasConfigParser {

	/**
	 * Keeps the inventory path exactly as passed to the constructor, directory included.
	 */
	String xml = "";
	/**
	 * Accumulates the HTML for every base in document order; nothing resets it, so the report
	 * grows across all jonasBase elements.
	 */
	StringBuilder strB = new StringBuilder();

	/**
	 * Derived from the inventory path: the directory, the file name up to its last underscore,
	 * then "_jonasConfigs.zip". Every extraction reads from this path.
	 */
	String zipFile = "";
	String xmlFileOnly = "";
	/**
	 * Directory part of the inventory path including its trailing separator; extracted temporary
	 * files are written here.
	 */
	String dir = "";
	/**
	 * Opened in the constructor only to list entry names and then closed; later methods open the
	 * zip by path themselves.
	 */
	ZipFile zip = null;
	/**
	 * Entry prefix inside the zip for the base being analyzed, such as "jonasConfigs/+opt+base1";
	 * reassigned for each jonasBase before the analysis calls.
	 */
	String rootZipFile = "";
	/**
	 * Original base path used in report headings by the analysis methods.
	 */
	String currentJonasBase = "";

	ArrayList<String> lstEntry = new ArrayList<String>();
	ArrayList<String> lstJonasBases = new ArrayList<String>();

	/**
	 * Maps the base path, with slashes kept, to the semicolon-split listFiles attribute. A
	 * repeated base replaces the earlier list.
	 */
	HashMap<String, ArrayList<String>> hmConfigFiles = new HashMap<String, ArrayList<String>>();

	/**
	 * Same keying as hmConfigFiles, holding the split listeRars attribute.
	 */
	HashMap<String, ArrayList<String>> hmRarsFiles = new HashMap<String, ArrayList<String>>();

	/**
	 * Same keying, holding the split listFilesBEFORETUNING attribute shown as the list of tuned
	 * files.
	 */
	HashMap<String, ArrayList<String>> hmBEFORETUNING = new HashMap<String, ArrayList<String>>();

	/**
	 * Rar file names that analyzeRars skips. Matching uses List.contains on the bare file name, so
	 * it is exact and case-sensitive.
	 */
	public static List<String> uselessRars = new ArrayList<String>();

	static {
		uselessRars.add("JOnAS_jdbcXA.rar");
		uselessRars.add("JOnAS_jdbcDS.rar");
		uselessRars.add("JOnAS_jdbcDM.rar");
		uselessRars.add("joram_for_jonas_ra.rar");
		uselessRars.add("JOnAS_jdbcCP.rar");
		uselessRars.add("SAMPLE-DM-MYSQL.rar");
		uselessRars.add("SAMPLE-DM-ORA.rar");
		uselessRars.add("speedo-jdo_for_jonas_ra.rar");
		uselessRars.add("scout_for_jonas_ra.rar");

	}

	////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	/////// CONSTRUCTOR /////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public JonasConfigParser(String xmlFile) {

		// The inventory path must contain the platform separator for dir to be non-empty. Its file
		// name must contain an underscore, or the substring that builds zipFile throws
		// StringIndexOutOfBoundsException.
		xml = xmlFile;
		xmlFileOnly = xmlFile.substring(xmlFile.lastIndexOf(File.separator) + 1);
		dir = xmlFile.substring(0, xmlFile.lastIndexOf(File.separator) + 1);
		// Example: "/data/host1_report.xml" gives dir "/data/", xmlFileOnly "host1_report.xml",
		// and zipFile "/data/host1_jonasConfigs.zip".
		zipFile = dir + xmlFileOnly.substring(0, xmlFileOnly.lastIndexOf("_")) + "_jonasConfigs.zip";

		// If the zip cannot be opened, the stack trace is printed and construction continues; the
		// later extractions still point at the same path.
		try {
			zip = new ZipFile(zipFile);
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				lstEntry.add(entry.getName());
			}
			zip.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// When the inventory file does not exist, nothing is parsed and strB stays empty, so
		// html() returns an empty string.
		if (new File(xmlFile).exists()) {
			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				File f = new File(xmlFile);

				Document doc = builder.parse(xmlFile);

				// Returns every jonasBase element in document order, however deeply nested; each
				// one produces a full report section.
				NodeList listNode = doc.getElementsByTagName("jonasBase");

				if (null != listNode && listNode.getLength() > 0) {

					int totalNodes = listNode.getLength();

					for (int i = 0; i < totalNodes; i++) {
						NamedNodeMap namedNodeMap = listNode.item(i).getAttributes();

						// The attributes jonasBase, jonasRoot, listFiles, listeRars and
						// listFilesBEFORETUNING are required. getNamedItem returns null for a
						// missing one, and the getNodeValue call then throws an uncaught
						// NullPointerException. listeEars, listeWars and listeJars are checked for
						// null below.
						String jonasBase = namedNodeMap.getNamedItem("jonasBase").getNodeValue();
						// Must be set before the analysis calls further down, since they print it
						// in their headings.
						currentJonasBase = jonasBase;

						strB.append(
								"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
						strB.append("<br/>JONAS_BASE=").append(jonasBase).append("</div>");

						strB.append(
								"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
						strB.append("<br/>JONAS_ROOT=")
								.append(namedNodeMap.getNamedItem("jonasRoot").getNodeValue()).append("</div>");

						String listValue = namedNodeMap.getNamedItem("listFiles").getNodeValue();

						// String.split drops trailing empty strings, so "a;b;" gives two elements,
						// while an empty attribute gives one empty element that still produces a
						// blank list line.
						String[] elements = listValue.split(";");
						ArrayList<String> arrayList = new ArrayList<String>();
						for (String s : elements) {
							arrayList.add(s);
						}
						hmConfigFiles.put(jonasBase, arrayList);

						listValue = namedNodeMap.getNamedItem("listeRars").getNodeValue();
						elements = listValue.split(";");
						arrayList = new ArrayList<String>();
						for (String s : elements) {
							arrayList.add(s);
						}
						hmRarsFiles.put(jonasBase, arrayList);

						listValue = namedNodeMap.getNamedItem("listFilesBEFORETUNING").getNodeValue();
						elements = listValue.split(";");
						arrayList = new ArrayList<String>();
						for (String s : elements) {
							arrayList.add(s);
						}
						hmBEFORETUNING.put(jonasBase, arrayList);

						// LIST OF CONFIG FILES WHICH ARE ZIP IN THE _jonasConfig file
						String dl = "<dl><dt>"
								+ "<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">";
						dl = dl + "<br/>List of config files : " + jonasBase + "</div></dt>";
						// Reads back the list stored just above under the unmodified base path.
						for (String element : hmConfigFiles.get(jonasBase)) {
							dl = dl
									+ "<dd>"
									+ "<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">"
									+ element + "</div></dd>";
						}
						dl = dl + "</div></dd></dl>" + "</p>";
						strB.append(dl);

						// LIST OF RAR FILES
						dl = "<dl><dt>"
								+ "<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">";
						dl = dl + "<br/>List of rars files : " + jonasBase + "</div></dt>";
						for (String element : hmRarsFiles.get(jonasBase)) {
							dl = dl
									+ "<dd>"
									+ "<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">"
									+ element + "</div></dd>";
						}
						dl = dl + "</div></dd></dl>" + "</p>";
						strB.append(dl);

						// LIST OF FILES BEFORETUNING
						dl = "<dl><dt>"
								+ "<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">";
						dl = dl + "<br/>List of tuned files : " + jonasBase + "</div></dt>";
						for (String element : hmBEFORETUNING.get(jonasBase)) {
							dl = dl
									+ "<dd>"
									+ "<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">"
									+ element + "</div></dd>";
						}
						dl = dl + "</div></dd></dl>" + "</p>";
						strB.append(dl);

						// Zip entries store each base with slashes replaced by '+'. Example: base
						// "/opt/base1" becomes rootZipFile "jonasConfigs/+opt+base1". The maps
						// above were already keyed with the original path.
						jonasBase = jonasBase.replaceAll("/", "+");
						rootZipFile = "jonasConfigs/" + jonasBase;

						// Called after rootZipFile is assigned because version() builds its zip
						// entry name from it.
						String jonasBaseVersion = version();
						strB.append(
								"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
						strB.append("<br/>JONAS_VERSION = ").append(jonasBaseVersion).append("</div>");

						// The sections always appear in this order: properties files, then
						// server.xml and web.xml, then rars, then the optional ear, war and jar
						// analyses.
						String xmlBuffer = analyzeJonasProperties();
						strB.append(xmlBuffer);

						xmlBuffer = analyzeXmlFiles();
						strB.append(xmlBuffer);

						xmlBuffer = analyzeRars();
						strB.append(xmlBuffer);

						if (null != namedNodeMap.getNamedItem("listeEars")) {
							listValue = namedNodeMap.getNamedItem("listeEars").getNodeValue();
							// Attribute values of four characters or fewer are skipped entirely; a
							// single name such as "/a.ear" is already longer and is analyzed.
							if (listValue.length() > 4) {
								xmlBuffer = earsAnalyse(listValue);
								strB.append(xmlBuffer);
							}
						}
						if (null != namedNodeMap.getNamedItem("listeWars")) {
							listValue = namedNodeMap.getNamedItem("listeWars").getNodeValue();
							if (listValue.length() > 4) {
								xmlBuffer = warsAnalyse(listValue);
								strB.append(xmlBuffer);
							}
						}
						if (null != namedNodeMap.getNamedItem("listeJars")) {
							listValue = namedNodeMap.getNamedItem("listeJars").getNodeValue();
							if (listValue.length() > 4) {
								xmlBuffer = jarsAnalyse(listValue);
								strB.append(xmlBuffer);
							}
						}
					}
				}
			} catch (ParserConfigurationException e) {
				// Because the whole loop sits inside this try, a parse failure stops processing of
				// the remaining bases, while strB keeps everything appended so far.
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////
	//// ANALYSE LIB JARS
	///////////////////////////////////////////////////////////////////////////////
	private String warsAnalyse(String listValue) {
		// Each semicolon-separated entry is split at its last '/' into file name and directory.
		// Example: "/apps/x/shop.war" gives "shop.war" located at "/apps/x". An entry without '/'
		// makes substring(0, -1) throw.
		StringBuilder dl = new StringBuilder();
		dl.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
		dl.append("<br/> Analysis of deployed/deployable Web applications (war) for JONAS_BASE : ")
				.append(this.currentJonasBase).append("<br/></div>");

		// Uses the same split rule as the constructor, so a trailing ';' adds no empty entry.
		String[] elements = listValue.split(";");

		dl.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");

		for (String element : elements) {
			String path = element.substring(element.lastIndexOf("/") + 1);
			String location = element.substring(0, element.lastIndexOf("/"));
			dl.append("<b>" + path + "</b>").append(" is located at : ")
					.append(location).append("<br/>");
		} // for

		dl.append("</div>");
		dl.append("<br/>");

		return dl.toString();
	}

	private String earsAnalyse(String listValue) {
		// Same layout and splitting as warsAnalyse, applied to the ear list; each entry must
		// contain '/'.
		StringBuilder dl = new StringBuilder();
		dl.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
		dl.append("<br/> Analysis of deployed/deployable applications (ear) for JONAS_BASE : ")
				.append(this.currentJonasBase).append("<br/></div>");

		String[] elements = listValue.split(";");

		dl.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");

		for (String element : elements) {
			String path = element.substring(element.lastIndexOf("/") + 1);
			String location = element.substring(0, element.lastIndexOf("/"));
			dl.append("<b>" + path + "</b>").append(" is located at : ")
					.append(location).append("<br/>");
		} // for

		dl.append("</div>");
		dl.append("<br/>");

		return dl.toString();
	}

	private String jarsAnalyse(String listValue) {

		// Each entry is a full path ending in a jar file name. The method writes three reports
		// from it: jars present both in and outside WEB-INF/lib, several versions of one jar in
		// one directory, and one jar base with differing file names across directories.
		String[] tabFqdnJars = listValue.split(";");
		StringBuilder dl = new StringBuilder();

		// Maps a jar file name to every directory it appears in; the same directory listed twice
		// is kept twice.
		HashMap<String, List<String>> hmJarsDirs = new HashMap<String, List<String>>();
		for (String fqdnJar : tabFqdnJars) {
			String rep = fqdnJar.substring(0, fqdnJar.lastIndexOf('/'));
			String jar = fqdnJar.substring(fqdnJar.lastIndexOf('/') + 1);

			if (hmJarsDirs.containsKey(jar)) {
				List<String> lst = hmJarsDirs.get(jar);
				lst.add(rep);
				hmJarsDirs.put(jar, lst);
			} else {
				List<String> lst = new ArrayList<String>();
				lst.add(rep);
				hmJarsDirs.put(jar, lst);
			}
		} // for

		// WE ALERT IF ONE JAR FILE IS DUPLICATED IN LIB DIRECTORY AND IN WEB-INF/LIB
		// DIRECTORY
		Set<String> jars = hmJarsDirs.keySet();

		// Makes the duplicate header appear once, and only when at least one jar qualifies.
		boolean flagFirst = true;
		// HashMap key order is unspecified, so the order of reported jars can differ between runs.
		for (String jarC : jars) {
			// A jar is reported when at least one of its directories contains "WEB-INF/lib" and at
			// least one does not. Example: "log.jar" under "/base/lib" and "/app/WEB-INF/lib" sets
			// both flags. Two copies under WEB-INF/lib alone are not reported here.
			boolean isWEBINF = false;
			boolean isLIB = false;
			StringBuilder fqdnRep = new StringBuilder();

			List<String> dirs = hmJarsDirs.get(jarC);

			for (String dir : dirs) {
				if (isWEBINF == false && dir.contains("WEB-INF/lib"))
					isWEBINF = true;
				if (isLIB == false && !dir.contains("WEB-INF/lib"))
					isLIB = true;
			}
			if (isWEBINF == true && isLIB == true) {
				if (flagFirst) {
					flagFirst = false;
					dl.append(
							"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
					dl.append("<br/> Analysis of jars files for jonasBase ")
							.append(this.currentJonasBase)
							.append(" : Duplicated files in JONAS_BASE<br/><br/></div>");
				}

				dl.append(
						"<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
				dl.append("<b>").append(jarC).append("</b>").append(" is duplicated in directories : ");

				for (String dir : dirs) {
					dl.append(dir).append(" ; ");
				}
				dl.append("</br></div>");

			}
		}

		/////////////////////////////////////////////////////////////////////
		// WE TREAT THE VERSIONS OF JARS
		/////////////////////////////////////////////////////////////////////

		List<String> lstJars = new ArrayList<String>();
		// Holds each distinct directory in first-seen order; the later loops walk directories in
		// this order.
		List<String> duplicatedJars = new ArrayList<String>();
		
		String[] tabJars = tabFqdnJars;
		// hmJarDirs maps a directory to its distinct jar names, and hmJarBaseDirs maps it to its
		// distinct jar bases. hmJarBidirs maps it to (jar name, base) pairs. All three get an
		// entry for every directory in the same iteration.
		HashMap<String, List<String>> hmJarDirs = new HashMap<String, List<String>>();
		HashMap<String, List<String>> hmJarBaseDirs = new HashMap<String, List<String>>();
		HashMap<String, List<BiString>> hmJarBidirs = new HashMap<String, List<BiString>>();

		for (String sFQDNJar : tabJars) {

			String jar = sFQDNJar.substring(sFQDNJar.lastIndexOf('/') + 1);
			String dir = sFQDNJar.substring(0, sFQDNJar.lastIndexOf('/'));

			if (!lstJars.contains(jar)) {
				lstJars.add(jar);
			}

			if (!duplicatedJars.contains(dir)) {
				duplicatedJars.add(dir);
			}

			// Example: "commons-io-2.4.jar" is cut before its last "jar" to "commons-io-2.4.", and
			// extractVersion returns "2.4". "servlet.jar" gives "servlet." and an empty version.
			String jarVersion = extractVersion(jar.substring(0, jar.lastIndexOf("jar")));

			// The name must end with ".jar", or lastIndexOf returns -1 and substring throws.
			// Removing the version leaves the separator, so "commons-io-2.4" becomes base
			// "commons-io-".
			String jarBase = jar.substring(0, jar.lastIndexOf(".jar"));
			if (jarVersion.length() > 0) {
				jarBase = jarBase.substring(0, jarBase.lastIndexOf(jarVersion));
			}

			if (!hmJarDirs.containsKey(dir)) {
				List<String> lst = new ArrayList<String>();
				lst.add(jar);
				hmJarDirs.put(dir, lst);
			} else {
				List<String> lst = hmJarDirs.get(dir);
				if (!lst.contains(jar)) {
					lst.add(jar);
					hmJarDirs.put(dir, lst);
				}
			}

			if (!hmJarBaseDirs.containsKey(dir)) {
				List<String> lst = new ArrayList<String>();
				lst.add(jarBase);
				hmJarBaseDirs.put(dir, lst);
			} else {
				List<String> lst = hmJarBaseDirs.get(dir);
				if (!lst.contains(jarBase)) {
					lst.add(jarBase);
					hmJarBaseDirs.put(dir, lst);
				}
			}

			if (!hmJarBidirs.containsKey(dir)) {
				List<BiString> lst = new ArrayList<BiString>();
				lst.add(new BiString(jar, jarBase));
				hmJarBidirs.put(dir, lst);
			} else {
				List<BiString> lst = hmJarBidirs.get(dir);
				BiString bisT = new BiString(jar, jarBase);
				// A pair is added only when contains finds no equal BiString already in the list.
				if (!lst.contains(bisT)) {
					lst.add(bisT);
					hmJarBidirs.put(dir, lst);
				}
			}
		} // for

		for (String rep0 : duplicatedJars) {
			dl.append(
					"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
			dl.append(" <br/>Multi Jar versions, treatment of rep=" + rep0)
					.append("</div>");

			boolean duplicateJarFound = false;
			// Never null, because every directory in duplicatedJars was put into hmJarBaseDirs in
			// the same loop pass.
			List<String> lstBases = hmJarBaseDirs.get(rep0);
			dl.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
			// For each base in the directory, counts the jar names in that same directory that map
			// back to it.
			for (String jarBase : lstBases) {
				int cntMultiJars = 0;
				List<String> lstMJ0 = new ArrayList<String>();
				for (String jar0 : hmJarDirs.get(rep0)) {
					// Recomputes the base from each jar name. Example: "log-1.3.jar" gives version
					// "1.3" and base "log-", which matches a stored base "log-".
					String jarV = extractVersion(jar0.substring(0, jar0.lastIndexOf("jar")));

					String jarBase0 = jar0.substring(0, jar0.indexOf(".jar"));
					if (jarV.length() > 0) {
						jarBase0 = jar0.substring(0, jar0.indexOf(jarV));
					}

					if (jarBase0.equals(jarBase)) {
						cntMultiJars++;
						lstMJ0.add(jar0);
					}
				} // lstJars
				// Example: "/lib" holding "log-1.2.jar" and "log-1.3.jar" gives a count of 2 for
				// base "log-", so both names are listed.
				if (cntMultiJars > 1) {
					duplicateJarFound = true;
					dl.append(
							jarBase + " is not unique in directory " + rep0
									+ "<br/> List of jars :");
					dl.append("<b>");
					for (String jars0 : lstMJ0) {
						dl.append(jars0 + ";");
					}
					dl.append("</b><br/>");

					lstMJ0.clear();

				}
			} // lstBase

			// Written once per directory when no base in it had more than one jar.
			if (!duplicateJarFound) {
				dl.append(
						" None multiple jar version detected in directory "
								+ rep0);
			}
			dl.append("</div>");

		} // for DuplicateJars

		//////////////////////////////////////////////////////////////////////////////////////
		// WE ANALYSE THE SAME JAR BASES FOUND ACROSS ALL DIRECTORIES
		//////////////////////////////////////////////////////////////////////////////////////

		// jar base -> list of (directory, jar file name)
		HashMap<String, List<BiString>> hmBaseJarDirs = new HashMap<String, List<BiString>>();
		// Regroups by base across all directories. Note the order swap: here BiString.one is the
		// directory and two is the jar name, whereas in hmJarBidirs one is the jar and two is the
		// base.
		for (String rep0 : duplicatedJars) {
			for (BiString bs : hmJarBidirs.get(rep0)) {
				if (!hmBaseJarDirs.containsKey(bs.two)) {
					List<BiString> lst = new ArrayList<BiString>();
					lst.add(new BiString(rep0, bs.one));
					hmBaseJarDirs.put(bs.two, lst);
					continue;
				}
				List<BiString> lst = hmBaseJarDirs.get(bs.two);
				if (!lst.contains(new BiString(rep0, bs.one))) {
					lst.add(new BiString(rep0, bs.one));
				}
				hmBaseJarDirs.put(bs.two, lst);
			}
		}

		// a jar base is flagged when it appears with different jar file names
		HashMap<String, Boolean> hmBjarCV = new HashMap<String, Boolean>();
		// Seeds every base with false so the unboxing get below never meets a null.
		for (String baseJType : hmBaseJarDirs.keySet()) {
			hmBjarCV.put(baseJType, false);
		}
		// A base is flagged as soon as any entry's jar name differs from its first entry's.
		// Example: "log-" with "log-1.2.jar" in "/lib" and "log-1.3.jar" in "/w/WEB-INF/lib" is
		// flagged. The same name in two directories is not flagged here.
		for (String baseJType : hmBaseJarDirs.keySet()) {
			boolean first = true;
			String firstJar = "";
			for (BiString bs : hmBaseJarDirs.get(baseJType)) {
				if (first) {
					first = false;
					firstJar = bs.two;
					continue;
				}
				if (!firstJar.equals(bs.two)) {
					hmBjarCV.put(baseJType, true);
				}
			}
		}

		// NOW WE TREAT THE VERSIONS OF JARS TO INDICATE THE VERSION WHICH WE
		// RECOMMEND MANAGING
		boolean flagFirstVersion = true;
		for (String dupKeyBJ : hmBaseJarDirs.keySet()) {
			if (hmBjarCV.get(dupKeyBJ)) {
				if (flagFirstVersion) {
					flagFirstVersion = false;
					dl.append(
							"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
					dl.append("<br/> Analysis of jars files for jonasBase ")
							.append(this.currentJonasBase)
							.append(" : Duplicated jars Version in JONAS_BASE<br/><br/></div>");
				}

				dl.append(
						"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
				dl.append(" <br/>Multi Jar versions of jar :" + dupKeyBJ).append("</div>");

				dl.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
				// Starts empty so the first extracted version wins, because newerVersion returns
				// v2 when v1 is empty.
				String newerVersion = "";

				for (BiString bis0 : hmBaseJarDirs.get(dupKeyBJ)) {
					// Uses the jar name (two) of the regrouped pair, cut before "jar" the same way
					// as above.
					String jarVersion0 = extractVersion(bis0.two.substring(0, bis0.two.lastIndexOf("jar")));

					newerVersion = newerVersion(newerVersion, jarVersion0);

					dl.append("<b>" + bis0.two).append("</b> is located in ").append(bis0.one)
							.append("<br/>");
				}
				dl.append("The newer Version of <b>" + dupKeyBJ + "</b> is <b>" + newerVersion + "</b><br/>");
			}
		}

		return dl.toString();

	}

	/**
	 * Returns the trailing run of digit groups, each followed by '.' or '_', minus its final '.';
	 * it returns empty when there is none. Example: "lib2-1.0." skips "2", which is followed by
	 * '-', matches "1.0." and returns "1.0". "x-1_2_" matches but has no '.', so it returns empty.
	 */
	private String extractVersion(String s) {

		String ver = "";

		// Anchored with $, so only a run that reaches the end of the input counts; callers cut the
		// name before "jar" to leave the trailing dot.
		String regex = "(\\d+(\\.|_))+$";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(s);

		if (matcher.find()) {
			String found = matcher.group();
			if (found.contains(".")) {
				ver = found.substring(0, found.lastIndexOf('.'));
			}
		}

		return ver;
	}

	/**
	 * Compares versions component by component as integers after splitting on '.' or '_'. Example:
	 * "1.10" against "1.9" compares 10 with 9 and returns "1.10". An empty version loses to a
	 * non-empty one, and null loses to anything. A component outside int range throws
	 * NumberFormatException.
	 */
	private String newerVersion(String v1, String v2) {
		if ((null == v1) && (null == v2))
			return null;

		if (null == v1)
			return v2;
		if (null == v2)
			return v1;

		if ((v1.length() == 0) && (v2.length() > 0))
			return v2;
		if ((v1.length() > 0) && (v2.length() == 0))
			return v1;

		if (v1.equals(v2))
			return v1;

		String[] tabv1 = v1.split("\\.|_");
		String[] tabv2 = v2.split("\\.|_");

		int len2 = tabv2.length;
		int len1 = tabv1.length;

		// Default result when all compared components tie. Example: "1.0" against "1_0" have equal
		// lengths and components, so v1 is returned.
		String newerV = v1;
		// When v1 has at least as many components, any tie on v2's components returns v1. Example:
		// "2.0.1" against "2.0" returns "2.0.1".
		if (len1 >= len2) {
			for (int i = 0; i < len1; i++) {
				if (i < len2) {
					if (Integer.parseInt(tabv1[i]) > Integer.parseInt(tabv2[i]))
						return v1;
					if (Integer.parseInt(tabv2[i]) > Integer.parseInt(tabv1[i]))
						return v2;
				} else {
					return v1;
				}
			}

		} else {
			// In the branch where v2 has more components, a full tie on v1's components lets the
			// longer v2 win. Example: "2.0" against "2.0.1" returns "2.0.1".
			for (int i = 0; i < len2; i++) {
				if (i < len1) {
					if (Integer.parseInt(tabv2[i]) > Integer.parseInt(tabv1[i])) {
						newerV = v2;
						break;
					}
					if (Integer.parseInt(tabv1[i]) > Integer.parseInt(tabv2[i])) {
						newerV = v1;
						break;
					}
				} else {
					// len1 <len2
					newerV = v2;
					break;
				}
			}
		}
		return newerV;
	}

	////////////////////////////////////////////////////////////////////////////
	//// ANALYSE RARS
	///////////////////////////////////////////////////////////////////////////////
	private String analyzeRars() {

		// Scans the zip again for rar archives of the current base and reports their jndi-name,
		// pool parameters, URL and dsClass. Each rar is extracted into dir, and its
		// META-INF/jonas-ra.xml is extracted from the rar as a nested archive.
		StringBuilder dl = new StringBuilder();

		dl.append(
				"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
		dl.append("<br/> Analysis of ").append(this.currentJonasBase).append("/rars/* files");

		String rarEntry = null;
		String rarFile = null;
		String xmlRar = null;

		try {
			String rootZipEntry = "";
			boolean existRars = false;

			ZipFile rars = new ZipFile(zipFile);
			for (Enumeration<? extends ZipEntry> e = rars.entries(); e.hasMoreElements();) {

				ZipEntry entry = e.nextElement();

				String file = entry.getName();
				// only the rars of the current base
				if (file.endsWith(".rar") && file.startsWith(rootZipFile + "/")) {
					String rarName = file.substring(file.lastIndexOf("/") + 1);
					if (uselessRars.contains(rarName))
						continue;

					// Only rars ending in rars/<name> or rars/autoload/<name> are analyzed;
					// rootZipEntry becomes the heading shown for the rar.
					if (file.endsWith("rars/" + rarName)) {
						existRars = true;
						rootZipEntry = "rars/" + rarName;
						rarEntry = rootZipFile + "/rars/" + rarName;
					} else if (file.endsWith("rars/autoload/" + rarName)) {
						existRars = true;
						rootZipEntry = "rars/autoload/" + rarName;
						rarEntry = rootZipFile + "/rars/autoload/" + rarName;
					} else {
						// a rar elsewhere is not deployed
						continue;
					}

					// The rar is written to disk first because the descriptor is extracted from
					// that file rather than read inside the outer zip.
					rarFile = dir + "/" + rarName;
					ZipTools.extractFile(zipFile, rarEntry, rarFile);

					String rootZipEntry2 = "META-INF/jonas-ra.xml";
					xmlRar = dir + "/jonas-ra.xml";

					ZipTools.extractFile(dir + "/" + rarName, rootZipEntry2, xmlRar);

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setValidating(false);
					factory.setIgnoringComments(true);

					DocumentBuilder builder = factory.newDocumentBuilder();
					// Answering every external entity with empty input lets the descriptor parse
					// without loading any DTD it references.
					builder.setEntityResolver(new EntityResolver() {
						public InputSource resolveEntity(String publicId,
								String systemId) throws SAXException, IOException {
							return new InputSource(new StringReader(""));
						}
					});

					File xmlConfFile = new File(xmlRar);
					System.out.println("xml to parse =" + xmlConfFile.getAbsolutePath());

					Document doc = builder.parse(xmlConfFile);

					XPathFactory xpfactory = XPathFactory.newInstance();
					XPath xpath = xpfactory.newXPath();
					NodeList nodes = null;

					// JNDI
					XPathExpression xpression = xpath.compile("//jndi-name/text()");
					// Only the first jndi-name text is shown; an empty string is printed when
					// there is none.
					nodes = (NodeList) xpression.evaluate(doc, XPathConstants.NODESET);

					dl.append("<dl><dt>"
							+ "<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
					dl.append(rootZipEntry + "</div></dt>");
					dl.append(
							"<dd>"
									+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
							.append("jndi-name =  ").append(nodes.getLength() > 0 ? nodes.item(0).getNodeValue() : "")
							.append("</div></dd>");

					// POOL PARAMS
					xpression = xpath.compile("//pool-params/*/text()");
					nodes = (NodeList) xpression.evaluate(doc, XPathConstants.NODESET);

					int cntPP = nodes.getLength();
					for (int i = 0; i < cntPP; i++) {

						dl.append("<dd>"
								+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
								.append(nodes.item(i).getParentNode().getNodeName())
								.append(" = ").append(nodes.item(i).getNodeValue())
								.append("</div></dd>");
					}

					// URL
					xpression = xpath
							.compile("//jonas-config-property[jonas-config-property-name=\"URL\"]/*/text()");
					nodes = (NodeList) xpression.evaluate(doc, XPathConstants.NODESET);

					int cntURL = nodes.getLength();
					for (int i = 0; i < cntURL; i++) {
						// Drops the property-name text so only the value line is printed.
						if (!nodes.item(i).getNodeValue().equalsIgnoreCase("url")) {
							dl.append("<dd>"
									+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
									.append(" URL = ").append(nodes.item(i).getNodeValue())
									.append("</div></dd>");
						}
					}

					// DS Class

					xpression = xpath
							.compile("//jonas-config-property[jonas-config-property-name=\"dsClass\"]/*/text()");
					nodes = (NodeList) xpression.evaluate(doc, XPathConstants.NODESET);

					int cntDS = nodes.getLength();
					for (int i = 0; i < cntDS; i++) {

						// Same filtering as for URL, dropping the "dsClass" name text
						// case-insensitively.
						if (!nodes.item(i).getNodeValue().equalsIgnoreCase("dsclass")) {
							dl.append("<dd>"
									+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
									.append("dsClass = ").append(nodes.item(i).getNodeValue())
									.append("</div></dd>");
						}
					}

					dl.append("</div></dl>");

				} // if
			} // for
			rars.close();
			// Still false when every rar of the base was skipped or none matched, including when
			// the zip could not be read.
			if (!existRars) {
				dl.append(
						"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
				dl.append("No useful JCA/JDBC rars files found ").append("</div>");
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		} catch (XPathExpressionException e1) {
			e1.printStackTrace();
		}

		// delete temporary file
		if (null != rarFile) {
			if (new File(rarFile).exists())
				new File(rarFile).delete();
		}
		if (null != xmlRar) {
			if (new File(xmlRar).exists())
				new File(xmlRar).delete();
		}

		return dl.toString();
	}

	////////////////////////////////////////////////////////////////////////////
	//// ANALYSE XML FILES
	///////////////////////////////////////////////////////////////////////////////
	private String analyzeXmlFiles() {

		// Extracts the current base's server.xml and web.xml into dir, reports every Connector,
		// the access log valve and the jsp servlet settings, then deletes both files.
		StringBuilder dl = new StringBuilder();
		dl.append(
				"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
		dl.append("<br/> Analysis of ").append(this.currentJonasBase)
				.append("/server.xml and web.xml");

		String rootZipEntry = rootZipFile + "/server.xml";
		String rootZipEntry2 = rootZipFile + "/web.xml";
		String xmlServer = dir + "/server.xml";
		String xmlWeb = dir + "/web.xml";

		ZipTools.extractFile(zipFile, rootZipEntry, xmlServer);
		ZipTools.extractFile(zipFile, rootZipEntry2, xmlWeb);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// STRING BUILD FOR DISPLAYING SERVER.XML ANALYZED INFO
		dl.append("").append(
				"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
		dl.append("server.xml").append("</div>");

		// A missing extracted file leaves only the "server.xml" heading for this part.
		if (new File(xmlServer).exists()) {
			try {
				factory.setValidating(false);
				factory.setIgnoringComments(true);
				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId,
							String systemId) throws SAXException, IOException {
						return new InputSource(new StringReader(""));
					}
				});

				Document doc = builder.parse(new File(xmlServer));

				NodeList nodes = null;
				// Every Connector element in the document, in document order, gets its own list
				// with all of its attributes.
				NodeList nodeConnectors = doc.getElementsByTagName("Connector");
				int nbConnectors = nodeConnectors.getLength();
				for (int i = 0; i < nbConnectors; i++) {
					dl.append("<dl><dt>"
							+ "<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
					dl.append(" &lt;Connector ").append("</div></dt>");
					NamedNodeMap atts = nodeConnectors.item(i).getAttributes();

					int cnt = atts.getLength();
					for (int j = 0; j < cnt; j++) {
						String name = atts.item(j).getNodeName();
						String att = "";
						// Values of attributes whose name contains "keystore", case-sensitive,
						// such as keystorePass, are printed as a placeholder instead of their
						// value.
						if (name.contains("keystore")) {
							att = "xxxxxx";
						} else {
							att = atts.item(j).getNodeValue();
						}
						dl.append("<dd>"
								+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
								.append(name).append("=\"").append(att).append("\"")
								.append("</div></dd>");
					}
					dl.append("/></div></dl>");
				}

				// traitement log monitoring
				XPath myxpath = XPathFactory.newInstance().newXPath();
				// Matches only valves whose className equals that exact string, and lists the
				// attributes of the first match.
				XPathExpression expr = myxpath
						.compile("//Valve[@className=\"org.apache.catalina.valves.AccessLogValve\"]");
				nodes = (NodeList) expr.evaluate(doc, XPathConstants.NODESET);

				if ((null == nodes) || (nodes.getLength() <= 0)) {
					dl.append(
							"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
					dl.append(
							"The AccessLog valve is not set, set it for monitoring performance")
							.append("</div>");
				} else {
					NamedNodeMap atts = nodes.item(0).getAttributes();
					dl.append("<dl><dt>"
							+ "<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
					dl.append(" The Access Valve Logs is set as :<br/> &lt;Valve")
							.append("</div></dt>");

					int cnt = atts.getLength();
					for (int j = 0; j < cnt; j++) {
						dl.append("<dd>"
								+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
								.append(atts.item(j).getNodeName()).append("=\"")
								.append(atts.item(j).getNodeValue()).append("\"")
								.append("</div></dd>");
					}

					dl.append("/></div></dl>");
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

		// verification of web.xml configuration
		dl.append("<br/>").append(
				"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
		dl.append("web.xml").append("</div>");

		if (new File(xmlWeb).exists()) {
			try {

				factory.setValidating(false);
				factory.setIgnoringComments(true);
				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setEntityResolver(new EntityResolver() {
					public InputSource resolveEntity(String publicId,
							String systemId) throws SAXException, IOException {
						return new InputSource(new StringReader(""));
					}
				});

				Document doc = builder.parse(new File(xmlWeb));

				XPathFactory xpfactory = XPathFactory.newInstance();
				XPath xpath = xpfactory.newXPath();
				NodeList nodes = null;

				// Texts of init-param children of the servlet named "jsp", in document order. The
				// loop reads them two at a time as name then value, so each init-param is expected
				// to hold exactly those two elements.
				XPathExpression xpression = xpath
						.compile("//servlet[servlet-name=\"jsp\"]/init-param/*/text()");
				nodes = (NodeList) xpression.evaluate(doc, XPathConstants.NODESET);
				int cntNodes = nodes.getLength();

				dl.append("<dl><dt>"
						+ "<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
				dl.append(" Servlet jsp config ").append("</div></dt>");

				HashMap<String, String> jspParams = new HashMap<String, String>();
				for (int i = 0; i < cntNodes; i = i + 2) {

					jspParams.put(nodes.item(i).getNodeValue(),
							nodes.item(i + 1).getNodeValue());
					dl.append("<dd>"
							+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
							.append(nodes.item(i).getNodeValue())
							.append(" = ").append(nodes.item(i + 1).getNodeValue())
							.append("</div></dd>");
				}

				// Analysis
				dl.append("</div></dl>");
				// Only the exact string "false" counts as disabled; any other value, such as
				// "False", takes the "set to true" message.
				if (jspParams.containsKey("development")) {
					if (jspParams.get("development").equals("false")) {

						dl.append(
								"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
						dl.append(
								"The mode development for compiling jsp is correctly set to false for production")
								.append("</div>");

					} else
						dl.append(
								"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
								.append("The mode development is set to true, set it to false for production")
								.append("</div>");
				} else {

					dl.append(
							"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
					dl.append(
							"The mode development is set by default to true, set it explicitly to false for production")
							.append("</div>");
				}

				// Same three-way outcome as development: exactly "false", another value, or the
				// key being absent.
				if (jspParams.containsKey("reloading")) {
					if (jspParams.get("reloading").equals("false")) {

						dl.append(
								"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
						dl.append(
								"The mode reloading for jsp page is correctly set to false for production")
								.append("</div>");

					} else
						dl.append(
								"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
								.append("The mode reloading is set to true, set it to false for production")
								.append("</div>");
				} else {

					dl.append(
							"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
					dl.append(
							"The mode reloading is set by default to true, set it explicitly to false for production")
							.append("</div>");
				}

				// session timeout
				xpression = xpath
						.compile("//session-config/session-timeout/text()");
				// Reads the first session-timeout text; this web.xml is expected to define one.
				nodes = (NodeList) xpression.evaluate(doc, XPathConstants.NODESET);

				dl.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
				dl.append("The timeout session is set by default to " + nodes.item(0).getNodeValue()
						+ " mn. Please check also in the WEB-INF/web.xml file of the JEE application, if this this parameter is not overrided").append("</div>");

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

		// The extracted copies are removed whether or not parsing succeeded.
		if (new File(xmlServer).exists()) {
			new File(xmlServer).delete();
		}

		if (new File(xmlWeb).exists()) {
			new File(xmlWeb).delete();
		}

		return dl.toString();
	}

	private String analyzeJonasProperties() {

		// Loads the current base's jonas.properties and carol.properties, prints selected keys,
		// and derives recommendations from the security manager, registry mode and service list.
		// It then prints the pool properties file of each dbm datasource.
		StringBuilder dl = new StringBuilder();
		dl.append(
				"<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
		dl.append("<br/> Analysis of ").append(this.currentJonasBase)
				.append("/jonas.properties and carol.properties");

		String rootZipEntry = rootZipFile + "/jonas.properties";
		String rootZipEntry2 = rootZipFile + "/carol.properties";
		String jonasFile = dir + "/jonas.properties";
		String carolFile = dir + "/carol.properties";

		ZipTools.extractFile(zipFile, rootZipEntry, jonasFile);
		ZipTools.extractFile(zipFile, rootZipEntry2, carolFile);

		Properties jonasProps = new Properties();
		Properties carolProps = new Properties();

		// A missing file leaves its Properties empty, so the getProperty calls without a default
		// return null and the report prints "null".
		if (new File(jonasFile).exists()) {
			FileInputStream in;
			try {
				in = new FileInputStream(jonasFile);
				jonasProps.load(in);
				in.close();
				// Deleted only after a successful load; the file stays if reading fails.
				new File(jonasFile).delete();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (new File(carolFile).exists()) {
			FileInputStream in;
			try {
				in = new FileInputStream(carolFile);
				carolProps.load(in);
				in.close();
				new File(carolFile).delete();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String securityMgr = jonasProps.getProperty("jonas.security.manager");
		String rmiReg = jonasProps.getProperty("jonas.service.registry.mode");
		// empty when carol.properties or its keys are absent; the url is the first protocol's
		String proto = carolProps.getProperty("carol.protocols", "");
		String port = carolProps.getProperty("carol." + proto.split(",")[0].trim() + ".url", "").replaceAll(".*:", "");
		String rmiCollocated = carolProps.getProperty("carol.jvm.rmi.local.registry");

		dl.append("<dl><dt>"
				+ "<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
		dl.append("jonas.properties").append("</div></dt>");

		dl.append("<dd>"
				+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
				.append("jonas.security.manager ").append(securityMgr)
				.append("</div></dd>");
		dl.append("<dd>"
				+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
				.append("jonas.services  ")
				.append(jonasProps.getProperty("jonas.services")).append("</div></dd>");

		dl.append("<dd>"
				+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
				.append("jonas.service.registry.mode  ")
				.append(jonasProps.getProperty("jonas.service.registry.mode"))
				.append("</div></dd>");

		dl.append("<dd>"
				+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
				.append("jonas.service.dbm.datasources   ")
				.append(jonasProps.getProperty("jonas.service.dbm.datasources", ""))
				.append("</div></dd>");

		dl.append("</div></dd></dl>" + "</p>");

		dl.append(
				"<br/><dl><dt>"
						+ "<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
		dl.append("carol.properties").append("</div></dt>");

		dl.append("<dd>"
				+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
				.append("carol.protocols=").append(proto).append("</div></dd>");
		// The key is built from the whole carol.protocols value. Example: "jrmp" gives key
		// "carol.jrmp.url".
		dl.append("<dd>"
				+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
				.append("carol." + proto + ".url=")
				.append(carolProps.getProperty("carol." + proto + ".url")).append("</div></dd>");
		dl.append("<dd>"
				+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
				.append("carol.jvm.rmi.local.registry=")
				.append(carolProps.getProperty("carol.jvm.rmi.local.registry"))
				.append("</div></dd>");

		dl.append("</div></dd></dl>" + "</p>");

		// With securityMgr exactly "true": a collocated registry gets one or two recommendations,
		// depending on whether the local registry is "false", and any other mode is reported OK. A
		// null local-registry value never equals "false", so it takes the single-recommendation or
		// "All is OK" path.
		if ("true".equals(securityMgr)) {

			if ("collocated".equals(jonasProps.getProperty("jonas.service.registry.mode"))) {
				if ("false".equalsIgnoreCase(carolProps
						.getProperty("carol.jvm.rmi.local.registry"))) {
					dl.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
					dl.append("Recommendation : <br/> Set jonas.security.manager to false in jonas.properties");
					dl.append("<br/> Set carol.jvm.rmi.local.registry to true in carol.properties").append("</div>");
				} else {
					dl.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
					dl.append("Recommendation : <br/> Set jonas.security.manager to false in jonas.properties").append("</div>");
				}
			} else {
				dl.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append(
						"OK : the rmi registry is out of the Jonas JVM").append("</div>");
			}

		} else { // security manager not set to true
			// Without a "true" security manager: collocated with local registry "false" is
			// mandatory to change, collocated otherwise is fine, and any other mode asks for a
			// check.
			if ("collocated".equals(jonasProps.getProperty("jonas.service.registry.mode"))) {

				if ("false".equalsIgnoreCase(carolProps.getProperty("carol.jvm.rmi.local.registry"))) {

					dl.append(
							"<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
					dl.append("<br/> jonas.security.manager is set to false in jonas.properties");
					dl.append("<br/> Mandatory :  Set carol.jvm.rmi.local.registry to true in carol.properties")
							.append("</div>");

				} else {
					dl.append(
							"<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
					dl.append("Security Manager => All is OK : <br/>  jonas.security.manager is set to false with a collocated rmi registry in jonas.properties");
					dl.append("<br/> and carol.jvm.rmi.local.registry is set to true in carol.properties").append("</div>");

				}

			} else {
				dl.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
						.append("Recommendation : jonas.security.manager is set to false. Verify the rmi registry mode : must be set to collocated or automatic and <br/> the carol.jvm.rmi.local.registry must be set to true in carol.properties")
						.append("</div>");
			}

		} // end of treatment of security manager / rmi mode
		// jonas.services must be present, or contains is called on null. Only a service surrounded
		// by commas matches, so "db" as the first or last entry is not detected, and ",dbm," never
		// matches ",db,".
		if (jonasProps.getProperty("jonas.services").contains(",db,")) {
			dl.append(
					"<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
			dl.append("<br/>Recommendation : Suppress the db service and resource dbm HSQL1 if there is no clustering with sessions replication")
					.append("</div>");
		}

		if (jonasProps.getProperty("jonas.services").contains(",dbm,")) {
			String dbmDatasources = jonasProps.getProperty("jonas.service.dbm.datasources", "");
			// An empty or missing datasource list means the dbm service is reported as unused.
			if (dbmDatasources.length() < 1) {
				dl.append(
						"<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
				dl.append("<br/>Recommendation : Suppress the service dbm because it is not used")
						.append("</div>");
			} else {
				dl.append(
						"<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
				dl.append("<br>Recommendation : The service dbm is used, schedule a migration to resource service ( JCA) in a future version")
						.append("</div>");

				// Each comma-separated datasource is trimmed. Example: " HSQL1" reads the zip
				// entry "<rootZipFile>/HSQL1.properties".
				String[] datasources = jonasProps
						.getProperty("jonas.service.dbm.datasources").split(",");
				for (String datasource : datasources) {

					dl.append("<dl><dt>"
							+ "<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">");
					dl.append(" Pool dbm : ").append(datasource).append(":")
							.append("</div></dt>");
					String pool = rootZipFile + "/" + datasource.trim() + ".properties";
					String pool1 = dir + "/" + datasource.trim() + ".properties";
					ZipTools.extractFile(zipFile, pool, pool1);

					Properties poolProps = new Properties();
					if (new File(pool1).exists()) {
						FileInputStream in;
						try {
							in = new FileInputStream(pool1);
							poolProps.load(in);
							in.close();
							new File(pool1).delete();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					Set<Object> clePoolProps = poolProps.keySet();
					// Takes the text after the first dot of the mapper. Example: "rdb.oracle"
					// gives "oracle", and a missing key gives "noMapper". A value with no dot
					// throws ArrayIndexOutOfBoundsException.
					String datasourceMapper = poolProps
							.getProperty("datasource.mapper", "rdb.noMapper").split("\\.")[1];
					dl.append(
							"<dd>"
									+ "<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
							.append("Database type : ").append(datasourceMapper)
							.append("</div></dd>");

					// Properties key order is unspecified. Keys containing "password" are checked
					// first, so a key containing both words, such as "userpassword", shows
					// "aPassword".
					for (Object key : clePoolProps) {

						if (((String) key).contains("password")) {
							dl.append("<dd>"
									+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
									.append(key.toString()).append(" ").append("aPassword").append("</div></dd>");
						} else if (((String) key).contains("user")) {
							dl.append("<dd>"
									+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
									.append(key.toString()).append(" ").append("aUser").append("</div></dd>");
						} else {

							dl.append(
									"<dd>"
											+ "<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">")
									.append(key.toString()).append(" ")
									.append(poolProps.getProperty((String) key))
									.append("</div></dd>");
						}
					}

					dl.append("</div></dl>");

					// Absence of jdbc.pstmtmax in the pool file, including when the file was
					// missing, triggers the prepared statement cache recommendation.
					if (!(clePoolProps.contains("jdbc.pstmtmax"))) {
						dl.append(
								"<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">")
								.append("<br>Recommendation : The cache of prepared statement (jdbc.pstmtmax) is set by default to 12, please set it with a more suitable value for your application ( => number of different SQL requests)")
								.append("</div>");
					}

					// Only matters when loading failed, since a successful load already deleted
					// the file.
					if (new File(pool1).exists())
						new File(pool1).delete();
				}
			}
		} // dbm

		return dl.toString();
	}

	/**
	 * Extracts versions.properties of the current base and returns jonas.version if present,
	 * otherwise org.ow2.jonas. It returns "unknown Version" when the file is missing, unreadable
	 * or has neither key. rootZipFile must already be set.
	 */
	private String version() {
		String rootZipEntry = rootZipFile + "/versions.properties";
		String fileVersion = dir + "/versions.properties";
		ZipTools.extractFile(zipFile, rootZipEntry, fileVersion);

		Properties versionProps = new Properties();
		if (new File(fileVersion).exists()) {
			FileInputStream in;
			try {
				in = new FileInputStream(fileVersion);
				versionProps.load(in);
				in.close();
				new File(fileVersion).delete();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return "unknown Version";
			} catch (IOException e) {
				e.printStackTrace();
				return "unknown Version";
			}
		} else {
			return "unknown Version";
		}

		if (versionProps.containsKey("jonas.version"))
			return versionProps.getProperty("jonas.version");
		if (versionProps.containsKey("org.ow2.jonas"))
			return versionProps.getProperty("org.ow2.jonas");

		return "unknown Version";
	}

	/**
	 * Returns the text accumulated in strB during construction; no files are read again here.
	 */
	public String html() {
		traiterJonasBases();
		return strB.toString();
	}

	private void traiterJonasBases() {

	}
}
