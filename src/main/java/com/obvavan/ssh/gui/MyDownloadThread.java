/*
 * Progress and results are appended to the static DownloadsDialog.jtaContent, ending with the
 * elapsed time. The dialog supplies the project and the scenario prefix.
 */
package com.obvavan.ssh.gui;

import com.obvavan.utils.MostYoungFolder;

import java.io.File;

/**
 * Worker thread of DownloadsDialog: a pattern ending with "&" is run as a command and its output
 * shown; any other lists the newest files of the server, each copied into the logs folder of the
 * current run as <prefixScenario>_<idServer>_<file name>.
 */
class MyDownloadThread extends Thread {
	DownloadsDialog dlDg;

	public MyDownloadThread(DownloadsDialog dlDg) {
		this.dlDg = dlDg;
	}

	public void run() {
		long startTime = System.currentTimeMillis();
		// Files land in the logs folder of the run folder that MostYoungFolder.mostYoungRepTir
		// picks under the project.
		String logs = MostYoungFolder.mostYoungRepTir(System.getProperty("workspace") + File.separator
				+ dlDg.getCurrentProject()) + File.separator + "logs";
		DownloadsDialog.jtaContent = new StringBuilder(DownloadsDialog.jtaContent).append("\n Begin  Downloading Files :\n ").toString();

		for (DownloadFile df : CreateConnectionsSSH.tabDownload) {
			if (df.getPatternFiles().endsWith("&")) {
				String ret = new Exec().executeExplicitCommand(df);
				DownloadsDialog.jtaContent = new StringBuilder(DownloadsDialog.jtaContent).append("\n Command ")
						.append(df.getPatternFiles()).append(" on ").append(df.getIdServer()).append(" :\n").append(ret).toString();
				continue;
			}
			// Each non-blank line of the listing output is taken as one remote path.
			for (String line : new Exec().executeCommand(df, true).split("\n")) {
				String remote = line.trim();
				if (remote.length() == 0)
					continue;
				// Prefix S1, server srv and remote /var/log/app.log give <logs>/S1_srv_app.log; a
				// path without a slash is kept whole.
				String local = logs + File.separator + dlDg.getPrefixScenario() + "_" + df.getIdServer() + "_"
						+ remote.substring(remote.lastIndexOf("/") + 1);
				try {
					new Exec().copyFile(df, remote, local, true);
					DownloadsDialog.jtaContent = new StringBuilder(DownloadsDialog.jtaContent).append("\n Downloaded ")
							.append(df.getIdServer()).append(":").append(remote).append(" to ").append(local).toString();
				} catch (Exception e) {
					// A failed copy is reported and the loop goes on with the next file.
					DownloadsDialog.jtaContent = new StringBuilder(DownloadsDialog.jtaContent).append("\n Error downloading ")
							.append(remote).append(" : ").append(e.getMessage()).toString();
					e.printStackTrace();
				}
			}
		}

		long ms = System.currentTimeMillis() - startTime;
		// 125430 ms prints 2 mn 5 secs 430 ms.
		DownloadsDialog.jtaContent = new StringBuilder(DownloadsDialog.jtaContent).append("\n End of  Downloading Files \n\tTreated in ")
				.append(ms / 60000).append(" mn ").append(ms / 1000 % 60).append(" secs ").append(ms % 1000).append(" ms ").toString();
	}
}
