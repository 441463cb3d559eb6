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
		main = Gui.start(ws, "P1");
		logs = ws.resolve("P1/TIR_1/logs");
		tuxedo = ws.resolve("P1/TIR_1/csv/tuxedo");
	}

	/** Opens the dialog through its menu item and approves the log in its file chooser. */
	Dialog convert(String item, String title, Path log) throws Exception {
		Gui.menu(main, item);
		Dialog d = Gui.dialog(title);
		JFileChooser jfc = Gui.all(d, JFileChooser.class).get(0);
		Gui.edt(() -> {
			jfc.setSelectedFiles(new File[] { log.toFile() });
			jfc.setSelectedFile(log.toFile());
			jfc.approveSelection();
		});
		return d;
	}

	/** Waits for the CSV file named prefix*.csv to hold that text. */
	void assertCsv(String prefix, String text) throws Exception {
		Gui.waitFor(() -> read(prefix).contains(text));
		assertTrue(read(prefix).contains(text));
	}

	String read(String prefix) {
		try (Stream<Path> files = Files.list(tuxedo)) {
			Path p = files.filter(f -> f.getFileName().toString().startsWith(prefix)).findFirst().orElse(null);
			return p == null ? "" : Files.readString(p);
		} catch (Exception e) {
			return "";
		}
	}

	static String periods(String line1, String line2) {
		return "15/01/2024 10:00:00\n" + line1.replace("#", "100").replace("$", "50")
				+ "15/01/2024 10:01:00\n" + line1.replace("#", "160").replace("$", "70")
				+ "15/01/2024 10:02:00\n" + line2;
	}

	@Test
	void psrCountsTheRequestsAndRateOfEachPeriod() throws Exception {
		Path log = logs.resolve("psr.log");
		Files.writeString(log, periods("simpserv  00001.00001 GROUP1  1  #  5000 ( IDLE )\n"
				+ "simpserv 00001.00002 GROUP1 2 $ 2500 ( IDLE )\n", ""));
		convert("Psr log to CSV", "Choose a Tuxedo Psr  File", log);
		assertCsv("psr_ReqsPeriode_", "2024/01/15 10:01:00;simpserv;80\n");
		assertCsv("psr_RateReqs_", "2024/01/15 10:01:00;simpserv;1.3333334\n");
	}

	@Test
	void pscCountsTheServicesOfEachPeriod() throws Exception {
		Path log = logs.resolve("psc.log");
		Files.writeString(log, periods("TOUPPER TOUPPER simpserv GROUP1 1 SITE1 # AVAIL\n"
				+ "TOLOWER TOLOWER simpserv GROUP1 2 SITE1 $ AVAIL\n", ""));
		convert("Psc log to CSV", "Choose a Tuxedo Psvc  File", log);
		assertCsv("psc_ServicesPeriode_", "2024/01/15 10:01:00;TOUPPER;60\n");
		assertCsv("psc_RateServices_", "2024/01/15 10:01:00;TOLOWER;0.33333334\n");
	}

	@Test
	void pqWritesServersWorkAndQueuedRequestsFromPlainAndGzippedLogs() throws Exception {
		String text = "15/01/2024 10:00:00\nsimpserv 00001.00001 2 - 0 - SITE1\n"
				+ "15/01/2024 10:01:00\nsimpserv 00001.00001 2 150 3 - SITE1\n15/01/2024 10:02:00\n";
		Files.writeString(logs.resolve("pq.log"), text);
		try (OutputStream out = new GZIPOutputStream(Files.newOutputStream(logs.resolve("pqgz.log.gz")))) {
			out.write(text.getBytes());
		}
		for (String name : new String[] { "pq", "pqgz" }) {
			Dialog d = convert("Pq log to CSV", "Choose a Tuxedo Pq  File", logs.resolve(name + (name.equals("pq") ? ".log" : ".log.gz")));
			assertCsv(name + "_NbServ_", "2024/01/15 10:01:00;simpserv_00001.00001;2\n");
			assertCsv(name + "_Wpp_", "2024/01/15 10:00:00;simpserv_00001.00001;0\n2024/01/15 10:01:00;simpserv_00001.00001;150\n");
			assertCsv(name + "_ReqEnqueued_", "2024/01/15 10:01:00;simpserv_00001.00001;3\n");
			Gui.edt(d::dispose);
		}
	}

	@Test
	void cloptAveragesMaxAndRatePerServiceAndSecond() throws Exception {
		Path log = logs.resolve("clopt.log");
		Files.writeString(log, "@TOUPPER 28477 1705312800 1000 1705312800 1012\n"
				+ "@TOUPPER 28477 1705312800 1020 1705312800 1025\n"
				+ "@TOLOWER 28478 1705312801 1100 1705312801 1130\n");
		convert("CLopt service durations to CSV", "Choose a Tuxedo CLopt service duration  File", log);
		assertCsv("clopt_Avg_", ";TOUPPER;85\n");
		assertCsv("clopt_Avg_", ";TOLOWER;300\n");
		assertCsv("clopt_Max_", ";TOUPPER;120\n");
		assertCsv("clopt_Rate_", ";TOUPPER;2\n");
		assertCsv("clopt_Rate_", ";TOLOWER;1\n");
	}
}
