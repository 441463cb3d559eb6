package com.obvavan.reports;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvavan.Gui;
import com.obvavan.jdbcConnect.Main;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportMenuTest {

	@TempDir
	Path ws;
	Path reports;

	void zip(String name, String... entries) throws Exception {
		Gui.zip(reports.resolve(name), entries);
	}

	void xml(String name, String text) throws Exception {
		Files.writeString(reports.resolve(name), text);
	}

	static final String JONAS_BASE = "<a><jonasBase jonasBase=\"/opt/jonas/base1\" jonasRoot=\"/opt/jonas\""
			+ " listFiles=\"jonas.properties;carol.properties\" listeRars=\"\" listFilesBEFORETUNING=\"\"/></a>";

	static String[] jonasFiles(String root) {
		return new String[] { root + "/+opt+jonas+base1/jonas.properties",
				"jonas.security.manager true\njonas.services registry,jmx,jtm,db,dbm,security,resource,ejb,web,ear\n"
						+ "jonas.service.registry.mode collocated\n",
				root + "/+opt+jonas+base1/carol.properties",
				"carol.protocols=jrmp\ncarol.jrmp.url=rmi://localhost:1099\ncarol.jvm.rmi.local.registry=false\n" };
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
		zip("web2_apacheConfigs.zip", "apacheConfigs/+etc+httpd+conf+/conf/httpd.conf",
				"ServerRoot /etc/httpd\nInclude conf.d/*.conf\nInclude conf/extra/jk.conf\n<IfModule worker.c>\nMaxRequestsPerChild 500 \n</IfModule>\n",
				"apacheConfigs/+etc+httpd+conf+/conf.d/mod_jk.conf", "JkLogLevel error\n",
				"apacheConfigs/+etc+httpd+conf+/conf/extra/jk.conf", "JkShmFile run/jk.shm\n");
		xml("app1_jonasConfig.xml", JONAS_BASE);
		zip("app1_jonasConfigs.zip", jonasFiles("jonasConfigs"));
		xml("app1_jonas5Config.xml", JONAS_BASE);
		zip("app1_jonas5Configs.zip", jonasFiles("jonas5Configs"));
		xml("dom1_weblogicConfig.xml", "<a><domainWeblogic user=\"weblogic\" domainConfig=\"/u01/domains/dom1/config/config.xml\" filesConfig=\"config.xml\"/></a>");
		zip("dom1_weblogicConfigs.zip", "confWeblo/+u01+domains+dom1/config.xml",
				"<domain><name>dom1</name><domain-version>10.3.6.0</domain-version>"
						+ "<server><name>AdminServer</name><machine>mach1</machine><listen-address>host-a</listen-address></server>"
						+ "<server><name>ms1</name><listen-address>host-b</listen-address></server>"
						+ "<machine><name>mach1</name></machine><admin-server-name>AdminServer</admin-server-name></domain>");
		xml("host1_systemConfig.xml", "<a><command parser=\"psParser\" cmd=\"ps -ef\" arg=\"\">"
				+ "jonas 4242 1 5 10:00 ? 00:01:00 /usr/bin/java -Xmx512m -Djonas.base=/opt/jonas/base1 org.ow2.jonas.Bootstrap\n"
				+ "</command><command parser=\"mpstatParser\" cmd=\"mpstat -P ALL\" arg=\":\">"
				+ "10:00:00 CPU %usr\n10:00:00 all 1.0\n10:00:00 0 1.0\n10:00:00 1 2.0\n"
				+ "</command><command parser=\"memoryParser\" cmd=\"free -m\" arg=\"\">"
				+ "       total used free\nMem:   7982  1200  6782\nSwap:  2047  0  2047\n</command></a>");
		xml("other_fooConfig.xml", "<a><foo/></a>");

		Gui.menu(main, "Configuration report");
		JTextArea console = Gui.all(main.getContentPane(), JTextArea.class).get(0);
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
		assertEquals(2, html.split("Set jonas.security.manager to false").length - 1, html);
		assertTrue(html.contains("admin-server-name =  <b>AdminServer</b> on machine : <b>mach1"), html);
		assertTrue(html.contains("servers of the domain =  <b>2</b>"), html);
		assertTrue(html.contains("physical machines =  <b>2</b>"), html);
		assertFalse(html.contains("other"), html);
		assertTrue(html.contains("JOnAS server</b> is running with this JONAS_BASE : <b>/opt/jonas/base1"), html);
		assertTrue(html.contains("Ram size = 7982"), html);
	}

	@Test
	void aRunWithoutReportsGetsAnEmptyReport() throws Exception {
		Main main = Gui.start(ws, "P1");
		Path run = Files.createDirectories(ws.resolve("P1/TIR_2"));
		Files.setLastModifiedTime(run, java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() + 60000));
		Gui.menu(main, "Configuration report");
		JTextArea console = Gui.all(main.getContentPane(), JTextArea.class).get(0);
		Gui.waitFor(() -> console.getText().contains("reportConfig.html"));
		assertTrue(Files.readString(run.resolve("reports/reportConfig.html")).startsWith(HTMLReportFromXML.headHtml));
	}
}
