package com.obvavan.reports.compare;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvavan.Gui;
import com.obvavan.jdbcConnect.Main;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CompareTuningMenuTest {

	@TempDir
	Path ws;

	static void zip(Path zip, String entry, String text) throws Exception {
		Files.createDirectories(zip.getParent());
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(entry));
			out.write(text.getBytes());
		}
	}

	@Test
	void reportShowsTheTunedPropertyBeforeAndAfter() throws Exception {
		Main main = Gui.start(ws, "P1");
		Path project = ws.resolve("P1");
		zip(project.resolve("BEFORE/reports/srv1_jonasConfigs.zip"), "conf/jonas.properties.BEFORETUNING", "max.threads=50\n");
		zip(project.resolve("AFTER/reports/srv1_jonasConfigs.zip"), "conf/jonas.properties", "max.threads=100\n");
		Thread t = Gui.menu(main, "Compare tuning");
		Gui.answer("BEFORE");
		Gui.answer("AFTER");
		t.join(30000);
		String html = Files.readString(project.resolve("compareConf.html"));
		assertTrue(html.contains("BEFORETUNING:max.threads = 50"), html);
		assertTrue(html.contains("AFTERTUNING:max.threads = 100"), html);
	}
}
