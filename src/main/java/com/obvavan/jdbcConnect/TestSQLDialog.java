/*
 * A modal dialog for trying out one SQL request against a chosen database. The SQL comes from a
 * file in the global templates folder, from a file in the current project's templates folder, or
 * from the user's own typing, and the database comes from the names in JDBCConnect.hmDataBases.
 * initialise builds the grid, fills the three combo boxes and only then registers the item
 * listeners. itemStateChanged keeps currentADb and jtaSql in step with the selections. launchTest
 * reads both, runs the request through Requete and prints a title line plus one line per row into
 * jtaResult.
 */
package com.obvavan.jdbcConnect;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * Boite de Test d'une requete SQL.
 */
public class TestSQLDialog extends JDialog implements ActionListener, ItemListener {
	
	JDBCConnect jdbcCon = null;
	JScrollPane contentPane = null;
	JPanel jpInternal = new JPanel();
	
	private Dimension dmTfJcb = new Dimension(180,20);
	private Dimension dmJb = new Dimension(180,30);
	
	JComboBox jcbDbServers = new JComboBox();
	JComboBox jcbLocReq = new JComboBox();
	JComboBox jcbGenReq = new JComboBox();
	/**
	 * Database picked in jcbDbServers; it stays null until the user selects one, and launchTest
	 * refuses to run while it is null.
	 */
	private AdresseBase currentADb = null;
	JTextArea jtaSql = null;
	JTextArea jtaResult = null;
	JButton jbLaunch = new JButton("Launch");
	JButton jbCancel = new JButton("Cancel");
	
	/**
	 * Creer une boite de test de requete SQL sur la base du
	 * parent <var>jdbcCon</var>
	 * @param jdbcCon fenetre parente
	 */
	public TestSQLDialog(JDBCConnect jdbcCon) {
		super(jdbcCon);
		setModal(true);
		setTitle("Test a SQL Request");
		this.jdbcCon = jdbcCon;
		
		contentPane = new JScrollPane(jpInternal);
		setContentPane(contentPane);	
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// The dialog and its scroll pane are sized just under the full screen, 30 and 40 pixels
		// smaller in each direction.
		setPreferredSize(new Dimension(dim.width-30, dim.height-30));
		this.setSize(new Dimension(dim.width-30, dim.height-30));
		this.contentPane.setPreferredSize(new Dimension(dim.width-40, dim.height-40));
		this.contentPane.setSize(new Dimension(dim.width-40, dim.height-40));
		
		initialise();
		this.setVisible(true);
		this.pack();
	}

