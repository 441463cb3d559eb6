package com.obvavan.ssh.gui;

import java.io.File;

/**
 * Copies the local file of an upload entry to its remote path on its server; a remote path
 * ending with "/" keeps the local name.
 */
public class ScpTo {

	public static void scpTo(UploadFile up) {
		String remote = up.getRemoteFile();
		if (remote.endsWith("/")) {
			remote += new File(up.getLocalFile()).getName();
		}
		try {
			new Exec().copyFile(new DownloadFile(up.getIdServer(), up.getLocalFile(), ""), up.getLocalFile(), remote, false);
			UploadsDialog.jtaContent = new StringBuilder(UploadsDialog.jtaContent).append("\n Uploaded ")
					.append(up.getLocalFile()).append(" to ").append(up.getIdServer()).append(":").append(remote).toString();
		} catch (Exception e) {
			UploadsDialog.jtaContent = new StringBuilder(UploadsDialog.jtaContent).append("\n Error uploading ")
					.append(up.getLocalFile()).append(" : ").append(e.getMessage()).toString();
			e.printStackTrace();
		}
	}
}
