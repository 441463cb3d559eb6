package com.obvavan;

import com.obvavan.jdbcConnect.Main;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/** Test helper: starts the suite as its users do and drives its windows. */
public class Gui {

	/** Starts Main on a workspace holding project/TIR_1 with logs, csv and reports. */
	public static Main start(Path workspace, String project) throws Exception {
		for (String sub : new String[] { "logs", "csv", "reports" })
			Files.createDirectories(workspace.resolve(project).resolve("TIR_1").resolve(sub));
		System.setProperty("workspace", workspace.toString());
		// the windows of an earlier test are closed, so that dialog() finds this test's
		for (Window w : Window.getWindows())
			SwingUtilities.invokeAndWait(w::dispose);
		List<Frame> before = Arrays.asList(Frame.getFrames());
		SwingUtilities.invokeAndWait(() -> Main.main(new String[] { project }));
		for (Frame f : Frame.getFrames())
			if (f instanceof Main && !before.contains(f))
				return (Main) f;
		throw new AssertionError("no main window");
	}

	/** Clicks the menu item without waiting, as a modal dialog blocks until closed. */
	public static void menu(Main main, String text) {
		press(find(main.getJMenuBar(), JMenuItem.class, text));
	}

	/** Clicks the button on the event thread without waiting, for one that opens a modal dialog. */
	public static void press(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits for a shown dialog with that title. */
	public static Dialog dialog(String title) throws Exception {
		Dialog[] found = new Dialog[1];
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
					found[0] = (Dialog) w;
			return found[0] != null;
		});
		return found[0];
	}

	/** Writes a zip of the entries given as name, text, name, text..., each char one byte. */
	public static void zip(Path zip, String... entries) throws Exception {
		Files.createDirectories(zip.getParent());
		try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
			}
		}
	}

	/** Types the answer in the shown input dialog and validates it. */
	public static void answer(String text) throws Exception {
		Dialog d = dialog("Input");
		edt(() -> all(d, JTextField.class).get(0).setText(text));
		click(d, "OK");
		waitFor(() -> !d.isShowing());
	}

	public static <T> List<T> all(Container c, Class<T> type) {
		List<T> res = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				res.add(type.cast(child));
			if (child instanceof javax.swing.JMenu)
				res.addAll(all(((javax.swing.JMenu) child).getPopupMenu(), type));
			else if (child instanceof Container)
				res.addAll(all((Container) child, type));
		}
		return res;
	}

	/** The button (or menu item) of that type showing that text. */
	public static <T extends AbstractButton> T find(Container c, Class<T> type, String text) {
		for (T b : all(c, type))
			if (text.equals(b.getText()))
				return b;
		throw new AssertionError("no " + text);
	}

	public static void click(Container c, String text) throws Exception {
		AbstractButton b = find(c, AbstractButton.class, text);
		SwingUtilities.invokeAndWait(b::doClick);
	}

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Whether this process still holds the file open. */
	public static boolean isOpen(Path file) throws Exception {
		try (java.util.stream.Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			return fds.anyMatch(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(file);
				} catch (Exception e) {
					return false;
				}
			});
		}
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(100);
		}
	}
}