	private void initialise() {
		jpInternal.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// One GridBagConstraints object is reused for every component, so each add sets gridx,
		// gridy and gridwidth again rather than inheriting the previous values.
		gbc.insets = new Insets(10, 20, 10, 20);
		
		JLabel jlGlobalReq = new JLabel("Global Requests ");
		jlGlobalReq.setFont(new Font("Arial", Font.BOLD, 16));
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		jpInternal.add(jlGlobalReq, gbc);
		JLabel jlLocalReq = new JLabel("Local Requests ");
		jlLocalReq.setFont(new Font("Arial", Font.BOLD, 16));
		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		jpInternal.add(jlLocalReq, gbc);
		JLabel jlDbServer = new JLabel("Database Servers ");
		jlDbServer.setFont(new Font("Arial", Font.BOLD, 16));
		gbc.gridx = 2;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		jpInternal.add(jlDbServer, gbc);
		
		jcbGenReq.setPreferredSize(dmTfJcb);
		jcbGenReq.setFont(new Font("Arial", Font.BOLD, 16));
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		jpInternal.add(jcbGenReq, gbc);
		
		jcbLocReq.setPreferredSize(dmTfJcb);
		jcbLocReq.setFont(new Font("Arial", Font.BOLD, 16));
		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		jpInternal.add(jcbLocReq, gbc);
		
		jcbDbServers.setPreferredSize(dmTfJcb);
		jcbDbServers.setFont(new Font("Arial", Font.BOLD, 16));
		gbc.gridx = 2;
		gbc.gridy = 1;
		gbc.gridwidth = 1;
		jpInternal.add(jcbDbServers, gbc);
		
		JLabel jlSqlReq = new JLabel("Source of the Request ");
		jlSqlReq.setFont(new Font("Arial", Font.BOLD, 16));
		gbc.gridx = 0;
		gbc.gridy = 2;
		// Rows 2 to 5 span all three columns so the labels and text areas sit across the full
		// width under the three combo boxes.
		gbc.gridwidth = 3;
		jpInternal.add(jlSqlReq, gbc);
		jtaSql = new JTextArea("", 10, 60);
		// Text typed in the parent window is carried over only when it is longer than 3
		// characters, so a stub such as "ab" starts the dialog empty.
		if(jdbcCon.jtaSql.getText().length()>3) {
			System.out.println(" jta JDBCConnect = "+jdbcCon.jtaSql.getText());
			jtaSql.setText(jdbcCon.jtaSql.getText());
		}
		jtaSql.setFont(new Font("Arial", Font.BOLD, 14));
		jtaSql.setLineWrap(true);
		Border border = jtaSql.getBorder();
		Border blackLine = new LineBorder(Color.BLACK, 3);
		jtaSql.setBorder(new CompoundBorder(border, blackLine));
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 3;
		jpInternal.add(jtaSql, gbc);
		
		JLabel jlResult = new JLabel("Result of the Request ");
		jlResult.setFont(new Font("Arial", Font.BOLD, 16));
		gbc.gridx = 0;
		gbc.gridy = 4;
		gbc.gridwidth = 3;
		jpInternal.add(jlResult, gbc);
		jtaResult = new JTextArea("", 10, 60);
		jtaResult.setFont(new Font("Arial", Font.BOLD, 14));
		jtaResult.setLineWrap(true);
		Border border1 = jtaResult.getBorder();
		Border blackLine1 = new LineBorder(Color.BLACK, 3);
		jtaResult.setBorder(new CompoundBorder(border1, blackLine1));
		JScrollPane jspResult = new JScrollPane(jtaResult);
		gbc.gridx = 0;
		gbc.gridy = 5;
		gbc.gridwidth = 3;
		jpInternal.add(jspResult, gbc);

		jbLaunch.setPreferredSize(dmJb);
		jbLaunch.setFont(new Font("Arial", Font.BOLD, 16));
		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.gridwidth = 1;
		jpInternal.add(jbLaunch, gbc);
		
		jbCancel.setPreferredSize(dmJb);
		jbCancel.setFont(new Font("Arial", Font.BOLD, 16));
		gbc.gridx = 2;
		gbc.gridy = 6;
		gbc.gridwidth = 1;
		jpInternal.add(jbCancel, gbc);
		
		jbLaunch.addActionListener(this);
		jbCancel.addActionListener(this);
		
		// The lists are filled before any item listener is registered, so adding items cannot load
		// a file or pick a database on opening.
		fillJcbDataServers();
		fillJcbGenReq();
		fillJcbLocReq();
		
		jcbDbServers.addItemListener(this);
		jcbGenReq.addItemListener(this);
		jcbLocReq.addItemListener(this);
	}
	
	/**
	 * Remplit la liste des requetes du projet courant.
	 */
	private void fillJcbLocReq() {
		String pathToRequest = System.getProperty("workspace") + File.separator
		+ jdbcCon.getCurrentProject() + File.separator
		+ "templates" + File.separator + "sql";
		File fJdbcConf = new File(pathToRequest);
		File[] tabFiles = fJdbcConf.listFiles();
		// listFiles gives null when the folder is missing or is not a directory; the list then
		// stays empty instead of failing.
		int nbFiles = tabFiles == null ? 0 : tabFiles.length;
		for (int i = 0; i < nbFiles; i++) {
			// Subfolders are skipped, so only plain files can be chosen and later read by name
			// from the same folder.
			if (tabFiles[i].isFile())
				jcbLocReq.addItem(tabFiles[i].getName());
		}
		// Index -1 leaves nothing selected, so the user has to choose a file explicitly.
		jcbLocReq.setSelectedIndex(-1);
	}
	
	/**
	 * Remplit la liste des requetes globales.
	 */
	private void fillJcbGenReq() {
		// Global requests come from the "root" system property's templates/sql folder;
		// itemStateChanged rebuilds the same path to read the chosen file.
		String pathToRequest = System.getProperty("root") + File.separator + "templates" + File.separator + "sql";
		File fJdbcConf = new File(pathToRequest);
		File[] tabFiles = fJdbcConf.listFiles();
		int nbFiles = tabFiles == null ? 0 : tabFiles.length;
		for (int i = 0; i < nbFiles; i++) {
			if (tabFiles[i].isFile())
				jcbGenReq.addItem(tabFiles[i].getName());
		}
		jcbGenReq.setSelectedIndex(-1);
	}
	
