package com.obvavan.jdbcConnect;

/**
 * Une base de donnees du projet, lue d'une ligne name;moteur;jdbcUrl;user;password du fichier
 * config/databases.csv.
 */
public class AdresseBase {

	public String name = null;
	public String moteur = null;
	public String url = null;
	public String user = null;
	public String password = null;

	public AdresseBase(String ligne) {
		String[] champs = ligne.split(Main.fsOut, -1);
		name = champs[0];
		moteur = champs[1];
		url = champs[2];
		user = champs[3];
		password = champs[4];
	}
}
