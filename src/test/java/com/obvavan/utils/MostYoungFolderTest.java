package com.obvavan.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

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
		for (String name : new String[] { "TIR_1", "test_2", "reports", "TIR_0" }) {
			Files.setLastModifiedTime(Files.createDirectory(project.resolve(name)), FileTime.fromMillis(t += 1000));
		}
		// TIR_0 was created last but is older
		Files.setLastModifiedTime(project.resolve("TIR_0"), FileTime.fromMillis(t - 10000));
		assertEquals(project.resolve("test_2").toString(), MostYoungFolder.mostYoungRepTir(project.toString()));
		Path empty = Files.createDirectory(project.resolve("reports/none"));
		assertEquals(empty.toString(), MostYoungFolder.mostYoungRepTir(empty.toString()));
	}
}
