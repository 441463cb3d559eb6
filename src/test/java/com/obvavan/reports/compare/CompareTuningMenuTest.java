/*
 * Puts one configuration zip under a BEFORE run and another under an AFTER run of the project,
 * then answers the two prompts of the Compare tuning menu with those folder names. It checks
 * compareConf.html at the project root. The entries cover a changed property, changed and
 * unchanged text files, an XML file with a repeated element and a line with angle brackets.
 */
package com.obvavan.reports.compare;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvavan.Gui;
import com.obvavan.jdbcConnect.Main;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompareTuningMenuTest {

	@TempDir
	Path ws;

	@Test
	void reportShowsWhatTuningChangedInPropertiesAndTextFiles() throws Exception {
		Main main = Gui.start(ws, "P1");
		Path project = ws.resolve("P1");
		// Entries in BEFORE carry the .BEFORETUNING suffix while AFTER has the same paths without
		// it, so files pair by their name without the suffix.
		Gui.zip(project.resolve("BEFORE/reports/srv1_jonasConfigs.zip"), "conf/jonas.properties.BEFORETUNING", "max.threads=50\n",
				"conf/env.sh.BEFORETUNING", "# heap\nJAVA_OPTS=-Xmx512m\n", "conf/same.sh.BEFORETUNING", "ulimit -n 1024\n",
				"conf/server.xml.BEFORETUNING", "<a><b>threads=50</b><b>threads=60</b></a>", "conf/vhost.conf.BEFORETUNING", "<Directory /var/www>\n");
		Gui.zip(project.resolve("AFTER/reports/srv1_jonasConfigs.zip"), "conf/jonas.properties", "max.threads=100\n",
				"conf/env.sh", "# heap\nJAVA_OPTS=-Xmx2048m\n", "conf/same.sh", "ulimit -n 1024\n",
				"conf/server.xml", "<a><b>threads=100</b></a>", "conf/vhost.conf", "<Directory /srv/www>\n");
		Gui.menu(main, "Compare tuning");
		// The first prompt gets the folder of the old files and the second the folder of the new
		// ones.
		Gui.answer("BEFORE");
		Gui.answer("AFTER");
		JTextArea console = Gui.all(main.getContentPane(), JTextArea.class).get(0);
		Gui.waitFor(() -> console.getText().contains("compareConf.html"));
		String html = Files.readString(project.resolve("compareConf.html"));
		assertTrue(html.contains("BEFORETUNING:max.threads = 50"), html);
		assertTrue(html.contains("AFTERTUNING:max.threads = 100"), html);
		// a text file is compared line by line, an unchanged one said to be so
		assertTrue(html.contains("BEFORETUNING:JAVA_OPTS=-Xmx512m<br/>AFTERTUNING:JAVA_OPTS=-Xmx2048m"), html);
		assertTrue(html.contains("conf/same.sh</div>" + CompareTuning.courier + "<br/>There is no difference between the 2 files"), html);
		// both old values are paired with the one new value, which is then not listed as new
		assertTrue(html.contains("BEFORETUNING:a/b/threads=60<br/>AFTERTUNING:a/b/threads=100"), html);
		assertFalse(html.contains("<br/>a/b/threads=100"), html);
		// compared lines show as text
		assertTrue(html.contains("AFTERTUNING:&lt;Directory /srv/www&gt;"), html);
		assertTrue(html.endsWith("</div><br/></body></html>"), html);
		// The AFTER zip must no longer be held open once the report has been written.
		assertFalse(Gui.isOpen(project.resolve("AFTER/reports/srv1_jonasConfigs.zip")), "the zip is closed");
	}
}
