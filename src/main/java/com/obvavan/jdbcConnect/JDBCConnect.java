/*
 * Shows a dialog that, when built, reloads the project's databases.csv into the shared static map
 * hmDataBases and lists the database names in the output area. Its three buttons open a SQL test
 * dialog, start one ThreadedRequest per line of requests.csv, and stop every request started since
 * the last stop. Each request gets a StructRequest whose engine comes from the database named on
 * its line. Both csv files and the SQL templates are read through lireLignes under
 * <workspace>/<project>.
 */
package com.obvavan.jdbcConnect;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Fenetre des requetes JDBC du projet : test d'une requete SQL sur une base de
 * config/databases.csv, et echantillonnage periodique des requetes de config/requests.csv.
 */
public class JDBCConnect extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	/** Les bases du projet, par nom. */
	public static HashMap<String, AdresseBase> hmDataBases = new HashMap<String, AdresseBase>();

	private String currentProject = null;
	JTextArea jtaSql = new JTextArea("", 10, 60);
	private JTextArea jta = new JTextArea("", 15, 60);
	private JButton jbTest = new JButton("Test a SQL Request");
	private JButton jbStart = new JButton("Start sampling");
	private JButton jbStop = new JButton("Stop sampling");
	private List<ThreadedRequest> lstRequests = new ArrayList<ThreadedRequest>();

	public JDBCConnect(Frame owner, String currentProject) {
		super(owner, "JDBC Connect");
		this.currentProject = currentProject;
		JPanel jp = new JPanel(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(10, 20, 10, 20);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 3;
		jtaSql.setFont(new Font("Arial", Font.BOLD, 14));
		jtaSql.setLineWrap(true);
		jp.add(new JScrollPane(jtaSql), gbc);
		gbc.gridwidth = 1;
		gbc.gridy = 1;
		for (JButton jb : new JButton[] { jbTest, jbStart, jbStop }) {
			jb.setFont(new Font("Arial", Font.BOLD, 16));
			jb.addActionListener(this);
			jp.add(jb, gbc);
			gbc.gridx++;
		}
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.gridwidth = 3;
		jta.setFont(new Font("Arial", Font.BOLD, 12));
		jta.setEditable(false);
		jp.add(new JScrollPane(jta), gbc);
		setContentPane(jp);

		// The map is cleared rather than replaced, so Main.hmAdresseDB, which holds the same map
		// object, sees the reloaded entries; a repeated name keeps the later line.
		hmDataBases.clear();
		for (String ligne : lireLignes("config", "databases.csv")) {
			AdresseBase aDB = new AdresseBase(ligne);
			hmDataBases.put(aDB.name, aDB);
		}
		jta.append("Databases : " + hmDataBases.keySet() + "\n");
		pack();
		setVisible(true);
	}

	public String getCurrentProject() {
		return currentProject;
	}

	/**
	 * Les lignes non vides du fichier du projet, aucune s'il ne se lit pas.
	 */
	private List<String> lireLignes(String... chemin) {
		List<String> lignes = new ArrayList<String>();
		try {
			// Joins the workspace system property, the project and the path parts: workspace /ws,
			// project P1 and parts config, requests.csv give /ws/P1/config/requests.csv. A missing
			// file lands in the catch and yields an empty list.
			for (String ligne : Files.readAllLines(Paths.get(System.getProperty("workspace"), currentProject).resolve(Paths.get("", chemin)))) {
				if (ligne.trim().length() > 0)
					lignes.add(ligne);
			}
		} catch (IOException e) {
			jta.append("Cannot read " + e.getMessage() + "\n");
		}
		return lignes;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == jbTest) {
			new TestSQLDialog(this);
		}
		if (e.getSource() == jbStart) {
			for (String ligne : lireLignes("config", "requests.csv")) {
				String[] champs = ligne.split(Main.fsOut);
				// The third field names the SQL file, read from templates/sql; its non-blank lines
				// are joined with newlines, so blank lines inside the query are dropped.
				String sql = String.join("\n", lireLignes("templates", "sql", champs[2]));
				StructRequest strctReq = new StructRequest(hmDataBases.get(champs[0]).moteur, sql);
				strctReq.idReq = champs[0];
				strctReq.freq = champs[1];
				strctReq.fileSql = champs[2];
				strctReq.fileResult = champs[3];
				ThreadedRequest tr = new ThreadedRequest(strctReq);
				lstRequests.add(tr);
				// A ThreadedRequest whose myThread is null is still kept in lstRequests, so a
				// later Stop reaches it too.
				jta.append((tr.myThread == null ? "Cannot sample " : "Sampling ") + champs[2] + " on " + champs[0] + " every " + champs[1] + " s into " + champs[3] + "\n");
			}
		}
		// Each Start adds to the list, so Stop sets onContinue to false on every request started
		// since the last Stop and then forgets them.
		if (e.getSource() == jbStop) {
			for (ThreadedRequest tr : lstRequests) {
				tr.onContinue = false;
			}
			lstRequests.clear();
			jta.append("Sampling stopped\n");
		}
	}
}
