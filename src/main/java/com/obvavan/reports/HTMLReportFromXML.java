/*
 * Builds one HTML configuration report from a list of XML files. Each file name gives a host and a
 * type, and the type picks a parser, or systemHtml for system. Each parsed section is appended
 * after a header that names the type and the host. A file whose name does not match, or whose type
 * has no parser, adds nothing. The page, closed by CompareTuning.footHtml, is written to
 * reportHTML at the end.
 */
package com.obvavan.reports;

import com.obvavan.reports.apache.ApacheConfigParser;
import com.obvavan.reports.compare.CompareTuning;
import com.obvavan.reports.jonas.JonasConfigParser;
import com.obvavan.reports.jonas5.Jonas5ConfigParser;
import com.obvavan.reports.weblogic.WeblogicConfigParser;
import com.obvavan.utils.DOMXMLUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Rapport HTML de la configuration d'un tir a partir des fichiers XML <host>_<type>Config.xml
 * du dossier reports : chaque type est analyse par son parser.
 */
public class HTMLReportFromXML {

	public static final String headHtml = "<html>\n<head><title>Configuration Report</title></head><body>";

	// <host>_<type>Config.xml
	private static final Pattern configName = Pattern.compile("(.+)_(\\w+)Config\\.xml");

	public void parseAllConfig(String[] pathToXMLConfigs, String reportHTML) {
		StringBuilder strBuild = new StringBuilder(headHtml);
		for (String path : pathToXMLConfigs) {
			// The host group is greedy and \w accepts underscores, so the type is what follows the
			// last underscore: srv_a_jonas5Config.xml gives host srv_a and type jonas5.
			Matcher m = configName.matcher(new File(path).getName());
			if (!m.matches()) {
				continue;
			}
			String type = m.group(2);
			String html = null;
			if (type.equals("apache")) {
				html = new ApacheConfigParser(path).html();
			} else if (type.equals("jonas")) {
				html = new JonasConfigParser(path).html();
			} else if (type.equals("jonas5")) {
				html = new Jonas5ConfigParser(path).html();
			} else if (type.equals("weblogic")) {
				html = new WeblogicConfigParser(path).html();
			} else if (type.equals("system")) {
				html = systemHtml(path);
			}
			// Les autres types ne sont pas analyses
			if (html != null) {
				strBuild.append(CompareTuning.style1).append("<br/>Configuration ").append(type)
						.append(" of server : ").append(m.group(1)).append("</div>").append(html);
			}
		}
		strBuild.append(CompareTuning.footHtml);
		// On an IOException the trace is printed and the report file may be missing or incomplete.
		try {
			FileWriter out = new FileWriter(reportHTML);
			out.write(strBuild.toString());
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each element <command parser="psParser" cmd="ps -ef" arg="a;b">output</command> is given to
	 * the MyParsers method that parser names.
	 */
	private String systemHtml(String path) {
		StringBuilder sb = new StringBuilder();
		NodeList commands = DOMXMLUtil.parse(path).getElementsByTagName("command");
		for (int i = 0; i < commands.getLength(); i++) {
			Element command = (Element) commands.item(i);
			String cmd = command.getAttribute("cmd");
			sb.append(CompareTuning.style2).append("<br/>Command : ").append(cmd).append("</div>");
			try {
				// Looks up the public MyParsers method named by the parser attribute with
				// parameters (String, String, String[]) and invokes it without an instance. It
				// passes the element text, the command and the arg attribute split on ';'; a
				// missing arg gives a one-element array holding an empty string.
				sb.append(MyParsers.class.getMethod(command.getAttribute("parser"), String.class, String.class, String[].class)
						.invoke(null, command.getTextContent(), cmd, command.getAttribute("arg").split(";")));
			} catch (ReflectiveOperationException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
