/*
 * Fills a run's reports folder with the descriptors and zipped configuration files read by the
 * configuration report, then runs the Configuration report menu item and checks reportConfig.html.
 * The descriptors cover Apache, JOnAS, JOnAS 5, WebLogic and system commands. Each
 * name_xxxConfig.xml is paired with a name_xxxConfigs.zip of the same prefix, whose entries sit
 * under folders named after the paths in the XML. The second test makes a newest run with no
 * reports folder and expects a report that starts with the report's HTML head.
 */
package com.obvavan.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvavan.Gui;
import com.obvavan.jdbcConnect.Main;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportMenuTest {

	@TempDir
	Path ws;
	Path reports;

	/**
	 * Gui.zip takes the entries as alternating path and content strings.
	 */
	void zip(String name, String... entries) throws Exception {
		Gui.zip(reports.resolve(name), entries);
	}

	void xml(String name, String text) throws Exception {
		Files.writeString(reports.resolve(name), text);
	}

	/**
	 * Two bases share one root; listFiles names the property files each base has, base2 having
	 * jonas.properties only.
	 */
	static final String JONAS_BASE = "<a><jonasBase jonasBase=\"/opt/jonas/base1\" jonasRoot=\"/opt/jonas\""
			+ " listFiles=\"jonas.properties;carol.properties\" listeRars=\"\" listFilesBEFORETUNING=\"\"/>"
			+ "<jonasBase jonasBase=\"/opt/jonas/base2\" jonasRoot=\"/opt/jonas\" listFiles=\"jonas.properties\" listeRars=\"\" listFilesBEFORETUNING=\"\"/></a>";

	/** A rar holding its jonas-ra.xml. */
	static String rar(String descriptor) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(bytes)) {
			out.putNextEntry(new ZipEntry("META-INF/jonas-ra.xml"));
			out.write(descriptor.getBytes());
		}
		// ISO-8859-1 maps each of the 256 byte values to one char, so no byte of the archive is
		// lost in the returned String.
		return bytes.toString(StandardCharsets.ISO_8859_1);
	}

	/** Two bases: base2 with a rar and no security, registry nor carol settings, base1 with several protocols and a rar without jndi-name. */
	static String[] jonasFiles(String root, String rars) throws Exception {
		// Each base's folder is its path with every slash turned into +, so /opt/jonas/base2
		// becomes +opt+jonas+base2; rars names the subfolder holding rar files, rars for JOnAS and
		// deploy for JOnAS 5.
		return new String[] { root + "/+opt+jonas+base2/" + rars + "/pool.rar", rar("<jonas-resource><jndi-name>pool</jndi-name></jonas-resource>"),
				root + "/+opt+jonas+base2/jonas.properties", "jonas.services registry\n",
				root + "/+opt+jonas+base1/" + rars + "/ds1.rar", rar("<jonas-resource><pool-params><max-size>10</max-size></pool-params></jonas-resource>"),
				root + "/+opt+jonas+base1/jonas.properties",
				"jonas.security.manager true\njonas.services registry,jmx,jtm,db,dbm,security,resource,ejb,web,ear\n"
						+ "jonas.service.registry.mode collocated\n",
				root + "/+opt+jonas+base1/carol.properties",
				"carol.protocols=jrmp,iiop\ncarol.jrmp.url=rmi://localhost:1099\ncarol.jvm.rmi.local.registry=false\n" };
	}

	@Test
	void reportAnalysesEachConfigurationOfTheRun() throws Exception {
		Main main = Gui.start(ws, "P1");
		reports = ws.resolve("P1/TIR_1/reports");
		xml("web1_apacheConfig.xml", "<a><ApacheConfig mainConf=\"/etc/httpd/conf/httpd.conf\" modules=\"prefork.c\"/></a>");
		zip("web1_apacheConfigs.zip", "apacheConfigs/+etc+httpd+conf+/conf/httpd.conf",
				"KeepAlive Off\nLogLevel warn\nInclude conf.d/*.conf\nCustomLog logs/access_log common\n",
				"apacheConfigs/+etc+httpd+conf+/conf.d/status.conf", "ExtendedStatus On\n");
		// no KeepAlive, LogLevel, CustomLog nor JkMount; two includes; a worker value ending with a blank
		xml("web2_apacheConfig.xml", "<a><ApacheConfig mainConf=\"/etc/httpd/conf/httpd.conf\" modules=\"worker.c\" fichiersConfig=\"\"/></a>");
		// MaxRequestsPerChild 500 under the worker module is what brings up the advice to raise it
		// to at least 10000; both includes are expected in order.
		zip("web2_apacheConfigs.zip", "apacheConfigs/+etc+httpd+conf+/conf/httpd.conf",
				"ServerRoot /etc/httpd\nInclude conf.d/*.conf\nInclude conf/extra/jk.conf\n<IfModule worker.c>\nMaxRequestsPerChild 500 \n</IfModule>\n",
				"apacheConfigs/+etc+httpd+conf+/conf.d/mod_jk.conf", "JkLogLevel error\n",
				"apacheConfigs/+etc+httpd+conf+/conf/extra/jk.conf", "JkShmFile run/jk.shm\n");
		xml("app1_jonasConfig.xml", JONAS_BASE);
		zip("app1_jonasConfigs.zip", jonasFiles("jonasConfigs", "rars"));
		xml("app1_jonas5Config.xml", JONAS_BASE);
		zip("app1_jonas5Configs.zip", jonasFiles("jonas5Configs", "deploy"));
		// two domains and an element naming none
		xml("dom1_weblogicConfig.xml", "<a><domainWeblogic user=\"weblogic\" domainConfig=\"/u01/domains/dom1/config/config.xml\" filesConfig=\"config.xml\"/>"
				+ "<domainWeblogic/><domainWeblogic user=\"weblogic\" domainConfig=\"/u01/domains/dom2/config/config.xml\" filesConfig=\"config.xml\"/></a>");
		String domain = "<domain><name>dom</name><domain-version>10.3.6.0</domain-version>"
				+ "<server><name>AdminServer</name><machine>mach1</machine><listen-address>host-a</listen-address></server>"
				+ "<server><name>ms1</name><listen-address>host-b</listen-address></server>"
				+ "<machine><name>mach1</name></machine><admin-server-name>AdminServer</admin-server-name></domain>";
		// The dom1 folder holds a config.xml with an app deployment that targets no server and a
		// JDBC resource whose descriptor sits beside it; dom2's has neither. Two servers listen on
		// host-a and host-b, giving the expected two physical machines.
		zip("dom1_weblogicConfigs.zip", "confWeblo/+u01+domains+dom2/config.xml", domain,
				"confWeblo/+u01+domains+dom1/ds1-jdbc.xml", "<url>jdbc:h2:mem:x</url><initial-capacity>1</initial-capacity><max-capacity>5</max-capacity>",
				"confWeblo/+u01+domains+dom1/config.xml", domain.replace("</domain>", "<app-deployment><name>app1</name></app-deployment>"
						+ "<jdbc-system-resource><name>ds1</name><descriptor-file-name>jdbc/ds1-jdbc.xml</descriptor-file-name></jdbc-system-resource></domain>"));
		// The ps output holds one JOnAS process with jonas.base and one WebLogic process with
		// platform.home; mpstat lists CPUs 0 and 1, hence 2 VCPUs; free -m gives the 7982 total.
		xml("host1_systemConfig.xml", "<a><command parser=\"psParser\" cmd=\"ps -ef\" arg=\"\">"
				+ "jonas 4242 1 5 10:00 ? 00:01:00 /usr/bin/java -Xmx512m -Djonas.base=/opt/jonas/base1 org.ow2.jonas.Bootstrap\n"
				+ "wls 5151 1 3 10:00 ? 00:02:00 /usr/bin/java -Dweblogic.Name=ms2 -Dplatform.home=/u01/wls weblogic.Server\n"
				+ "</command><command parser=\"mpstatParser\" cmd=\"mpstat -P ALL\" arg=\":\">"
				+ "10:00:00 CPU %usr\n10:00:00 all 1.0\n10:00:00 0 1.0\n10:00:00 1 2.0\n"
				+ "</command><command parser=\"memoryParser\" cmd=\"free -m\" arg=\"\">"
				+ "       total used free\nMem:   7982  1200  6782\nSwap:  2047  0  2047\n</command></a>");
		// A descriptor of no known kind must leave no trace in the report.
		xml("other_fooConfig.xml", "<a><foo/></a>");

		Gui.menu(main, "Configuration report");
		JTextArea console = Gui.all(main.getContentPane(), JTextArea.class).get(0);
		// The console shows the report's file name once it is written, so the file is read only
		// after that.
		Gui.waitFor(() -> console.getText().contains("reportConfig.html"));
		String html = Files.readString(reports.resolve("reportConfig.html"));
		assertTrue(html.contains("LogLevel :<b> warn"), html);
		assertTrue(html.contains("conf.d/status.conf<br/>"), html);
		assertTrue(html.contains("conf.d/mod_jk.conf<br/>conf/extra/jk.conf<br/>"), html);
		assertTrue(html.contains("Mode worker : put a value to MaxRequestsPerChild >=10000"), html);
		assertTrue(html.contains("The server has 2 VCPUs"), html);
		// jonas and jonas5 each analyse their own zip
		assertTrue(html.contains("Analysis of /opt/jonas/base1/server.xml"), html);
		assertTrue(html.contains("Analysis of /opt/jonas/base1/tomcat6-server.xml"), html);
		// Occurrences are counted as the pieces of a split minus one; base1 turns the security
		// manager on, so its advice appears once for JOnAS and once for JOnAS 5.
		assertEquals(2, html.split("Set jonas.security.manager to false").length - 1, html);
		assertTrue(html.contains("admin-server-name =  <b>AdminServer</b> on machine : <b>mach1"), html);
		assertTrue(html.contains("servers of the domain =  <b>2</b>"), html);
		assertTrue(html.contains("physical machines =  <b>2</b>"), html);
		// untargeted resources are deployed nowhere; a domain lists its own data sources only
		assertTrue(html.contains("app1</b> is deployed on : <b>0</b>"), html);
		assertEquals(1, html.split("<tr><td>ds1</td>").length - 1, html);
		// each base analyses its own rars, one without jndi-name included, in jonas and jonas5
		assertEquals(2, html.split("jndi-name =  pool<").length - 1, html);
		assertEquals(2, html.split("jndi-name =  <").length - 1, html);
		assertFalse(html.contains("other"), html);
		assertTrue(html.contains("JOnAS server</b> is running with this JONAS_BASE : <b>/opt/jonas/base1"), html);
		assertTrue(html.contains("Ram size = 7982"), html);
		assertTrue(html.contains("With the plateform home : <b>/u01/wls</b> with the user : <b>wls</b>"), html);
	}

	@Test
	void aRunWithoutReportsGetsAnEmptyReport() throws Exception {
		Main main = Gui.start(ws, "P1");
		Path run = Files.createDirectories(ws.resolve("P1/TIR_2"));
		// The later modified time makes TIR_2 the newest run though it has no reports, so the
		// report is written to TIR_2/reports.
		Files.setLastModifiedTime(run, java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() + 60000));
		Gui.menu(main, "Configuration report");
		JTextArea console = Gui.all(main.getContentPane(), JTextArea.class).get(0);
		Gui.waitFor(() -> console.getText().contains("reportConfig.html"));
		assertTrue(Files.readString(run.resolve("reports/reportConfig.html")).startsWith(HTMLReportFromXML.headHtml));
	}
}
