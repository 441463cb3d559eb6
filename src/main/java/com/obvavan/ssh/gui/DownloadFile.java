package com.obvavan.ssh.gui;

/**
 * Holds one download request: a server id, the pattern of the files to list (or a command when
 * it ends with "&") and how many of the newest files to take.
 */
public class DownloadFile {
	private String idServer = "";
	private String patternFiles = "";
	private String howmany = "";

	public DownloadFile(String idServer, String patternFiles, String howmany) {
		this.idServer = idServer;
		this.patternFiles = patternFiles;
		this.howmany = howmany;
	}

	public String getIdServer() {
		return idServer;
	}

	public String getPatternFiles() {
		return patternFiles;
	}

	public String getHowmany() {
		return howmany;
	}
}
