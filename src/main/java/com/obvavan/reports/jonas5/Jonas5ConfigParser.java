/*
 * Builds an HTML audit report of JONAS_BASE configurations from an XML inventory file and a
 * companion zip archive that holds copies of each base's configuration files. The constructor does
 * all the work: it parses the inventory and, for each jonasBase element, writes headings and file
 * lists into strB. It then sets currentJonasBase and rootZipFile and calls the analysis helpers,
 * which read those two fields along with dir and zipFile. Each helper extracts the files it needs
 * into dir, reads them, deletes the temporary copies and returns an HTML fragment that the
 * constructor appends. html() returns the accumulated text.
 */
package com.obvavan.reports.jonas5;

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
import java.util.Map;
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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Instances are single-use: all report content is produced while the constructor runs, so later
 * calls only read strB.
 */
public class Jonas5ConfigParser {

	/**
	 * Path of the inventory XML as passed to the constructor; dir, xmlFileOnly and zipFile are
	 * derived from it.
	 */
	String xml = "";
	/**
	 * Report buffer the constructor appends to for every JONAS_BASE, in inventory order; html()
	 * returns its contents.
	 */
	StringBuilder strB = new StringBuilder();

	/**
	 * Path of the companion archive; every helper opens it again or passes it to
	 * ZipTools.extractFile, so it must be set before any helper runs.
	 */
	String zipFile = "";
	String xmlFileOnly = "";
	/**
	 * Directory of the inventory including its trailing separator, also used as the scratch
	 * location for every temporary extracted file.
	 */
	String dir = "";
	ZipFile zip = null;
	/**
	 * Prefix of the current base's entries inside the archive, rebuilt for each jonasBase element
	 * before the helpers are called.
	 */
	String rootZipFile = "";
	/**
	 * Unconverted JONAS_BASE path of the element being processed, shown in the helpers' headings.
	 */
	String currentJonasBase = "";

	/**
	 * Filled with every entry name of the archive when the constructor opens it.
	 */
	ArrayList<String> lstEntry = new ArrayList<String>();



	ArrayList<String> lstJonasBases = new ArrayList<String>();
	/**
	 * These three maps are keyed by the unconverted JONAS_BASE path and hold the
	 * semicolon-separated attribute lists split into items; a later element with the same path
	 * replaces the earlier lists.
	 */
	HashMap<String, ArrayList<String>> hmConfigFiles = new HashMap<String, ArrayList<String>>();
	HashMap<String, ArrayList<String>> hmRarsFiles = new HashMap<String, ArrayList<String>>();
	HashMap<String, ArrayList<String>> hmBEFORETUNING = new HashMap<String, ArrayList<String>>();

	/**
	 * Rar file names that analyzeRars skips wherever they appear; the list is static, so names
	 * added at run time affect every instance.
	 */
	public static List<String> uselessRars = new ArrayList<String>();

	static {
		uselessRars.add("db_access_jdbc1.rar");
		uselessRars.add("db_access_jdbc_xa1.rar");
		uselessRars.add("db_access_jdbc_xa2.rar");
	}



