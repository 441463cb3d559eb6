/*
 * Each construction reloads the project's SSH settings into static fields that other classes read.
 * hmConn is cleared and refilled, tabUpload and tabDownload are replaced by fresh arrays, and
 * lsCommand is reset. A missing csv file leaves the matching table empty, so the constructor must
 * run before an upload or download pass reads them.
 */
package com.obvavan.ssh.gui;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Loads the SSH settings of the project from <workspace>/<project>/config : servers.csv
 * (idServer;ipAddress;port;login;password), uploads.csv (idServer;localFile;remoteFile;execute),
 * downloads.csv (idServer;patternFiles;howmany) and the optional ssh.properties (lsCommand).
 */
public class CreateConnectionsSSH {

	public static HashMap<String, ConnectionServer> hmConn = new HashMap<String, ConnectionServer>();
	public static UploadFile[] tabUpload = new UploadFile[0];
	public static DownloadFile[] tabDownload = new DownloadFile[0];
	public static String lsCommand = "ls -1t";

	public CreateConnectionsSSH(String currentProject) {
		Path config = Paths.get(System.getProperty("workspace"), currentProject, "config");
		hmConn.clear();
		for (String[] f : lireChamps(config.resolve("servers.csv"))) {
			// A repeated server id keeps the later line.
			hmConn.put(f[0], new ConnectionServer(f[0], f[1], f[2], f[3], f[4]));
		}
		List<UploadFile> uploads = new ArrayList<UploadFile>();
		for (String[] f : lireChamps(config.resolve("uploads.csv"))) {
			uploads.add(new UploadFile(f[0], f[1], f[2], f[3]));
		}
		tabUpload = uploads.toArray(new UploadFile[0]);
		List<DownloadFile> downloads = new ArrayList<DownloadFile>();
		for (String[] f : lireChamps(config.resolve("downloads.csv"))) {
			downloads.add(new DownloadFile(f[0], f[1], f[2]));
		}
		tabDownload = downloads.toArray(new DownloadFile[0]);
		Properties props = new Properties();
		if (Files.exists(config.resolve("ssh.properties"))) {
			try (FileInputStream in = new FileInputStream(config.resolve("ssh.properties").toFile())) {
				props.load(in);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Falls back to ls -1t whenever the file or the key is absent, so a value from an earlier
		// project does not linger.
		lsCommand = props.getProperty("lsCommand", "ls -1t");
	}

	/**
	 * The fields of each non empty line; none when the file is missing.
	 */
	private static List<String[]> lireChamps(Path file) {
		List<String[]> lignes = new ArrayList<String[]>();
		try {
			for (String ligne : Files.exists(file) ? Files.readAllLines(file) : new ArrayList<String>()) {
				if (ligne.trim().length() > 0)
					lignes.add(ligne.split(";", -1));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lignes;
	}
}
