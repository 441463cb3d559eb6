package com.obvavan.jdbcConnect;

/**
 * Une requete SQL : le moteur de la base et le texte SQL, et pour une requete echantillonnee la
 * ligne idReq;freq;fileSql;fileResult du fichier config/requests.csv.
 */
public class StructRequest {

	public String moteur = null;
	public String sql = null;
	/** Nom de la base, cle de Main.hmAdresseDB. */
	public String idReq = null;
	/** Periode en secondes. */
	public String freq = null;
	public String fileSql = null;
	public String fileResult = null;

	public StructRequest(String moteur, String sql) {
		this.moteur = moteur;
		this.sql = sql;
	}
}
