/*
 * Calls the folder and file search utilities directly on a temporary project folder whose
 * subfolders get set modified times. Newest and oldest therefore follow those times, not creation
 * order. The last test checks how DOMXMLUtil adds up XPath counts over repeated and missing files.
 */
package com.obvavan.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MostYoungFolderTest {

	@TempDir
	Path project;

	@Test
	void currentRunIsTheNewestTirOrTestFolder() throws Exception {
		long t = 1_700_000_000_000L;
		// Times rise by 1000 for each folder, so reports is the newest folder of all but is not a
		// run folder.
		for (String name : new String[] { "TIR_1", "test_2", "reports", "TIR_0" }) {
			Files.setLastModifiedTime(Files.createDirectory(project.resolve(name)), FileTime.fromMillis(t += 1000));
		}
		// TIR_0 was created last but is older
		Files.setLastModifiedTime(project.resolve("TIR_0"), FileTime.fromMillis(t - 10000));
		// With reports left out and TIR_0 set back, test_2 is the newest run.
		assertEquals(project.resolve("test_2").toString(), MostYoungFolder.mostYoungRepTir(project.toString()));
		Path empty = Files.createDirectory(project.resolve("reports/none"));
		// A folder with no subfolders gives its own path back.
		assertEquals(empty.toString(), MostYoungFolder.mostYoungRepTir(empty.toString()));
	}

	Path dir(String path, long time) throws Exception {
		Path dir = Files.createDirectories(project.resolve(path));
		Files.setLastModifiedTime(dir, FileTime.fromMillis(time));
		return dir;
	}

	@Test
	void runsWithoutReportsAreSkipped() throws Exception {
		dir("TIR_1", 1000);
		// Creating reports changes TIR_2's modified time, so the time of TIR_2 is set after its
		// child has been made.
		Files.createFile(dir("TIR_2/reports", 2000).resolve("web1_apacheConfig.xml"));
		dir("TIR_2", 2000);
		String run = project.resolve("TIR_2").toString();
		// Only TIR_2 holds a file whose name contains Config, so it is both the oldest and the
		// youngest match and TIR_1 is skipped.
		assertEquals(run, MostOldFile.oldestTirRepContaining(project.toString(), "Config"));
		assertEquals(run, MostYoungFile.youngestTirRepContaining(project.toString(), "Config"));
		assertArrayEquals(new String[] { "TIR_2" }, MostYoungFile.listRepContainingFileWithPattern(project.toString(), "Config"));
	}

	@Test
	void modelFolderIsSearchedInTheNewestRunThenInItsOwn() throws Exception {
		Path model = dir("TIR/modelA", 1000);
		Files.createFile(dir("TIR_2/modelA/ok2", 2000).resolve("res.txt"));
		dir("TIR/modelA/ok0", 1000);
		// Parents get their times after their children have been created, for the same reason as
		// in the test above.
		dir("TIR", 1000);
		dir("TIR_2", 2000);
		// TIR_2 is the newest run and holds modelA/ok2 with res.txt, so that folder is found
		// there.
		assertEquals(project.resolve("TIR_2/modelA/ok2").toString(), MostYoungFolder.mostYoungRepModel(model.toString(), "ok", "res.txt"));
		// the newest run has no modelA: the search falls back to the folder itself, where no ok folder holds res.txt
		dir("TIR_3", 3000);
		assertEquals("", MostYoungFolder.mostYoungRepModel(model.toString(), "ok", "res.txt"));
		Files.createFile(model.resolve("ok0/res.txt"));
		assertEquals(model.resolve("ok0").toString(), MostYoungFolder.mostYoungRepModel(model.toString(), "ok", "res.txt"));
	}

	@Test
	void xpathCountsAddUpOverSeveralFilesAndAnUnreadableFileAddsNone() throws Exception {
		Path xml = Files.writeString(project.resolve("a.xml"), "<a><b id=\"1\"/></a>");
		DOMXMLUtil util = new DOMXMLUtil();
		util.fillXpathExpression(xml.toString());
		util.fillXpathExpression(xml.toString());
		util.fillXpathExpression(project.resolve("missing.xml").toString());
		// The same file read twice counts its attribute path twice; the missing file adds nothing.
		assertEquals(2, util.myHm.get("a/b/@id=\"1\""));
		// For a file that cannot be read, getNodeList gives null.
		assertNull(DOMXMLUtil.getNodeList(project.resolve("missing.xml").toString()));
	}
}
