package com.obvavan.jdbcConnect;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * Execution d'une requete sur sa base : la connexion est ouverte a la creation et reste ouverte
 * pour les executions suivantes ; l'appelant la ferme.
 */
public class Requete {

	public Connection con = null;
	public String req1 = null;

	public Requete(StructRequest strctReq, AdresseBase aDB) throws SQLException {
		req1 = strctReq.sql;
		con = DriverManager.getConnection(aDB.url, aDB.user, aDB.password);
	}

	/**
	 * Les libelles des colonnes, separes par Main.fsOut.
	 */
	public String returnTitreRequete() throws SQLException {
		Statement st = con.createStatement();
		ResultSet rs = st.executeQuery(req1);
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
			sb.append(i > 1 ? Main.fsOut : "").append(rs.getMetaData().getColumnLabel(i));
		}
		st.close();
		return sb.toString();
	}

	/**
	 * Une ligne par enregistrement, les valeurs separees par Main.fsOut.
	 */
	public ArrayList<String> traiterRequete() throws SQLException {
		ArrayList<String> lignes = new ArrayList<String>();
		Statement st = con.createStatement();
		ResultSet rs = st.executeQuery(req1);
		int nbCol = rs.getMetaData().getColumnCount();
		while (rs.next()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 1; i <= nbCol; i++) {
				sb.append(i > 1 ? Main.fsOut : "").append(rs.getString(i));
			}
			lignes.add(sb.toString());
		}
		st.close();
		return lignes;
	}
}