	/**
	 * Runs the whole analysis. Parse and read failures are printed and stop processing, leaving
	 * strB with whatever was appended before the failure.
	 */
	public Jonas5ConfigParser(String aFileName) {
		xml = aFileName;
		xmlFileOnly = xml.substring(xml.lastIndexOf(File.separator) + 1);
		dir = xml.substring(0, xml.lastIndexOf(File.separator) + 1);
		// For /data/host1_report.xml with a '/' separator, xmlFileOnly is host1_report.xml, dir is
		// /data/ and zipFile becomes /data/host1_jonas5Configs.zip; only the text before the last
		// underscore of the file name is kept.
		zipFile = dir + xmlFileOnly.substring(0, xmlFileOnly.lastIndexOf("_")) + "_jonas5Configs.zip";

		// A failure to open the archive is only printed; parsing of the inventory still proceeds
		// and each helper later tries the archive on its own.
		try {
			zip = new ZipFile(zipFile);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				lstEntry.add(entry.getName());
			}
			zip.close();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		File xmlToParse = new File(aFileName);
		// When the inventory file does not exist, nothing is appended and html() returns an empty
		// string.
		if (xmlToParse.exists()) {
			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				// external entities and DTDs are never fetched
				builder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
						return new InputSource(new StringReader(""));
					}
				});

				xmlToParse = new File(aFileName);

				Document document = builder.parse(aFileName);
				// Each jonasBase element, wherever it sits in the document, yields one report
				// section, in document order.
				NodeList listJonasBase = document
						.getElementsByTagName("jonasBase");
				if ((null != listJonasBase)
						&& (listJonasBase.getLength() > 0)) {
					int nbJonasBase = listJonasBase.getLength();
					for (int indice = 0; indice < nbJonasBase; indice++) {
						Node nodejonasBase = listJonasBase.item(indice);
						NamedNodeMap jonasBaseAttribute = nodejonasBase.getAttributes();
						// The jonasBase, jonasRoot, listFiles, listeRars and listFilesBEFORETUNING
						// attributes are read without a null check, so every jonasBase element
						// needs all five; the ear, war and jar lists further down are optional.
						String jonasBasePath = jonasBaseAttribute.getNamedItem("jonasBase").getNodeValue();
						currentJonasBase = jonasBasePath;
						strB.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("<br/>JONAS_BASE=").append(jonasBasePath).append("</div>");

						strB.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("<br/>JONAS_ROOT=").append(jonasBaseAttribute.getNamedItem("jonasRoot").getNodeValue()).append("</div>");

						String configFiles = jonasBaseAttribute.getNamedItem("listFiles").getNodeValue();
						// A value without semicolons yields a one-item list, and an empty value
						// yields one empty item, because split returns the whole string when no
						// separator is found.
						String[] listConfigs = configFiles.split(";");

						ArrayList<String> configs = new ArrayList<String>();
						for (String config : listConfigs) {
							configs.add(config);
						}
						hmConfigFiles.put(jonasBasePath, configs);

						String rars = jonasBaseAttribute.getNamedItem("listeRars").getNodeValue();
						String[] listRars = rars.split(";");
						ArrayList<String> rars1 = new ArrayList<String>();
						for (String rar: listRars) {
							rars1.add(rar);
						}
						hmRarsFiles.put(jonasBasePath, rars1);

						String tuning = jonasBaseAttribute.getNamedItem("listFilesBEFORETUNING").getNodeValue();
						String[] listTunings = tuning.split(";");
						ArrayList<String> tunings = new ArrayList<String>();
						for (String tune: listTunings) {
							tunings.add(tune);
						}
						hmBEFORETUNING.put(jonasBasePath, tunings);

						// Each of the three lists is written as a definition list, with the base
						// path as the term and one entry per item.
						strB.append("<dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("<br/>List of config files : ").append(jonasBasePath).append("</div>")
								.append("</dt>");

						for (String config : configs) {
							strB.append("<dd>").append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append(config).append("</div>").append("</dd>");
						}
						strB.append("</div></dd></dl>").append("</p>");

						strB.append("<dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("<br/>List of rars files : ").append(jonasBasePath).append("</div>")
								.append("</dt>");

						for (String rar1 : rars1) {
							strB.append("<dd>").append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append(rar1).append("</div>").append("</dd>");
						}
						strB.append("</div></dd></dl>").append("</p>");

						strB.append("<dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("<br/>List of tuned files : ").append(jonasBasePath).append("</div>")
								.append("</dt>");

						for (String tune : tunings) {
							strB.append("<dd>").append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append(tune).append("</div>").append("</dd>");
						}
						strB.append("</div></dd></dl>").append("</p>");



						// Slashes become plus signs to form the folder name the helpers look up in
						// the archive: /opt/jonas/base1 gives rootZipFile
						// jonas5Configs/+opt+jonas+base1. The maps above were filled before this
						// change, so their keys keep the slash form.
						jonasBasePath=jonasBasePath.replaceAll("/","+");
						rootZipFile = "jonas5Configs/" + jonasBasePath;
						// version() and every analysis helper below read rootZipFile and
						// currentJonasBase, so both must be assigned first. The helpers then run
						// in a fixed order, which sets the order of sections in the report.
						strB.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("<br/>JONAS_VERSION = ").append(version()).append("</div>");


						//jonas.properties
						String jprop = analyzeJonasProperties();
						strB.append(jprop);

						//tomcat
						String tomc = analyzeXmlFiles();
						strB.append(tomc);

						//rars
						String rarsInfos = analyzeRars();
						strB.append(rarsInfos);


						// A missing ear, war or jar list attribute, one without child nodes, or a
						// value of four characters or fewer adds no section.
						if (null != jonasBaseAttribute.getNamedItem("listeEars")
								&& jonasBaseAttribute.getNamedItem("listeEars").hasChildNodes()) {
							String listeEars = jonasBaseAttribute.getNamedItem("listeEars").getNodeValue();
							if (listeEars.length() > 4)
								strB.append(earsAnalyse(listeEars));
						}

						if (null != jonasBaseAttribute.getNamedItem("listeWars")
								&& jonasBaseAttribute.getNamedItem("listeWars").hasChildNodes()) {
							String listeWars = jonasBaseAttribute.getNamedItem("listeWars").getNodeValue();
							if (listeWars.length() > 4)
								strB.append(warsAnalyse(listeWars));
						}

						if (null != jonasBaseAttribute.getNamedItem("listeJars")
								&& jonasBaseAttribute.getNamedItem("listeJars").hasChildNodes()) {
							String listeJars = jonasBaseAttribute.getNamedItem("listeJars").getNodeValue();
							if (listeJars.length() > 4) {
								strB.append(jarsAnalyse(listeJars));
							}
						}
					}
				}

			} catch (ParserConfigurationException pce) {
				// Any of these failures ends the loop over jonasBase elements; sections already
				// written stay in strB.
				pce.printStackTrace();
			} catch (SAXException se) {
				se.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * Turns a semicolon-separated list of paths into one line each: /apps/shop.war shows shop.war
	 * in bold followed by its folder /apps. Every item is expected to contain a slash, since the
	 * folder is everything before the last one.
	 */
	private String warsAnalyse(String wars) {

		StringBuilder sb = new StringBuilder();
		sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
				.append("<br/> Analysis of deployed/deployable Web applications (war) for JONAS_BASE : ")
				.append(currentJonasBase).append("<br/></div>");

		String[] warStrings = wars.split(";");
		sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
		for (String aWar : warStrings) {
			sb.append("<b>" + aWar.substring(aWar.lastIndexOf("/") + 1) + "</b>").append(" is located at : ")
					.append(aWar.substring(0, aWar.lastIndexOf("/"))).append("<br/>");
		}
		sb.append("</div><br/>");
		return sb.toString();
	}

	/**
	 * Same layout as warsAnalyse, applied to ear paths under an ear heading.
	 */
	private String earsAnalyse(String ears) {

		StringBuilder sb = new StringBuilder();
		sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
				.append("<br/> Analysis of deployed/deployable applications (ear) for JONAS_BASE : ")
				.append(currentJonasBase).append("<br/></div>");

		String[] earStrings = ears.split(";");
		sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
		for (String anEar : earStrings) {
			sb.append("<b>" + anEar.substring(anEar.lastIndexOf("/") + 1) + "</b>").append(" is located at : ")
					.append(anEar.substring(0, anEar.lastIndexOf("/"))).append("<br/>");
		}
		sb.append("</div><br/>");
		return sb.toString();
	}

	/**
	 * Reports the connection settings of each rar found in a deploy folder of the current base.
	 * The rar is extracted from the archive into dir, its META-INF/jonas-ra.xml is extracted from
	 * that rar, and the descriptor is parsed and queried with XPath. The temporary rar and
	 * descriptor are deleted after each rar and once more at the end, so an exception midway
	 * through one rar still reaches a deletion attempt.
	 */
	private String analyzeRars() {

		StringBuilder sb = new StringBuilder();
		sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
				.append("<br/> Analysis of ").append(currentJonasBase)
				.append("/deploy/* files");

		String zipEntryToExtract = null;
		String extractedRar = null;
		String extractedXmlRa = null;
		boolean rarFound = false;
		String rarZipEntry = "";
		try {
			// The zip field was closed in the constructor; this method opens its own handle and
			// closes it after the loop.
			ZipFile local = new ZipFile(zipFile);
			Enumeration<? extends ZipEntry> entries = local.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String entryName = entry.getName();
				// only the rars of the current base
				if (entryName.endsWith(".rar") && entryName.startsWith(rootZipFile + "/")) {

					// Only the file name decides whether a rar is skipped, so db_access_jdbc1.rar
					// is ignored in any folder.
					String rar = entryName.substring(entryName.lastIndexOf("/") + 1);
					if (uselessRars.contains(rar))
						continue;
					// Only rars lying directly under a "deploy/" folder are analysed. The closing
					// message depends on rarFound alone.
					if (entryName.endsWith("deploy/" + rar)) {
						rarFound = true;
						rarZipEntry = "deploy/" + rar;
						// The entry to extract is always rebuilt as rootZipFile/deploy/name,
						// whatever folder path the matching entry name held.
						zipEntryToExtract = rootZipFile + "/deploy/" + rar;
					} else {
						continue;
					}

					// The rar and its descriptor reuse fixed names in dir, so each rar overwrites
					// the previous rar's temporary files; with dir /data/ they are
					// /data/jdbc_ds.rar and /data/jonas-ra.xml.
					extractedRar = dir + rar;
					ZipTools.extractFile(zipFile, zipEntryToExtract, extractedRar);

					String entryXmlRa = "META-INF/jonas-ra.xml";
					extractedXmlRa = dir + "jonas-ra.xml";

					ZipTools.extractFile(extractedRar, entryXmlRa, extractedXmlRa);

					DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					factory.setValidating(false);
					factory.setIgnoringComments(true);

					DocumentBuilder builder = factory.newDocumentBuilder();
					builder.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
							return new InputSource(new StringReader(""));
						}
					});

					Document document = builder.parse(new File(extractedXmlRa));

					XPathFactory xpf = XPathFactory.newInstance();
					XPath xpath = xpf.newXPath();
					XPathExpression xpexpr = null;
					NodeList nodes;

					// Only the first jndi-name text node of the descriptor is shown.
					xpexpr = xpath.compile("//jndi-name/text()");
					NodeList nodesJ = (NodeList) xpexpr.evaluate(document, XPathConstants.NODESET);

					sb.append("<dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
							.append(rarZipEntry).append("</div>")
							.append("</dt>");

					// empty when the descriptor holds no jndi-name
					sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append("jndi-name =  ").append(nodesJ.getLength() > 0 ? nodesJ.item(0).getNodeValue() : "").append("</div>")
							.append("</dd>");

					// Every text child of each element directly under pool-params is listed as
					// element name = value; an element <x>5</x> there shows x = 5.
					xpexpr = xpath.compile("//pool-params/*/text()");
					nodes = (NodeList) xpexpr.evaluate(document, XPathConstants.NODESET);
					int numNodes = nodes.getLength();
					for (int i = 0; i < numNodes; i++)
					{
						sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append(nodes.item(i).getParentNode().getNodeName()).append(" = ").append(nodes.item(i).getNodeValue()).append("</div>")
								.append("</dd>");
					}

					// The expression returns the text of every child of the matching
					// jonas-config-property, including the name element's own text URL. Text equal
					// to url in any case is therefore skipped and only the value remains: children
					// URL and jdbc:x:y produce the single line URL = jdbc:x:y.
					xpexpr = xpath.compile("//jonas-config-property[jonas-config-property-name=\"URL\"]/*/text()");
					nodes = (NodeList) xpexpr.evaluate(document, XPathConstants.NODESET);
					numNodes = nodes.getLength();
					for (int i = 0; i < numNodes; i++)
					{
						if (!nodes.item(i).getNodeValue().equalsIgnoreCase("url")) {
							sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append(" URL = ").append(nodes.item(i).getNodeValue()).append("</div>")
									.append("</dd>");
						}
					}

					// Same filtering as for URL: the name text dsClass is dropped and only the
					// value is shown.
					xpexpr = xpath.compile("//jonas-config-property[jonas-config-property-name=\"dsClass\"]/*/text()");
					nodes = (NodeList) xpexpr.evaluate(document, XPathConstants.NODESET);
					numNodes = nodes.getLength();
					for (int i = 0; i < numNodes; i++)
					{
						if (!nodes.item(i).getNodeValue().equalsIgnoreCase("dsclass")) {
							sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append("dsClass = ").append(nodes.item(i).getNodeValue()).append("</div>")
									.append("</dd>");
						}
					}

					sb.append("</div></dl>");
					if (null != extractedRar) {
						if (new File(extractedRar).exists()) {
							new File(extractedRar).delete();
						}
					}

					if (null != extractedXmlRa) {
						if (new File(extractedXmlRa).exists()) {
							new File(extractedXmlRa).delete();
						}
					}
				}
			}

			local.close();
			// rarFound turns true only when a rar passes both the useless-name and deploy-folder
			// filters, so a base whose rars are all skipped also gets this message.
			if (!rarFound)
			{
				sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("No useful JCA/JDBC rars files found ").append("</div>");
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		// Runs after a caught exception as well, removing the temporary files of a rar whose
		// analysis stopped partway.
		if (null != extractedRar) {
			if (new File(extractedRar).exists()) {
				new File(extractedRar).delete();
			}
		}

		if (null != extractedXmlRa) {
			if (new File(extractedXmlRa).exists()) {
				new File(extractedXmlRa).delete();
			}
		}

		return sb.toString();
	}

	/**
	 * Reports the Connector elements and the first access-log valve of tomcat6-server.xml, then
	 * the jsp servlet parameters and session timeout of tomcat6-web.xml. Both files are extracted
	 * into dir. A file that did not come out of the archive gets only its title line, and both
	 * temporary copies are deleted at the end whether or not parsing succeeded.
	 */
	private String analyzeXmlFiles() {

		StringBuilder sb = new StringBuilder();
		sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
				.append("<br/> Analysis of ").append(currentJonasBase)
				.append("/tomcat6-server.xml and tomcat6-web.xml");

		String zipEntryToExtract = rootZipFile + "/tomcat6-server.xml";
		String zipEntryToExtract1 = rootZipFile + "/tomcat6-web.xml";

		String tomcat6Server = dir + "/tomcat6-server.xml";
		String tomcat6Web = dir + "/tomcat6-web.xml";

		// Whether extraction produced each file is checked only through File.exists below.
		ZipTools.extractFile(zipFile, zipEntryToExtract, tomcat6Server);
		ZipTools.extractFile(zipFile, zipEntryToExtract1, tomcat6Web);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		sb.append("").append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("tomcat6-server.xml").append("</div>");

		if (new File(tomcat6Server).exists()) {
			try {
				factory.setValidating(false);
				factory.setIgnoringComments(true);

				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
						return new InputSource(new StringReader(""));
					}
				});
				Document document = builder.parse(new File(tomcat6Server));

				// Each Connector becomes one list whose items are all of its attributes, written
				// as name="value".
				NodeList nodes = document.getElementsByTagName("Connector");
				for (int i = 0; i < nodes.getLength(); i++) {
					sb.append("<dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append(" &lt;Connector ").append("</div></dt>");

					NamedNodeMap attrs = nodes.item(i).getAttributes();
					String attributeString = "";
					for (int ia = 0; ia < attrs.getLength(); ia++) {
						String curAttr = attrs.item(ia).getNodeName();
						// keystore attributes are masked in the report
						if (curAttr.contains("keystore")) {
							// Matching is case-sensitive on the attribute name: keystoreFile and
							// keystorePass are masked, keyAlias is not.
							attributeString = "xxxxxx";
						} else {
							attributeString = attrs.item(ia).getNodeValue();
						}
						sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append(curAttr).append("=\"").append(attributeString).append("\"")
								.append("</div>").append("</dd>");
					}

					sb.append("/></div></dl>");
				}

				XPathFactory xpf = XPathFactory.newInstance();
				XPath xpath = xpf.newXPath();
				XPathExpression xpexpr = null;
				NodeList nodeValve;

				xpexpr = xpath.compile("//Valve[@className=\"org.apache.catalina.valves.AccessLogValve\"]");

				nodeValve = (NodeList) xpexpr.evaluate(document, XPathConstants.NODESET);
				// Only the first Valve whose className is exactly the access-log class is shown;
				// without one, the report advises enabling it.
				if (null != nodeValve && nodeValve.getLength() > 0) {
					NamedNodeMap attrValve = nodeValve.item(0).getAttributes();
					sb.append("<dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append(" The Access Valve Logs is set as :<br/> &lt;Valve").append("</div></dt>");
					for (int iv = 0; iv < attrValve.getLength(); ++iv) {
						sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append(attrValve.item(iv).getNodeName()).append("=\"").append(attrValve.item(iv).getNodeValue()).append("\"")
								.append("</div>").append("</dd>");
					}
					sb.append("/></div></dl>");
				} else {
					sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("The AccessLog valve is not set, set it for monitoring performance").append("</div>");
				}
			} catch (ParserConfigurationException pce) {
				pce.printStackTrace();
			} catch (SAXException se) {
				se.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		}

		sb.append("<br/>").append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("tomcat6-web.xml").append("</div>");

		if (new File(tomcat6Web).exists()) {
			try {
				factory.setValidating(false);
				factory.setIgnoringComments(true);

				DocumentBuilder builder = factory.newDocumentBuilder();
				builder.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
						return new InputSource(new StringReader(""));
					}
				});
				Document document = builder.parse(new File(tomcat6Web));

				XPathFactory xpf = XPathFactory.newInstance();
				XPath xpath = xpf.newXPath();
				XPathExpression xpexpr = null;

				// Yields the text of each param-name and param-value under the init-params of the
				// servlet named jsp, in document order.
				xpexpr = xpath.compile("//servlet[servlet-name=\"jsp\"]/init-param/*/text()");
				NodeList configs = (NodeList) xpexpr.evaluate(document, XPathConstants.NODESET);
				int numJSPs = configs.getLength();
				sb.append("<dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append(" Servlet jsp config ").append("</div></dt>");

				// text nodes come as name/value pairs
				java.util.HashMap<String, String> hmConfig = new java.util.HashMap<String, String>();
				// Stepping by two pairs item i with item i+1, so the texts development and false
				// become the entry development = false. A later parameter with the same name
				// replaces the earlier value in hmConfig, while both are still printed.
				for (int i = 0; i < numJSPs; i = i + 2) {
					hmConfig.put(configs.item(i).getNodeValue(), configs.item(i + 1).getNodeValue());
					sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append(configs.item(i).getNodeValue()).append(" = ").append(configs.item(i + 1).getNodeValue())
							.append("</div>").append("</dd>");
				}
				sb.append("</div></dl>");
				// The value must equal false exactly, case included: False, true or any other text
				// gets the set-to-true message, and an absent key gets the default message.
				if (hmConfig.containsKey("development")) {
					if (hmConfig.get("development").equals("false")) {
						sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("The mode development for compiling jsp is correctly set to false for production").append("</div>");
					} else {
						sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("The mode development is set to true, set it to false for production").append("</div>");
					}
				} else {
					sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("The mode development is set by default to true, set it explicitly to false for production").append("</div>");
				}

				// Same three-way check for the reloading parameter.
				if (hmConfig.containsKey("reloading")) {
					if (hmConfig.get("reloading").equals("false")) {
						sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("The mode reloading for jsp page is correctly set to false for production").append("</div>");
					} else {
						sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("The mode reloading is set to true, set it to false for production").append("</div>");
					}
				} else {
					sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("The mode reloading is set by default to true, set it explicitly to false for production").append("</div>");
				}


				// Only the first session-timeout text is reported, printed as found and followed
				// by the minutes unit.
				xpexpr = xpath.compile("//session-config/session-timeout/text()");
				NodeList nodesJ = (NodeList) xpexpr.evaluate(document, XPathConstants.NODESET);
				sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("The timeout session is set by default to " + nodesJ.item(0).getNodeValue() + " mn. Please check also in the WEB-INF/web.xml file of the JEE application, if this this parameter is not overrided").append("</div>");

			} catch (ParserConfigurationException pce) {
				pce.printStackTrace();
			} catch (SAXException se) {
				se.printStackTrace();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		}

		// Both temporary files are deleted here regardless of parse results, since every exception
		// above is caught within its own block.
		if (new File(tomcat6Server).exists()) {
			new File(tomcat6Server).delete();
		}
		if (new File(tomcat6Web).exists()) {
			new File(tomcat6Web).delete();
		}

		return sb.toString();

	}

	/**
	 * Reads jonas.properties and carol.properties of the current base and lists selected keys. It
	 * then writes recommendations about the security manager and registry, the db and dbm services
	 * and, for each dbm datasource, that datasource's own properties file. Each extracted file is
	 * deleted right after loading; a missing file leaves its Properties empty, so lookups return
	 * null or the given default.
	 */
	private String analyzeJonasProperties() {

		StringBuilder sb = new StringBuilder();
		sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">")
				.append("<br/> Analysis of ").append(currentJonasBase).append("/jonas.properties and carol.properties");

		String zipEntryToExtract = rootZipFile + "/jonas.properties";
		String zipEntryToExtract1 = rootZipFile + "/carol.properties";

		String carolProp = dir + "/carol.properties";
		String jonasProp = dir + "/jonas.properties";

		ZipTools.extractFile(zipFile, zipEntryToExtract, jonasProp);
		ZipTools.extractFile(zipFile, zipEntryToExtract1, carolProp);


		Properties jProp = new Properties();
		Properties cProp = new Properties();
		if (new File(jonasProp).exists()) {

			try {
				FileInputStream fis = new FileInputStream(jonasProp);
				jProp.load(fis);
				fis.close();
				new File(jonasProp).delete();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (new File(carolProp).exists()) {

			try {
				FileInputStream fis = new FileInputStream(carolProp);
				cProp.load(fis);
				fis.close();
				new File(carolProp).delete();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String secuManager = jProp.getProperty("jonas.security.manager");
		String jonasRegistydmode = jProp.getProperty("jonas.service.registry.mode");

		// empty when carol.properties or its keys are absent; the url is the first protocol's
		String carolProto = cProp.getProperty("carol.protocols", "");
		String aPort = cProp.getProperty("carol." + carolProto.split(",")[0].trim() + ".url", "");
		String[] urlParts = aPort.split(":");
		aPort = urlParts[urlParts.length - 1];
		String registryLocal = cProp.getProperty("carol.jvm.rmi.local.registry");

		sb.append("<dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("jonas.properties").append("</div>").append("</dt>");
		sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append("jonas.security.manager ").append(secuManager).append("</div>")
				.append("</dd>");
		sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append("jonas.services  ").append(jProp.getProperty("jonas.services")).append("</div>")
				.append("</dd>");
		sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append("jonas.service.registry.mode  ").append(jProp.getProperty("jonas.service.registry.mode")).append("</div>")
				.append("</dd>");
		sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append("jonas.service.dbm.datasources   ").append(jProp.getProperty("jonas.service.dbm.datasources", "")).append("</div>")
				.append("</dd>");
		sb.append("</div></dd></dl>").append("</p>");

		sb.append("<br/>").append("<dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("carol.properties").append("</div>").append("</dt>");
		sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append("carol.protocols=").append(carolProto).append("</div>").append("</dd>");
		// The printed key and the lookup both use the whole carol.protocols value; with jrmp alone
		// they become carol.jrmp.url.
		sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append("carol." + carolProto + ".url=").append(cProp.getProperty("carol." + carolProto + ".url"))
				.append("</div>").append("</dd>");
		sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append("carol.jvm.rmi.local.registry=").append(cProp.getProperty("carol.jvm.rmi.local.registry"))
				.append("</div>").append("</dd>");
		sb.append("</div></dd></dl>").append("</p>");

		// secuManager, jonas.service.registry.mode and carol.jvm.rmi.local.registry may be absent.
		// The first two are compared case-sensitively, so any value other than "true" or
		// "collocated" takes the else branch.
		if ("true".equals(secuManager)) {
			// With the security manager on, any registry mode other than collocated is reported as
			// OK.
			if ("collocated".equals(jProp.getProperty("jonas.service.registry.mode"))) {
				// Unlike the two checks around it, carol.jvm.rmi.local.registry is compared
				// ignoring case, so FALSE counts as false. With manager true, mode collocated and
				// local registry false, both recommendations are written; a local registry that is
				// absent or true gives only the security manager one.
				if ("false".equalsIgnoreCase(cProp.getProperty("carol.jvm.rmi.local.registry"))) {
					sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("Recommendation : <br/> Set jonas.security.manager to false in jonas.properties").append("<br/> Set carol.jvm.rmi.local.registry to true in carol.properties")
							.append("</div>");
				} else {
					sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("Recommendation : <br/> Set jonas.security.manager to false in jonas.properties").append("</div>");
				}
			} else {
				sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("OK : the rmi registry is out of the Jonas JVM").append("</div>");
			}
		} else {
			// With the security manager off, only collocated mode with a local registry not set to
			// false is reported as fully correct; other modes get the generic reminder.
			if ("collocated".equals(jProp.getProperty("jonas.service.registry.mode"))) {
				if ("false".equalsIgnoreCase(cProp.getProperty("carol.jvm.rmi.local.registry"))) {
					sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("<br/> jonas.security.manager is set to false in jonas.properties").append("<br/> Mandatory :  Set carol.jvm.rmi.local.registry to true in carol.properties")
							.append("</div>");
				} else {
					sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("Security Manager => All is OK : <br/>  jonas.security.manager is set to false with a collocated rmi registry in jonas.properties").append("<br/> and carol.jvm.rmi.local.registry is set to true in carol.properties")
							.append("</div>");
				}
			} else {
				sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("Recommendation : jonas.security.manager is set to false. Verify the rmi registry mode : must be set to collocated or automatic and <br/> the carol.jvm.rmi.local.registry must be set to true in carol.properties")
						.append("</div>");
			}
		}

		// The services value is searched for ,db, with commas on both sides, so
		// registry,jmx,db,dbm matches, while a list that starts or ends with db, or has a space
		// after the comma, does not.
		if (jProp.getProperty("jonas.services").contains(",db,")) {
			sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("<br/>Recommendation : Suppress the db service and resource dbm HSQL1 if there is no clustering with sessions replication").append("</div>");
		}

		// The same comma-delimited match selects dbm. An empty or missing datasource list then
		// yields the suggestion to drop the service; otherwise each datasource is analysed.
		if (jProp.getProperty("jonas.services").contains(",dbm,")) {
			if (jProp.getProperty("jonas.service.dbm.datasources", "").length() < 1) {
				sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("<br/>Recommendation : Suppress the service dbm because it is not used").append("</div>");
			} else {
				sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("<br>Recommendation : The service dbm is used, schedule a migration to resource service ( JCA) in a future version").append("</div>");

				// Names are split on commas and trimmed before paths are built: HSQL1, Oracle1
				// gives entries rootZipFile/HSQL1.properties and rootZipFile/Oracle1.properties,
				// while the heading shows each name untrimmed.
				String[] datasource = jProp.getProperty("jonas.service.dbm.datasources").split(",");
				for (String data : datasource) {
					sb.append("<dl><dt>").append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append(" Pool dbm : ").append(data).append(":").append("</div></dt>");

					String zipEntryToExtract3 = rootZipFile + "/" + data.trim() + ".properties";
					String dbmProp = dir + "/" + data.trim() + ".properties";

					// A datasource name whose canonical path lies outside dir, such as one
					// containing ../ segments, is skipped before extraction and gets only the
					// closing tags.
					if (!isInsideDir(dbmProp)) {
						sb.append("</div></dl>");
						continue;
					}

					ZipTools.extractFile(zipFile, zipEntryToExtract3, dbmProp);

					Properties dbProp = new Properties();
					if (new File(dbmProp).exists()) {

						try {
							FileInputStream fis = new FileInputStream(dbmProp);
							dbProp.load(fis);
							fis.close();
							new File(dbmProp).delete();
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// keys stays empty when the properties file could not be extracted or read, so
					// that pool lists only its database type and the pstmtmax advice.
					Set keys = dbProp.keySet();
					String database_type;
					// The database type is the second dot-separated part of datasource.mapper:
					// rdb.oracle gives oracle, and a missing key gives noMapper from the default.
					String mapper = dbProp.getProperty("datasource.mapper", "rdb.noMapper");
					String[] DB = mapper.split("\\.");
					database_type = DB[1];

					sb.append("<dd>").append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("Database type : ").append(database_type).append("</div>")
							.append("</dd>");

					// credentials are masked in the report
					for (Object key : keys) {
						// Keys containing password are tested first, so a key containing both
						// password and user shows aPassword; both tests are case-sensitive.
						if (((String) key).contains("password")) {
							sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append(key.toString()).append(" ").append("aPassword").append("</div>")
									.append("</dd>");
						} else if (((String) key).contains("user")) {
							sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append(key.toString()).append(" ").append("aUser").append("</div>")
									.append("</dd>");
						} else {
							sb.append("<dd>").append("<div style=\"font-family: 'Courier'; font-size: 12; font-weight: normal; background-color:#BEE0E5;\">").append(key.toString()).append(" ").append(dbProp.getProperty((String) key)).append("</div>")
									.append("</dd>");
						}
					}
					sb.append("</div></dl>");

					// The advice appears whenever the exact key jdbc.pstmtmax is absent, including
					// when the file could not be read.
					if (!keys.contains("jdbc.pstmtmax")) {
						sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">").append("<br>Recommendation : The cache of prepared statement (jdbc.pstmtmax) is set by default to 12, please set it with a more suitable value for your application ( => number of different SQL requests)").append("</div>");
					}
					// Removes the temporary copy when loading failed before the delete inside the
					// try block.
					if (new File(dbmProp).exists()) {
						new File(dbmProp).delete();
					}
				}
			}
		}

		return sb.toString();
	}



	/**
	 * Analyses the semicolon-separated jar paths of one base in three passes over the same list.
	 * The first finds jars present both in a WEB-INF/lib folder and elsewhere. The second finds
	 * several versions of one jar inside a single folder. The third finds one stripped jar name
	 * appearing with different file names across folders and names the newest version. Every item
	 * needs a slash and a name containing jar for the substring calls below.
	 */
	private String jarsAnalyse(String listeJars) {

		String[] arrJars = listeJars.split(";");
		StringBuilder sb= new StringBuilder();

		HashMap<String, List<String>> duplicatedJars = new HashMap<String, List<String>>();

		// Groups folders by jar file name; a folder listed twice for the same jar is kept twice.
		for (int i = 0; i < arrJars.length; i++) {
			String dir = arrJars[i].substring(0, arrJars[i].lastIndexOf('/'));
			String jar = arrJars[i].substring(arrJars[i].lastIndexOf('/') + 1);
			if (duplicatedJars.containsKey(jar)) {
				List<String> aList = duplicatedJars .get(jar);
				aList.add(dir);
				duplicatedJars.put(jar, aList);
			} else {
				List<String> aList = new ArrayList<String>();
				aList.add(dir);
				duplicatedJars.put(jar, aList);
			}
		}

		// Iteration over HashMap keys has no defined order, so the order of duplicated jars in the
		// report can vary between runs.
		Set<String> allKeys = duplicatedJars.keySet();
		boolean firstTime = true;

		for (String jar : allKeys) {
			boolean isDeployedInJonasBase = false;
			boolean isInSharedLib = false;
			StringBuilder stb = new StringBuilder();
			List<String> dirList = duplicatedJars.get(jar);
			// isDeployedInJonasBase records a location containing WEB-INF/lib, and isInSharedLib a
			// location without it. a.jar in /x/app.war/WEB-INF/lib and /opt/base/lib/ext sets
			// both; two WEB-INF/lib copies set only the first and are not reported.
			for (String aLocation : dirList) {
				if (!isDeployedInJonasBase) {
					if (aLocation.contains("WEB-INF/lib")) {
						isDeployedInJonasBase = true;
					}
				}
				if (!isInSharedLib) {
					if (!aLocation.contains("WEB-INF/lib")) {
						isInSharedLib = true;
					}
				}
			}

			if (isDeployedInJonasBase && isInSharedLib) {
				// The section heading is written once, before the first reported jar, and is
				// omitted when no jar qualifies.
				if (firstTime) {
					firstTime = false;
					sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("<br/> Analysis of jars files for jonasBase ").append(currentJonasBase).append(" : Duplicated files<br/><br/></div>");
				}

				sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
				sb.append("<b>").append(jar).append("</b>").append(" is duplicated in directories : ");
				for (String str : dirList) {
					sb.append(str).append(" ; ");
				}

				sb.append("</br></div>");
			}
		}

		// Second pass: for each folder it collects distinct jar names, distinct names with the
		// version cut off, and distinct pairs of the two. collectionDirs keeps folders in
		// first-seen order, so this part of the report follows the input.
		List<String> collectionDirs = new ArrayList<String>();
		List<String> collectionJars = new ArrayList<String>();
		Map<String, List<String>> mapContentDirs = new HashMap<String, List<String>>();
		Map<String, List<String>> mapContentDirsWithoutVersion = new HashMap<String, List<String>>();
		Map<String, List<BiString>> mapContentDirsBi = new HashMap<String, List<BiString>>();

		int compteurJars = arrJars.length;
		for (int i = 0; i < compteurJars; i++) {
			String currentJar = arrJars[i].substring(arrJars[i].lastIndexOf('/') + 1);
			String currentRep = arrJars[i].substring(0, arrJars[i].lastIndexOf('/'));
			if (!collectionJars.contains(currentJar)) {
				collectionJars.add(currentJar);
			}
			if (!collectionDirs.contains(currentRep)) {
				collectionDirs.add(currentRep);
			}
			// log4j-1.2.15.jar is cut before its last jar to log4j-1.2.15., extractVersion returns
			// 1.2.15, and the stripped name becomes log4j- by cutting at the last occurrence of
			// that version. A name with no trailing number only loses .jar, so foo.jar gives foo.
			String version = extractVersion(currentJar.substring(0, currentJar.lastIndexOf("jar"))); //contient la version
			String jarWithoutVersion = currentJar.substring(0, currentJar.lastIndexOf(".jar"));
			if (version.length() > 0) {
				jarWithoutVersion = jarWithoutVersion.substring(0, jarWithoutVersion.lastIndexOf(version));
			}

			//est ce que la cle est deja dans la hashmap ?
			if (! mapContentDirs.containsKey(currentRep)) {
				List<String> jars1 = new ArrayList<String>();
				jars1.add(currentJar);
				mapContentDirs.put(currentRep, jars1);
			} else {
			//si oui, recuperer la valeur et comparer les jars
				List<String> jarslstEntry = mapContentDirs.get(currentRep);
				if (! jarslstEntry.contains(currentJar)) {
					jarslstEntry.add(currentJar);
					mapContentDirs.put(currentRep, jarslstEntry);
				}
			}
			if (! mapContentDirsWithoutVersion.containsKey(currentRep)) {
				List<String> jars2 = new ArrayList<String>();
				jars2.add(jarWithoutVersion);
				mapContentDirsWithoutVersion.put(currentRep, jars2);
			} else {
				//si oui, recuperer la valeur et comparer les jars
				List<String> jarWithoutVersionlstEntry = mapContentDirsWithoutVersion.get(currentRep);
				if (! jarWithoutVersionlstEntry.contains(jarWithoutVersion)) {
					jarWithoutVersionlstEntry.add(jarWithoutVersion);
					mapContentDirsWithoutVersion.put(currentRep, jarWithoutVersionlstEntry);
				}
			}
			// Pair equality in contains relies on BiString's equals; each pair holds the full jar
			// name first and the stripped name second.
			if (! mapContentDirsBi.containsKey(currentRep)) {
				List<BiString> jarsDirsBiString = new ArrayList<BiString>();
				jarsDirsBiString.add(new BiString(currentJar, jarWithoutVersion));
				mapContentDirsBi.put(currentRep, jarsDirsBiString);
			} else {
				List<BiString> jarWithoutVersionlstEntryBiString = mapContentDirsBi.get(currentRep);
				BiString twoElements = new BiString(currentJar, jarWithoutVersion);
				if (! jarWithoutVersionlstEntryBiString.contains(twoElements)) {
					jarWithoutVersionlstEntryBiString.add(twoElements);
					mapContentDirsBi.put(currentRep, jarWithoutVersionlstEntryBiString);
				}
			}
		}
		// For every folder, each stripped name is compared with the stripped form of every jar in
		// that folder; more than one match means several versions side by side.
		for (String currentRep : collectionDirs) {
			sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append(" <br/>Multi Jar versions, treatment of rep=" + currentRep).append("</div>");
			sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
			boolean bPasUniciteTrouvee = false;
			boolean toWrite = true;
			for (String aJar : mapContentDirsWithoutVersion.get(currentRep)) {
				toWrite = true;
				int count = 0;
				List<String> arrJarsEntry1 = new ArrayList<String>();
				for (String lstJar : mapContentDirs.get(currentRep)) {
					String version = extractVersion(lstJar.substring(0, lstJar.lastIndexOf("jar")));
					// Recomputes the stripped form for comparison; for log4j-1.2.15.jar it is
					// log4j-, matching the stored stripped name.
					String lstEntryWithoutVersion = lstJar.substring(0, lstJar.indexOf(".jar"));
					if (version.length() > 0) {
						lstEntryWithoutVersion = lstJar.substring(0, lstJar.indexOf(version));
					}
					if (lstEntryWithoutVersion.equals(aJar)) {
						count++;
						arrJarsEntry1.add(lstJar);
					}
				}
				// log4j-1.2.15.jar and log4j-1.2.17.jar in /opt/lib both strip to log4j-, so count
				// is 2 and both names are printed for that folder.
				if (count > 1) {
					toWrite = false;
					bPasUniciteTrouvee = true;
					sb.append(aJar + " is not unique in directory " + currentRep + "<br/> List of jars :");
					sb.append("<b>");
					for (String aJarEntry : arrJarsEntry1) {
						sb.append(aJarEntry + ";");
					}
					sb.append("</b>" + "<br/>");
					arrJarsEntry1.clear();
				}
			}

			// A folder where no stripped name matched more than once gets the no-duplicates line
			// instead.
			if (! bPasUniciteTrouvee) {
				sb.append(" None multiple jar version detected in directory " + currentRep);
			}
			sb.append("</div>");
		}

		boolean firstTime1 = true;
		// Third pass: regroups by stripped name across folders, storing pairs of folder and full
		// jar name; log4j- maps to (/a, log4j-1.2.15.jar) and (/b, log4j-1.2.17.jar).
		Map<String, List<BiString>> biMapJars = new HashMap<String, List<BiString>>();
		for (String currentRep : collectionDirs) {
			for (BiString biString : mapContentDirsBi.get(currentRep)) {
				if (biMapJars.containsKey(biString.two)) {
					List<BiString> currentValue = biMapJars.get(biString.two);
					if (!currentValue.contains(new BiString(currentRep, biString.one))) {
						currentValue.add(new BiString(currentRep, biString.one ));
					}
					biMapJars.put(biString.two, currentValue);
				} else {
					List<BiString> newlst = new ArrayList<BiString>();
					newlst.add(new BiString(currentRep, biString.one) );
					biMapJars.put(biString.two, newlst);
				}
			}
		}

		// Every stripped name starts unflagged, so the lookup in the report loop always finds a
		// value.
		Map<String, Boolean> mYesNo = new HashMap<String, Boolean>();
		for (String jar : biMapJars.keySet()) {
			mYesNo.put(jar, false);
		}

		// A stripped name is flagged when any later pair's jar name differs from the first pair's;
		// the same file name in several folders leaves it unflagged.
		for (String jar : biMapJars.keySet()) {
			List<BiString> valList = biMapJars.get(jar);
			boolean first = true;
			String curVersion = "";
			for (BiString bi : valList) {
				if (first) {
					first = false;
					curVersion = bi.two;
				} else {
					if (!curVersion.equals(bi.two)) {
						mYesNo.put(jar, true);
					}
				}
			}
		}

		Set<String> aSet = biMapJars.keySet();
		boolean firstTime2 = true;
		for (String jar : aSet) {
			if (mYesNo.get(jar)) {
				if (firstTime2) {
					firstTime2 = false;
					sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append("<br/> Analysis of jars files for jonasBase ").append(currentJonasBase).append(" : Duplicated jars Version in JONAS_BASE<br/><br/></div>");
				}
				// newerVerJar starts empty and is folded with each jar's version through
				// newerVersion: empty with 1.2.15 gives 1.2.15, then 1.2.15 with 1.2.17 gives
				// 1.2.17.
				String newerVerJar = "";
				List<BiString> theList = biMapJars.get(jar);
				sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 16; font-weight: bold\">").append(" <br/>Multi Jar versions of jar :" + jar).append("</div>");
				sb.append("<div style=\"font-family: 'Times New Roman'; font-size: 14; font-weight: normal\">");
				for (BiString myJar : theList) {
					String ver = extractVersion(myJar.two.substring(0, myJar.two.lastIndexOf("jar")));
					newerVerJar = newerVersion(newerVerJar, ver);
					sb.append("<b>" + myJar.two).append("</b> is located in ").append(myJar.one).append("<br/>");
				}
				sb.append("The newer Version of <b>" + jar + "</b> is <b>" + newerVerJar + "</b><br/>");
			}
		}

		return sb.toString();
	}

	/**
	 * Canonical paths resolve . and .. segments before the prefix test, so /data/reports/../x is
	 * judged by the folder it really names.
	 */
	private boolean isInsideDir(String path) {
		try {
			String base = new File(dir + "/").getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			// Appending the separator keeps a sibling such as /data/reports2 from passing as a
			// prefix match of /data/reports. A path that cannot be resolved counts as outside.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns the trailing version of a name cut before its extension. The pattern needs one or
	 * more digit groups, each followed by a dot or underscore, at the very end. For log4j-1.2.15.
	 * the match is 1.2.15. and the last dot is dropped, giving 1.2.15; a match without any dot, or
	 * no match, gives an empty string.
	 */
	private String extractVersion(String aString) {
		String pattern2 = "(\\d+(\\.|_))+$";
		Pattern pattern = Pattern.compile(pattern2);
		Matcher matcher = pattern.matcher(aString);
		if (matcher.find()) {
			String version = matcher.group();
			if (version.contains(".")) {
				version = version.substring(0, version.lastIndexOf('.'));
				return version;
			}
		}
		return "";
	}

	/**
	 * Chooses the higher of two version strings made of numbers separated by dots or underscores.
	 * A null or empty input loses to a non-empty one, and equal strings return the first.
	 * Otherwise parts are compared numerically from the left, so 1.10 beats 1.9. Values from
	 * extractVersion contain only digits and separators, so each part parses as an integer.
	 */
	private String newerVersion(String versionA, String versionB) {
		if ((null == versionA) && (null == versionB)) return null;
		if (null == versionA) return versionB;
		if (null == versionB) return versionA;
		if ((versionA.length() == 0) && (versionB.length() > 0)) return versionB;
		if ((versionA.length() > 0) && (versionB.length() == 0)) return versionA;
		if (versionA.equals(versionB)) {
			return versionA;
		}

		// Dots and underscores are interchangeable: 1_2 and 1.3 split into 1,2 and 1,3, and 1.3
		// wins.
		String[] versionASplit = versionA.split("\\.|_");
		String[] versionBSplit = versionB.split("\\.|_");
		int sizeB = versionBSplit.length;
		int sizeA = versionASplit.length;
		String winner = versionA;
		if (sizeA >= sizeB) {
			for (int i = 0; i < sizeA; i++) {
				if (i < sizeB) {
					int partA = Integer.parseInt(versionASplit[i]);
					int partB = Integer.parseInt(versionBSplit[i]);
					if (partA > partB) {
						winner = versionA;
						break;
					} else if (Integer.parseInt(versionBSplit[i]) > Integer.parseInt(versionASplit[i])) {
						winner = versionB;
						break;
					} else {
						winner = versionA;
						continue;
					}
				} else {
					// When every shared part is equal and A has more parts, A is kept: 1.2.1
					// against 1.2 returns 1.2.1.
					winner = versionA;
					break;
				}
			}

		} else {
			for (int i = 0; i < sizeB; i++) {
				if (i < sizeA) {
					if (Integer.parseInt(versionBSplit[i]) > Integer.parseInt(versionASplit[i])) {
						winner = versionB;
						break;
					} else if (Integer.parseInt(versionASplit[i]) > Integer.parseInt(versionBSplit[i])) {
						winner = versionA;
						break;
					} else {
						winner = versionA;
						continue;
					}
				} else {
					// When every shared part is equal and B has more parts, B wins: 1.2 against
					// 1.2.1 returns 1.2.1.
					winner = versionB;
					break;
				}

			}
		}
		return winner;
	}

	/**
	 * Reads versions.properties of the current base from the archive and returns jonas.version if
	 * present, otherwise org.ow2.jonas, otherwise unknown Version. A missing file or a read error
	 * also yields unknown Version, and the temporary copy is deleted after loading.
	 */
	private String version() {

		String zipEntryToExtract5 = rootZipFile + "/versions.properties";
		String versions = dir + "/versions.properties";
		ZipTools.extractFile(zipFile, zipEntryToExtract5, versions);

		if (new File(versions).exists()) {
			Properties versionsProp = new Properties();
			try {
				FileInputStream fis = new FileInputStream(versions);
				versionsProp.load(fis);
				fis.close();
				new File(versions).delete();
				if (versionsProp.containsKey("jonas.version")) {
					return versionsProp.getProperty("jonas.version");
				} else if (versionsProp.containsKey("org.ow2.jonas")) {
					return versionsProp.getProperty("org.ow2.jonas");
				} else {
					return "unknown Version";
				}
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
	}

	/**
	 * The report is complete once the constructor returns, so each call returns the same
	 * accumulated text.
	 */
	public String html() {
		traiterJonasBases();
		return strB.toString();
	}

	private void traiterJonasBases() {

	}

}
