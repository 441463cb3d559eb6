package com.obvavan.ssh.gui;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class Exec {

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
	 * Executes the pattern of the given file directly as a command.
	 */
	public String executeExplicitCommand(DownloadFile df) {
		String ret = "";
		try {
			JSch jsch = new JSch();
			String ip = null;
			String ipLogin = null;
			int ipPort = 0;

			if (CreateConnectionsSSH.hmConn.containsKey(df.getIdServer())) {
				ip = CreateConnectionsSSH.hmConn.get(df.getIdServer())
						.getIPAddress();
				ipLogin = CreateConnectionsSSH.hmConn.get(df.getIdServer())
						.getLogin();
				ipPort = Integer.parseInt(CreateConnectionsSSH.hmConn.get(
						df.getIdServer()).getIPPort());
			} else {
				int x = df.getIdServer().lastIndexOf("_");
				String newKey = df.getIdServer().substring(0, x);
				if (CreateConnectionsSSH.hmConn.containsKey(newKey)) {
					System.out.println("newKey=" + newKey);
					ip = CreateConnectionsSSH.hmConn.get(newKey).getIPAddress();
					ipLogin = CreateConnectionsSSH.hmConn.get(newKey)
							.getLogin();
					ipPort = Integer.parseInt(CreateConnectionsSSH.hmConn.get(
							newKey).getIPPort());
				} else {
					return "";
				}
			}

			Session session = jsch.getSession(ipLogin, ip, ipPort);
			MyUserInfo ui = new MyUserInfo(df);

			session.setUserInfo(ui);
			session.connect();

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

			} catch (JSchException jscE) {
				DownloadsDialog.jtaContent = new StringBuilder(
						DownloadsDialog.jtaContent).append(
						"\nExec : Fail to open Channel").append("\n").toString();
				jscE.printStackTrace();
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

			JSch jsch = new JSch();
			String ip = null;
			String ipLogin = null;
			int ipPort = 0;

			if (CreateConnectionsSSH.hmConn.containsKey(df.getIdServer())) {
				ip = CreateConnectionsSSH.hmConn.get(df.getIdServer())
						.getIPAddress();
				ipLogin = CreateConnectionsSSH.hmConn.get(df.getIdServer())
						.getLogin();
				ipPort = Integer.parseInt(CreateConnectionsSSH.hmConn.get(
						df.getIdServer()).getIPPort());
			} else {
				System.out.println("No server for id=" + df.getIdServer());
				int x = df.getIdServer().lastIndexOf("_");
				String newKey = df.getIdServer().substring(0, x);
				if (CreateConnectionsSSH.hmConn.containsKey(newKey)) {
					ip = CreateConnectionsSSH.hmConn.get(newKey).getIPAddress();
					ipLogin = CreateConnectionsSSH.hmConn.get(newKey)
							.getLogin();
					ipPort = Integer.parseInt(CreateConnectionsSSH.hmConn.get(
							newKey).getIPPort());
				} else {
					return "";
				}
			}

			Session session = null;
			session = jsch.getSession(ipLogin, ip, ipPort);
			MyUserInfo ui = new MyUserInfo(df);

			session.setUserInfo(ui);
			session.connect();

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

	public static class MyUserInfo implements UserInfo, UIKeyboardInteractive {
		public DownloadFile dlF;
		String passwd = null;

		JTextField passwordField = (JTextField) new JPasswordField(20);

		final GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0);

		private Container panel;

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

		public boolean promptPassword(String message) {

			return true;

		}

		public boolean promptYesNo(String message) {
			return true;
		}

		public void showMessage(String message) {
		}

		public String[] promptKeyboardInteractive(String destination,
				String name, String instruction, String[] prompt, boolean[] echo) {
			String[] response = new String[1];
			response[0] = passwd;
			return response;
		}

	}
}
