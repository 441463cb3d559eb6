/*
 * Drives the JDBC menu end to end against an in-memory H2 database named jt, which is created
 * before each test and named db1 in databases.csv. One test checks that the SQL test dialog
 * refuses to run before a database is chosen, then shows titles and rows, and closes the
 * connection of a failing request. The other starts sampling into csv, gzip and unwritable
 * targets, then checks the files and that every sampling connection is released.
 */
package com.obvavan.jdbcConnect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvavan.Gui;

import java.awt.Dialog;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JdbcMenuTest {

	@TempDir
	Path ws;
	Main main;
	Connection db;
	Path project;

	@BeforeEach
	void start() throws Exception {
		// the in-memory database lives while this connection is open
		db = DriverManager.getConnection("jdbc:h2:mem:jt", "sa", "");
		db.createStatement().execute("create table t(id int, name varchar(10)); insert into t values (1, 'a'), (2, 'b')");
		main = Gui.start(ws, "P1");
		project = ws.resolve("P1");
		Files.createDirectories(project.resolve("config"));
		Files.createDirectories(project.resolve("templates/sql"));
		// The password field is empty but present, and AdresseBase's split keeps that trailing
		// field, so the line still has five fields. Writing it after start works because the
		// dialog reads it only when opened.
		Files.writeString(project.resolve("config/databases.csv"), "db1;h2;jdbc:h2:mem:jt;sa;\n");
	}

	@AfterEach
	void stop() throws Exception {
		db.close();
	}

	/** The open connections to the database, this test's own included. */
	int sessions() throws Exception {
		// Counts every session of the H2 database, so a result of 1 means only this test's own
		// connection remains.
		ResultSet rs = db.createStatement().executeQuery("select count(*) from information_schema.sessions");
		rs.next();
		return rs.getInt(1);
	}

	Dialog openJdbc() throws Exception {
		Gui.menu(main, "SQL requests");
		return Gui.dialog("JDBC Connect");
	}

	@Test
	void testedRequestShowsTitlesAndRowsOnlyOnceADatabaseIsChosen() throws Exception {
		Dialog jdbc = openJdbc();
		Gui.press(Gui.find(jdbc, AbstractButton.class, "Test a SQL Request"));
		Dialog d = Gui.dialog("Test a SQL Request");
		List<JTextArea> areas = Gui.all(d, JTextArea.class);
		Gui.edt(() -> areas.get(0).setText("select id, name from t order by id"));

		Gui.press(Gui.find(d, AbstractButton.class, "Launch"));
		Dialog msg = Gui.dialog("Message");
		assertTrue(Gui.all(msg, JLabel.class).stream().anyMatch(l -> "You must first choice a Database".equals(l.getText())));
		Gui.click(msg, "OK");
		assertEquals("", areas.get(1).getText());

		// The third combo box of the dialog is the one driven here as the database chooser.
		Gui.edt(() -> Gui.all(d, JComboBox.class).get(2).setSelectedItem("db1"));
		Gui.click(d, "Launch");
		// H2 upper-cases unquoted column names, hence the ID;NAME title line.
		assertEquals("ID;NAME\n1;a\n2;b\n", areas.get(1).getText());
		Gui.edt(() -> areas.get(0).setText("select nothing from t"));
		Gui.click(d, "Launch");
		assertTrue(areas.get(1).getText().startsWith("SqlException : "), areas.get(1).getText());
		assertEquals(1, sessions(), "the failed request's connection is closed");
		Gui.click(d, "Cancel");
	}

	@Test
	void samplingWritesTimeStampedRowsIntoCsvAndGzipFilesAndSaysWhatItCannotSample() throws Exception {
		Files.writeString(project.resolve("templates/sql/q.sql"), "select id, name from t order by id\n");
		// The third line targets a folder that does not exist, so its result file cannot be
		// created and the dialog reports that it cannot sample it.
		Files.writeString(project.resolve("config/requests.csv"), "db1;1;q.sql;q.csv\ndb1;1;q.sql;q.txt\ndb1;1;q.sql;missing/q.csv\n");
		Dialog jdbc = openJdbc();
		Gui.click(jdbc, "Start sampling");
		String text = Gui.all(jdbc, JTextArea.class).get(1).getText();
		assertTrue(text.contains("Cannot sample q.sql on db1 every 1 s into missing/q.csv"), text);
		// With a 1 s period, 2.5 s leaves time for at least two samples, which the {2,} in the
		// pattern requires.
		Thread.sleep(2500);
		Gui.click(jdbc, "Stop sampling");

		Path run = project.resolve("TIR_1");
		Path csv = run.resolve("csv/JDBCConnect" + Main.dateLaunch + "/q.csv");
		Path gz = run.resolve("logs/q" + Main.dateLaunch + ".txt.gz");
		String[] texts = new String[2];
		// Retried until both the csv and the whole gzip file can be read, failing after the 30 s
		// limit of waitFor.
		Gui.waitFor(() -> {
			try (GZIPInputStream in = new GZIPInputStream(new FileInputStream(gz.toFile()))) {
				texts[0] = Files.readString(csv);
				texts[1] = new String(in.readAllBytes());
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		// A Time;ID;NAME header, then two or more blocks of the two rows, each row prefixed by a
		// yyyy/MM/dd HH:mm:ss stamp.
		Pattern rows = Pattern.compile("Time;ID;NAME\n(\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d;1;a\n\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d;2;b\n){2,}");
		for (String result : texts)
			assertTrue(rows.matcher(result).matches(), result);
		// every connection is released once sampling stops, the one whose file cannot be created at once
		Gui.waitFor(() -> {
			try {
				return sessions() == 1;
			} catch (Exception e) {
				return false;
			}
		});
	}
}