	/**
	 * Remplit la liste des bases de donnees connues.
	 */
	private void fillJcbDataServers() {
		// With no known database the user only gets a warning and the list stays empty, so
		// launchTest will keep refusing to run.
		if(JDBCConnect.hmDataBases.size() > 0) {
			Set<String> dbKeys = JDBCConnect.hmDataBases.keySet();
			// Clearing first means the list holds exactly the current map keys, in the map's
			// iteration order.
			jcbDbServers.removeAllItems();
			Iterator<String> itDbKeys = dbKeys.iterator();
			while(itDbKeys.hasNext()) {
				String dbKey = itDbKeys.next();
				jcbDbServers.addItem(dbKey);
			}
			jcbDbServers.setSelectedIndex(-1);
		} else {
			JOptionPane.showMessageDialog(this, "You *must* define at least a database to test the SQL Request !");
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		// Both buttons share this listener; the source tells Cancel, which closes the dialog,
		// apart from Launch.
		if (e.getSource() instanceof JButton) {
			JButton bSource = (JButton) e.getSource();
			if (bSource == jbCancel)
				this.dispose();
			if (bSource == jbLaunch)
				launchTest();
		}
	}
	
	/**
	 * <p> Lance le test de la requete sql definie dans :
	 * <li> JTextArea = <var>jtaSql</var>
	 * <li> La base de donnee dans : <var>currentADb</var>
	 * Le resultat apparait dans la : <var>jtaResult</var>
	 */
	private void launchTest() {
		if(null == currentADb) {
			JOptionPane.showMessageDialog(this, "You must first choice a Database");
			return;
		}
		// Requests under 3 characters are rejected, e.g. "ab", matching the length test used when
		// copying text from the parent.
		if(jtaSql.getText().length()<3) {
			JOptionPane.showMessageDialog(this, "You must also choice or write a sql request");
			return;
		}
		System.out.println("OK Creation de la StrucRequest");
		// The request is bound to the engine of the chosen database together with the current text
		// of jtaSql, including any edits after a file was loaded.
		StructRequest strctReq = new StructRequest(currentADb.moteur, jtaSql.getText());
		Requete req = null;
		try {
			req = new Requete(strctReq, currentADb);
			System.out.println("OK Recuperation Connexion JDBC");
			String sTitre = req.returnTitreRequete();
			ArrayList<String> alResult = req.traiterRequete();
			
			// The output starts with the column title line, then one line per returned row; two
			// rows give three lines in all.
			StringBuffer sbResult = new StringBuffer(sTitre).append("\n");
			int nbLine = alResult.size();
			for (int i = 0; i < nbLine; i++) {
				sbResult.append(alResult.get(i)).append("\n");
			}
			System.out.println("OK Apres Recuperation Corps");
			// The connection is closed before the output is shown, so each Launch opens and
			// releases its own connection.
			req.con.close();
			jtaResult.setText(sbResult.toString());
		} catch (SQLException se) {
			// On failure only the message is shown, and the connection is closed only if the
			// Requete was actually built.
			jtaResult.setText("SqlException : "+se.getMessage());
			try {
				if (req != null)
					req.con.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public void itemStateChanged(ItemEvent itemEvent) {
		// A change of selection can reach this method twice, once for the deselected item and once
		// for the selected one, and both calls read the current selection, so the outcome is the
		// same.
		if(itemEvent.getSource() instanceof JComboBox) {
			JComboBox jSource = (JComboBox)itemEvent.getSource();
			if(jSource == jcbDbServers) {
				String nameDb = (String)jSource.getSelectedItem();
				// An unknown or null name yields null from the map, which puts launchTest back
				// into its "choose a database" state.
				currentADb = JDBCConnect.hmDataBases.get(nameDb);
			}
			if(jSource == jcbGenReq) {
				String nameRequest = (String)jSource.getSelectedItem();
				// The chosen name is appended to the same folder that fillJcbGenReq listed.
				String pathToRequest = System.getProperty("root") + File.separator + "templates" + File.separator + "sql" + File.separator + nameRequest;
				try {
					RandomAccessFile rafSql = new RandomAccessFile(new File(pathToRequest),"r");
					// The whole file is read in one buffer sized from its length and decoded with
					// the platform default charset, replacing anything already in jtaSql.
					byte[] sqlFile = new byte[(int)rafSql.length()];
					rafSql.read(sqlFile);
					rafSql.close();
					jtaSql.setText(new String(sqlFile));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(jSource == jcbLocReq) {
				String nameRequest = (String)jSource.getSelectedItem();
				// The local path is rebuilt from the "workspace" property and the current project,
				// as in fillJcbLocReq.
				String pathToRequest = System.getProperty("workspace") + File.separator
				+ jdbcCon.getCurrentProject() + File.separator
				+ "templates" + File.separator + "sql" + File.separator + nameRequest;
				try {
					RandomAccessFile rafSql = new RandomAccessFile(new File(pathToRequest),"r");
					byte[] sqlFile = new byte[(int)rafSql.length()];
					rafSql.read(sqlFile);
					rafSql.close();
					jtaSql.setText(new String(sqlFile));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
}
