/*
 * Runs commands on SSH servers through JSch and returns their standard output as text, and copies
 * files over SFTP. Each call looks up the server in CreateConnectionsSSH.hmConn by the entry's id,
 * opens a new session and disconnects it before returning. Listing commands are built from the
 * shared CreateConnectionsSSH.lsCommand template. Channel failures are appended to
 * DownloadsDialog.jtaContent so that an open dialog shows them. MyUserInfo answers JSch's password
 * and keyboard-interactive requests with the stored password.
 */
package com.obvavan.ssh.gui;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class Exec {

	/**
	 * Set by the two-argument executeCommand and kept afterwards, so a later one-argument call
	 * reuses the last choice; it starts as true.
	 */
	boolean file = true;

	public Exec() {

	}

	/**
	 * Sets whether files (true) or directories (false) are listed, then runs
	 * the listing command.
	 */
	public String executeCommand(DownloadFile df, boolean file) {
		this.file = file;
		return executeCommand(df);
	}

	/**
	 * Opens a session on the server of the entry, or else on the server whose id is the entry's
	 * without its last "_" part; null when neither is known.
	 */
	public Session openSession(DownloadFile df) throws JSchException {
		String idServer = df.getIdServer();
		if (!CreateConnectionsSSH.hmConn.containsKey(idServer)) {
			System.out.println("No server for id=" + idServer);
			// Falls back to the id without its last "_" part, for example "web_3" becomes "web".
			idServer = idServer.substring(0, Math.max(0, idServer.lastIndexOf("_")));
			if (!CreateConnectionsSSH.hmConn.containsKey(idServer)) {
				return null;
			}
		}
		ConnectionServer server = CreateConnectionsSSH.hmConn.get(idServer);
		JSch jsch = new JSch();
		// the host keys the user trusts; an unknown or changed key is asked in promptYesNo
		jsch.setKnownHosts("~/.ssh/known_hosts");
		Session session = jsch.getSession(server.getLogin(),
				server.getIPAddress(), Integer.parseInt(server.getIPPort()));
		session.setUserInfo(new MyUserInfo(df));
		session.connect();
		return session;
	}

	/**
	 * Copies a file through SFTP on the server of the entry: from the server when get is true,
	 * to it otherwise.
	 */
	public void copyFile(DownloadFile df, String from, String to, boolean get)
			throws JSchException, SftpException {
		// The session is disconnected in the finally block even when the transfer throws.
		Session session = openSession(df);
		try {
			ChannelSftp sftp = (ChannelSftp) session.openChannel("sftp");
			sftp.connect();
			if (get) {
				sftp.get(from, to);
			} else {
				sftp.put(from, to);
			}
			sftp.disconnect();
		} finally {
			session.disconnect();
		}
	}

	/**
	 * Executes the pattern of the given file directly as a command.
	 */
	public String executeExplicitCommand(DownloadFile df) {
		String ret = "";
		try {
			Session session = openSession(df);
			if (null == session) {
				return "";
			}

			// The regex "&$" only matches an "&" at the very end, so a trailing background marker
			// is dropped; for example, "run.sh &" becomes "run.sh ".
			String useCommand = df.getPatternFiles().split("&$")[0];
			try {
				System.out.println(" Exec command = " + useCommand);
				Channel channel = session.openChannel("exec");
				((ChannelExec) channel).setCommand(useCommand);
				channel.setInputStream(null);
				((ChannelExec) channel).setErrStream(System.err);

				InputStream in = channel.getInputStream();
				channel.connect();

				OutputStream out = channel.getOutputStream();
				out.write(3); // 3 represents End of Text
				out.flush();

				// The buffer holds 1,024,000 bytes and is filled up to 1024 bytes per read at
				// offset i. ret is rebuilt from all the bytes read so far with the platform
				// charset.
				byte[] tmp = new byte[1024 * 1000];
				int i = 0; // the number of bytes copied in array tmp
				while (true) {
					while (in.available() > 0) {
						int s = in.read(tmp, i, 1024);
						if (s < 0) {
							break;
						}
						i += s;
						// i contains the number of bytes copied
						ret = new String(tmp, 0, i);
					}
					// Output is polled once a second until the remote command closes the channel.
					// Whatever arrived before that point is returned.
					if (channel.isClosed()) {
						channel.disconnect();
						session.disconnect();
						System.out.println("Exec ret = " + ret);
						return ret;
					}
					try {
						Thread.sleep(1000);
					} catch (Exception ee) {/* volontary */
					}

				}

			} catch (JSchException jscE) {
				DownloadsDialog.jtaContent = new StringBuilder(
						DownloadsDialog.jtaContent).append(
						"\nExec : Fail to open Channel").append("\n").toString();
				jscE.printStackTrace();
			} finally {
				session.disconnect();
			}

		} catch (Exception e) {
			System.out.println(e);
		}
		return ret;
	}

	/**
	 * Lists the files or directories matching the pattern of the given file.
	 */
	public String executeCommand(DownloadFile df) {
		try {

			Session session = openSession(df);
			if (null == session) {
				return "";
			}

			try {
				String ret = "";
				String useCommand = "";
				if (file) {
					if (CreateConnectionsSSH.lsCommand.contains("fullCommand=")) {
						useCommand = (CreateConnectionsSSH.lsCommand.replace(
								"fullCommand=", ""))
								+ df.getPatternFiles();
					} else if (CreateConnectionsSSH.lsCommand
							.contains("{param}")) {
						useCommand = CreateConnectionsSSH.lsCommand.replace(
								"{param}", df.getPatternFiles());
						useCommand = useCommand + " | head -n"
								+ df.getHowmany();
					} else {
						useCommand = (CreateConnectionsSSH.lsCommand) + " "
								+ df.getPatternFiles() + " | head -n"
								+ df.getHowmany();
					}
				} else {
					if (CreateConnectionsSSH.lsCommand.contains("fullCommand=")) {
						useCommand = (CreateConnectionsSSH.lsCommand.replace(
								"fullCommand=", ""))
								+ df.getPatternFiles();
					} else if (CreateConnectionsSSH.lsCommand
							.contains("{param}")) {
						useCommand = CreateConnectionsSSH.lsCommand.replace(
								"{param}", df.getPatternFiles());
						useCommand += " -d " + "| head -n" + df.getHowmany();
					} else {
						useCommand = (CreateConnectionsSSH.lsCommand)
								+ " -d "
								+ df.getPatternFiles() + "| head -n"
								+ df.getHowmany();
					}
				}
				System.out.println(" Exec command = " + useCommand);
				Channel channel = session.openChannel("exec");
				((ChannelExec) channel).setCommand(useCommand);
				channel.setInputStream(null);
				((ChannelExec) channel).setErrStream(System.err);

				InputStream in = channel.getInputStream();
				channel.connect();

				OutputStream out = channel.getOutputStream();
				out.write(3); // 3 represents End of Text
				out.flush();

				byte[] tmp = new byte[1024 * 1000];
				int i = 0; // the number of bytes copied in array tmp
				while (true) {
					while (in.available() > 0) {
						int s = in.read(tmp, i, 1024);
						if (s < 0) {
							break;
						}
						i += s;
						// i contains the number of bytes copied
						ret = new String(tmp, 0, i);
					}
					if (channel.isClosed()) {

						channel.disconnect();
						session.disconnect();
						System.out.println("Exec ret = " + ret);
						return ret;
					}
					try {
						Thread.sleep(1000);
					} catch (Exception ee) {/* volontary */
					}

				}
			} catch (Exception e) {
				System.out.println(e);
			} finally {
				session.disconnect();
			}

		} catch (JSchException jscE) {
			DownloadsDialog.jtaContent = new StringBuilder(
					DownloadsDialog.jtaContent).append(
					"\nDownloading : Fail to open Channel").append("\n")
					.toString();
			jscE.printStackTrace();
		}
		return "";

	}

	/**
	 * JSch calls back into this object during session.connect(); every password or
	 * keyboard-interactive question gets the password stored for the entry's server.
	 */
	public static class MyUserInfo implements UserInfo, UIKeyboardInteractive {
		public DownloadFile dlF;
		String passwd = null;

		JTextField passwordField = new JPasswordField(20);

		final GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);

		private Container panel;

		/**
		 * The password is chosen the same way openSession chooses the server: the exact id first,
		 * then the id without its last "_" part.
		 */
		public MyUserInfo(DownloadFile f) {
			dlF = f;
			if (CreateConnectionsSSH.hmConn.containsKey(dlF.getIdServer())) {
				passwd = CreateConnectionsSSH.hmConn.get(dlF.getIdServer())
						.getPassword();
			} else {
				int x = dlF.getIdServer().lastIndexOf("_");
				String newKey = dlF.getIdServer().substring(0, x);
				passwd = CreateConnectionsSSH.hmConn.get(newKey).getPassword();
			}
		}

		public String getPassphrase() {
			return null;
		}

		public String getPassword() {
			return passwd;
		}

		public boolean promptPassphrase(String message) {
			return true;
		}

		/**
		 * Returning true tells JSch to go ahead and read getPassword().
		 */
		public boolean promptPassword(String message) {

			return true;

		}

		/**
		 * Asks the user with a Yes/No dialog; JSch uses it to ask for host key decisions, and only
		 * Yes accepts.
		 */
		public boolean promptYesNo(String message) {
			return JOptionPane.showConfirmDialog(null, message, "SSH",
					JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		}

		public void showMessage(String message) {
		}

		/**
		 * A single answer holding the stored password is returned, whatever the number or text of
		 * the prompts.
		 */
		public String[] promptKeyboardInteractive(String destination,
				String name, String instruction, String[] prompt, boolean[] echo) {
			String[] response = new String[1];
			response[0] = passwd;
			return response;
		}

	}
}
