/*
 * Opens four small tools from the main window menu: a regex tester, a decimal and hexadecimal
 * converter, a millis and date converter and a log concatenator. Each test sets fields on the
 * Swing event thread, clicks the dialog's buttons and checks the fields or the written file.
 * Fields and text areas are picked by index, in the order each dialog adds them.
 */
package com.obvavan.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvavan.Gui;
import com.obvavan.jdbcConnect.Main;

import java.awt.Dialog;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ToolsMenuTest {

	@TempDir
	Path ws;
	Main main;

	@BeforeEach
	void start() throws Exception {
		main = Gui.start(ws, "P1");
	}

	@Test
	void regexpListsEveryGroupOfEveryMatch() throws Exception {
		Gui.menu(main, "Regular expression tester");
		Dialog d = Gui.dialog("Testing Regexp");
		List<JTextArea> areas = Gui.all(d, JTextArea.class);
		Gui.edt(() -> {
			areas.get(0).setText("a1 b2");
			Gui.all(d, JTextField.class).get(0).setText("([a-z])(\\d)");
		});
		Gui.click(d, "OK");
		String res = areas.get(1).getText();
		// Group numbers run on across matches: the first match gives groups 0 to 2 and the second
		// continues at 3 to 5.
		assertTrue(res.contains("group[0]=a1\n group[1]=a\n group[2]=1\n group[3]=b2\n group[4]=b\n group[5]=2"), res);
		Gui.click(d, "Cancel");
	}

	@Test
	void decimalAndHexadecimalBothWays() throws Exception {
		Gui.menu(main, "Decimal / hexadecimal converter");
		Dialog d = Gui.dialog("Decimal to and from hexdecimal converter");
		List<JTextField> fields = Gui.all(d, JTextField.class);
		Gui.edt(() -> fields.get(0).setText("255"));
		Gui.click(d, "Convert");
		assertEquals("ff", fields.get(1).getText());
		// with both fields filled the hexadecimal one wins
		Gui.edt(() -> fields.get(1).setText("10"));
		Gui.click(d, "Convert");
		// Hexadecimal 10 is 16 in decimal.
		assertEquals("16", fields.get(0).getText());
		Gui.click(d, "Clean");
		Gui.edt(() -> fields.get(1).setText("1f4"));
		Gui.click(d, "Convert");
		// After Clean empties the fields, hexadecimal 1f4 gives 1*256+15*16+4 = 500.
		assertEquals("500", fields.get(0).getText());
		Gui.click(d, "Cancel");
	}

	@Test
	void millisToDateAndBack() throws Exception {
		Gui.menu(main, "Time in millis converter");
		Dialog d = Gui.dialog("Time In Millis Converter");
		List<JTextField> f = Gui.all(d, JTextField.class);
		// millis, zone, date in the order the panel adds them
		Gui.edt(() -> {
			f.get(0).setText("1000");
			f.get(1).setText("+0100");
		});
		Gui.click(d, "Convert");
		// 1000 ms after the epoch at +0100 is 01:00:01.0 on 1970/01/01.
		assertEquals("1970/01/01:01:00:01.0", f.get(2).getText());
		// With the millis field empty, Convert goes the other way, from the date back to 1000.
		Gui.edt(() -> f.get(0).setText(""));
		Gui.click(d, "Convert");
		assertEquals("1000", f.get(0).getText());
		Gui.click(d, "Cancel");
	}

	@Test
	void concatenationSkipsTheChosenHeadLines() throws Exception {
		Path a = ws.resolve("a.log");
		Files.writeString(a, "H1\nH2\nA1\nA2\n");
		Path b = ws.resolve("b.log.gz");
		try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(b))) {
			out.write("HB\nB1\nB2\n".getBytes());
		}
		Gui.menu(main, "Concatenate log files");
		Dialog d = Gui.dialog("Log Files Chooser");
		JTable table = Gui.all(d, JTable.class).get(0);
		Gui.edt(() -> {
			table.setValueAt(a.toString(), 0, 0);
			// The count keeps its blanks, " 2 ", and must still skip the two head lines of a.log;
			// the gzipped b.log.gz skips one.
			table.setValueAt(" 2 ", 0, 1);
			table.setValueAt(b.toString(), 1, 0);
			table.setValueAt("1", 1, 1);
		});
		Gui.click(d, "OK");
		JTextArea console = Gui.all(main.getContentPane(), JTextArea.class).get(0);
		Gui.waitFor(() -> console.getText().contains("End of concatenation"));
		// the console stays the standard output
		System.out.println("after the concatenation");
		assertTrue(console.getText().contains("after the concatenation"));
		// The result is gzipped and named after the first log, concat_a.log.gz.
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new GZIPInputStream(
				new FileInputStream(ws.resolve("concat_a.log.gz").toFile()))))) {
			assertEquals(List.of("A1", "A2", "B1", "B2"), r.lines().collect(Collectors.toList()));
		}
	}
}
