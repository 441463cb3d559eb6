/*
 * Drives the Tuxedo log conversions end to end through the main window. Each test writes a log
 * into the run's logs folder and opens a converter from its menu item. It then approves the log in
 * the dialog's file chooser and polls the CSV files written to the run's csv/tuxedo folder.
 * convert and assertCsv are the shared steps. read returns an empty string until a matching file
 * holds text, so assertCsv can wait instead of failing early. periods builds three dated
 * snapshots, filling # and $ with the counters of the first two.
 */
package com.obvavan.logparser.tuxedo;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvavan.Gui;
import com.obvavan.jdbcConnect.Main;

import java.awt.Dialog;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TuxedoMenuTest {

	@TempDir
	Path ws;
	Main main;
	Path logs, tuxedo;

	@BeforeEach
	void start() throws Exception {
		// The tests rely on project P1 having its run folder at P1/TIR_1, where logs are read from
		// and CSVs are expected.
		main = Gui.start(ws, "P1");
		logs = ws.resolve("P1/TIR_1/logs");
		tuxedo = ws.resolve("P1/TIR_1/csv/tuxedo");
	}

	/** Opens the dialog through its menu item and approves the logs in its file chooser. */
	Dialog convert(String item, String title, Path... logs) throws Exception {
		Gui.menu(main, item);
		Dialog d = Gui.dialog(title);
		JFileChooser jfc = Gui.all(d, JFileChooser.class).get(0);
		Gui.edt(() -> {
			// Both the multiple selection and the single selection are set, the first log being
			// the single one, so the chooser reports the files whether the dialog reads
			// getSelectedFiles or getSelectedFile.
			jfc.setSelectedFiles(Stream.of(logs).map(Path::toFile).toArray(File[]::new));
			jfc.setSelectedFile(logs[0].toFile());
			jfc.approveSelection();
		});
		return d;
	}

	/** Waits for the CSV file named prefix*.csv to hold that text. */
	void assertCsv(String prefix, String text) throws Exception {
		// The wait polls until the text shows; the assertion after it fails the test if the wait
		// ends without it.
		Gui.waitFor(() -> read(prefix).contains(text));
		assertTrue(read(prefix).contains(text));
	}

	String read(String prefix) {
		try (Stream<Path> files = Files.list(tuxedo)) {
			// Files.list gives no defined order, so each prefix must match a single file for the
			// right CSV to be read.
			Path p = files.filter(f -> f.getFileName().toString().startsWith(prefix)).findFirst().orElse(null);
			return p == null ? "" : Files.readString(p);
		} catch (Exception e) {
			return "";
		}
	}

	static String periods(String line1, String line2) {
		// With line1 holding # and $, the 10:00 block gets 100 and 50, the 10:01 block 160 and 70,
		// and the 10:02 block is line2 as given, so the CSVs report each counter's change between
		// periods.
		return "15/01/2024 10:00:00\n" + line1.replace("#", "100").replace("$", "50")
				+ "15/01/2024 10:01:00\n" + line1.replace("#", "160").replace("$", "70")
				+ "15/01/2024 10:02:00\n" + line2;
	}

	@Test
	void psrCountsTheRequestsAndRateOfEachPeriodTheLastAndNewServersIncluded() throws Exception {
		Path log = logs.resolve("psr.log");
		String line = "simpserv  00001.00001 GROUP1  1  #  5000 ( IDLE )\nsimpserv 00001.00002 GROUP1 2 $ 2500 ( IDLE )\n";
		Files.writeString(log, periods(line, line.replace("#", "200").replace("$", "70") + "newserv 00002.00001 GROUP2 3 30 100 ( IDLE )\n"));
		convert("Psr log to CSV", "Choose a Tuxedo Psr  File", log);
		// simpserv's two entries go from 100+50=150 to 160+70=230, so 80 requests; over the 60
		// seconds between snapshots that is 1.3333334 per second.
		assertCsv("psr_ReqsPeriode_", "2024/01/15 10:01:00;simpserv;80\n");
		assertCsv("psr_RateReqs_", "2024/01/15 10:01:00;simpserv;1.3333334\n");
		// At 10:02 simpserv holds 200+70=270, 40 more than 230; newserv first shows there and is
		// counted with its whole 30.
		assertCsv("psr_ReqsPeriode_", "2024/01/15 10:02:00;simpserv;40\n");
		assertCsv("psr_ReqsPeriode_", "2024/01/15 10:02:00;newserv;30\n");
	}

	@Test
	void pscCountsTheServicesOfEachPeriodTheLastAndNewServicesIncluded() throws Exception {
		Path log = logs.resolve("psc.log");
		String line = "TOUPPER TOUPPER simpserv GROUP1 1 SITE1 # AVAIL\nTOLOWER TOLOWER simpserv GROUP1 2 SITE1 $ AVAIL\n";
		Files.writeString(log, periods(line, line.replace("#", "200").replace("$", "70") + "NEWSVC NEWSVC simpserv GROUP1 3 SITE1 30 AVAIL\n"));
		convert("Psc log to CSV", "Choose a Tuxedo Psvc  File", log);
		// TOUPPER goes from 100 to 160, so 60; TOLOWER from 50 to 70, so 20, which over 60 seconds
		// is 0.33333334. At 10:02 TOUPPER rises 40 and NEWSVC counts its whole 30.
		assertCsv("psc_ServicesPeriode_", "2024/01/15 10:01:00;TOUPPER;60\n");
		assertCsv("psc_RateServices_", "2024/01/15 10:01:00;TOLOWER;0.33333334\n");
		assertCsv("psc_ServicesPeriode_", "2024/01/15 10:02:00;TOUPPER;40\n");
		assertCsv("psc_ServicesPeriode_", "2024/01/15 10:02:00;NEWSVC;30\n");
		// a log without any line end is converted too
		Files.writeString(logs.resolve("nolf.log"), "15/01/2024 10:00:00");
		convert("Psc log to CSV", "Choose a Tuxedo Psvc  File", logs.resolve("nolf.log"));
		// Only the header line is expected, since the single date opens no period with services.
		assertCsv("nolf_ServicesPeriode_", "date_time;service;Services Periodes\n");
	}

	@Test
	void aLogWithoutAnyDateOfTheSettingsIsNotConverted() throws Exception {
		Path log = Files.writeString(logs.resolve("nodate.log"), "no date in this log\n");
		for (String[] job : new String[][] { { "Pq log to CSV", "Choose a Tuxedo Pq  File" },
				{ "Psr log to CSV", "Choose a Tuxedo Psr  File" }, { "Psc log to CSV", "Choose a Tuxedo Psvc  File" } }) {
			Dialog d = convert(job[0], job[1], log);
			// Each of the three converters shows the message in its dialog's text area, and that
			// dialog is closed before the next converter is opened.
			Gui.waitFor(() -> Gui.all(d, JTextArea.class).get(0).getText().contains("No date of the date settings found in this file"));
			Gui.edt(d::dispose);
		}
	}

	@Test
	void pqWritesServersWorkAndQueuedRequestsFromPlainAndGzippedLogs() throws Exception {
		String text = "15/01/2024 10:00:00\nsimpserv 00001.00001 2 - 0 - SITE1\n"
				+ "15/01/2024 10:01:00\nsimpserv 00001.00001 2 150 3 - SITE1\n15/01/2024 10:02:00\nsimpserv 00001.00001 3 200 4 - SITE1\n";
		Files.writeString(logs.resolve("pq.log"), text);
		try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(logs.resolve("pqgz.log.gz")))) {
			// The same text gzipped must give the same CSVs as the plain log.
			out.write(text.getBytes());
		}
		for (String name : new String[] { "pq", "pqgz" }) {
			Dialog d = convert("Pq log to CSV", "Choose a Tuxedo Pq  File", logs.resolve(name + (name.equals("pq") ? ".log" : ".log.gz")));
			// The server column joins name and id with an underscore; the "-" at 10:00 is written
			// as 0 in the Wpp file.
			assertCsv(name + "_NbServ_", "2024/01/15 10:01:00;simpserv_00001.00001;2\n");
			assertCsv(name + "_Wpp_", "2024/01/15 10:00:00;simpserv_00001.00001;0\n2024/01/15 10:01:00;simpserv_00001.00001;150\n");
			assertCsv(name + "_ReqEnqueued_", "2024/01/15 10:01:00;simpserv_00001.00001;3\n");
			assertCsv(name + "_NbServ_", "2024/01/15 10:02:00;simpserv_00001.00001;3\n");
			Gui.edt(d::dispose);
		}
	}

	@Test
	void cloptAveragesMaxAndRatePerServiceAndSecond() throws Exception {
		Path log = logs.resolve("clopt.log");
		Files.writeString(log, "@TOUPPER 28477 1705312800 1000 1705312800 1012\n"
				+ "@TOUPPER 28477 1705312800 1020 1705312800 1025\n"
				+ "@BROKEN 28479 1705312801\n"
				+ "@TOLOWER 28478 1705312801 1100 1705312801 1130\n");
		// a second log of the same run whose name differs only after a dot
		Path old = Files.writeString(logs.resolve("clopt.old.log"), "@TOUPPER 28477 1705312700 1000 1705312700 1001\n");
		// Durations come out ten times the difference of the fourth and sixth fields: TOUPPER has
		// 12 and 5, average 8.5 written as 85 and maximum 120; TOLOWER has 30, so 300. The Rate
		// file counts 2 TOUPPER lines in their second and 1 TOLOWER line in its own.
		convert("CLopt service durations to CSV", "Choose a Tuxedo CLopt service duration  File", log, old);
		// Each CSV name starts with the whole log name, .log included, and the checks start at the
		// separator so the leading time column is left unchecked.
		assertCsv("clopt.log_Avg_", ";TOUPPER;85\n");
		assertCsv("clopt.log_Avg_", ";TOLOWER;300\n");
		assertCsv("clopt.log_Max_", ";TOUPPER;120\n");
		assertCsv("clopt.log_Rate_", ";TOUPPER;2\n");
		assertCsv("clopt.log_Rate_", ";TOLOWER;1\n");
		assertCsv("clopt.old.log_Avg_", ";TOUPPER;10\n");
	}
}
