package com.obvavan.ssh.gui;

/**
 * Runs a command on the server of an upload entry.
 */
public class ExecCommand {

	/**
	 * @return what the command printed
	 */
	public static String executeCommand(UploadFile up, String command) {
		return new Exec().executeExplicitCommand(new DownloadFile(up.getIdServer(), command, ""));
	}
}
