/*
 * Starts an Apache MINA SSHD server on a free local port with password login, an SFTP subsystem
 * and commands run by the local shell. The download and upload menus thus reach the test's own
 * file system as a remote host. user.home points at the workspace so its known_hosts trusts the
 * server's key; after each test it is restored, the server stopped and the download dialog's
 * static text emptied. servers.csv declares srvA and srvB with the same address and login.
 */
package com.obvavan.ssh.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvavan.Gui;
import com.obvavan.jdbcConnect.Main;

import java.awt.Window;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Collections;

import javax.swing.JTextArea;

import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SshMenuTest {

	@TempDir
	Path ws;
	@TempDir
	Path remote;
	static final String HOME = System.getProperty("user.home");
	SshServer sshd;
	Main main;
	Path config;

	@BeforeEach
	void start() throws Exception {
		sshd = SshServer.setUpDefaultServer();
		sshd.setHost("127.0.0.1");
		// Port 0 lets the system choose a free port; getPort afterwards gives that port for
		// known_hosts and servers.csv.
		sshd.setPort(0);
		sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(remote.resolve("hostkey.ser")));
		// Any user name is accepted as long as the password is secret, the one written in
		// servers.csv.
		sshd.setPasswordAuthenticator((user, password, session) -> "secret".equals(password));
		sshd.setCommandFactory((channel, command) -> new ShellCommand(command));
		sshd.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		sshd.start();
		// the server's key is trusted, as ~/.ssh/known_hosts
		System.setProperty("user.home", ws.toString());
		Files.createDirectories(ws.resolve(".ssh"));
		// A port other than 22 is written in the [host]:port form that OpenSSH known_hosts uses.
		Files.writeString(ws.resolve(".ssh/known_hosts"), "[127.0.0.1]:" + sshd.getPort() + " "
				+ PublicKeyEntry.toString(sshd.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n");
		main = Gui.start(ws, "P1");
		config = Files.createDirectories(ws.resolve("P1/config"));
		// After the id comes an empty column, then address, port, user and password.
		String server = ";127.0.0.1;" + sshd.getPort() + ";perf;secret\n";
		Files.writeString(config.resolve("servers.csv"), "srvA" + server + "srvB" + server);
	}

	/** Runs the command by the local shell and sends all it printed before its exit status. */
	static class ShellCommand implements Command {
		String command;
		OutputStream out;
		ExitCallback exit;

		ShellCommand(String command) {
			this.command = command;
		}

		public void setInputStream(InputStream in) {
		}

		public void setOutputStream(OutputStream out) {
			this.out = out;
		}

		public void setErrorStream(OutputStream err) {
		}

		public void setExitCallback(ExitCallback exit) {
			this.exit = exit;
		}

		public void start(ChannelSession channel, Environment env) {
			// start runs the process on its own thread so the SSH channel is not blocked while the
			// command runs.
			new Thread(() -> {
				try {
					Process p = new ProcessBuilder("/bin/sh", "-c", command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
					p.getInputStream().transferTo(out);
					out.flush();
					// The exit status goes out only after all output has been copied and flushed,
					// so the client gets the whole output first.
					exit.onExit(p.waitFor());
				} catch (Exception e) {
					// A process that cannot start or be read is reported with status 1 and the
					// exception text.
					exit.onExit(1, e.toString());
				}
			}).start();
		}

		public void destroy(ChannelSession channel) {
		}
	}

	@AfterEach
	void stop() throws Exception {
		System.setProperty("user.home", HOME);
		sshd.stop();
		// jtaContent is static, so text from one test would otherwise show up in the next test's
		// dialog.
		DownloadsDialog.jtaContent = "";
	}

	/** The text area of the shown dialog of that class, once it holds that text. */
	static String waitText(Class<?> dialog, String text) throws Exception {
		// A one-slot array holds the text because the lambda cannot assign a local; with several
		// showing dialogs of that class, the last one in getWindows order wins.
		String[] found = { "" };
		Gui.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (dialog.isInstance(w) && w.isShowing())
					found[0] = Gui.all(w, JTextArea.class).get(0).getText();
			return found[0].contains(text);
		});
		return found[0];
	}

	@Test
	void downloadTakesTheNewestFilesAndShowsCommandOutput() throws Exception {
		for (int i = 0; i < 3; i++) {
			Path f = Files.writeString(remote.resolve("f" + i + ".log"), "line of f" + i + "\n");
			Files.setLastModifiedTime(f, FileTime.fromMillis(1_700_000_000_000L + i * 60_000L));
		}
		// Rows are server id, remote path or command, and a count. nosrv is in no servers.csv row;
		// the count 2 keeps the two newest of the three files by modified time; the third row is a
		// command whose output is shown.
		Files.writeString(config.resolve("downloads.csv"), "nosrv;/var/log/app*.log;1\nsrvA;" + remote + "/*.log;2\nsrvA;expr 40 + 2 &;0\n");
		Gui.menu(main, "Download files");
		Gui.answer("SC1");
		String text = waitText(DownloadsDialog.class, "End of  Downloading Files");
		assertTrue(text.contains("Command expr 40 + 2 & on srvA :\n42\n"), text);
		Path logs = ws.resolve("P1/TIR_1/logs");
		// Local names join the answered prefix, the server id and the remote file name.
		assertEquals("line of f2\n", Files.readString(logs.resolve("SC1_srvA_f2.log")));
		assertEquals("line of f1\n", Files.readString(logs.resolve("SC1_srvA_f1.log")));
		assertFalse(Files.exists(logs.resolve("SC1_srvA_f0.log")));
	}

	@Test
	void downloadAsksForAnUnknownHostKeyAndStopsWhenRefused() throws Exception {
		Files.delete(ws.resolve(".ssh/known_hosts"));
		Files.writeString(remote.resolve("f.log"), "line\n");
		Files.writeString(config.resolve("downloads.csv"), "srvA;" + remote + "/*.log;1\n");
		Gui.menu(main, "Download files");
		Gui.answer("SC1");
		// Without known_hosts the client asks about the host key in an SSH dialog; answering No
		// must stop the download, so no file is written.
		Gui.click(Gui.dialog("SSH"), "No");
		waitText(DownloadsDialog.class, "End of  Downloading Files");
		assertFalse(Files.exists(ws.resolve("P1/TIR_1/logs/SC1_srvA_f.log")));
	}

	@Test
	void uploadReachesEveryServerAndRefusesAMissingFolder() throws Exception {
		Path local = Files.writeString(ws.resolve("up.txt"), "uploaded\n");
		Files.createDirectories(remote.resolve("srvA"));
		Files.createDirectories(remote.resolve("srvB"));
		Files.createDirectories(remote.resolve("all/srvA"));
		Files.createDirectories(remote.resolve("all/srvB"));
		Files.createDirectories(remote.resolve("suffix/srvA"));
		// Rows are server pattern, local file, remote target and a last column; <server> is
		// replaced by each matched id. * matches both ids and allip uploads once per distinct
		// address.
		Files.writeString(config.resolve("uploads.csv"), "*;" + local + ";" + remote + "/<server>/;No\n"
				+ "allip;" + local + ";" + remote + "/all/<server>/one.txt;No\n"
				+ "srvA;" + local + ";" + remote + "/missing/up.txt;No\n"
				+ "A*;" + local + ";" + remote + "/suffix/<server>/;No\n");
		Gui.menu(main, "Upload files");
		String text = waitText(UploadsDialog.class, "End of  Uploading Files");
		assertEquals("uploaded\n", Files.readString(remote.resolve("srvA/up.txt")));
		assertEquals("uploaded\n", Files.readString(remote.resolve("srvB/up.txt")));
		// both ids share one address, so allip uploads once
		assertTrue(Files.exists(remote.resolve("all/srvA/one.txt")) != Files.exists(remote.resolve("all/srvB/one.txt")));
		assertTrue(text.contains("Error  Remote  Directory not found at :" + remote + "/missing"), text);
		assertFalse(Files.exists(remote.resolve("missing")));
		// a pattern matches the whole id: A* is no id of these servers
		assertFalse(Files.exists(remote.resolve("suffix/srvA/up.txt")));
	}
}
