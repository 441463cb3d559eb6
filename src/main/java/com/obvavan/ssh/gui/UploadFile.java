package com.obvavan.ssh.gui;

/**
 * Holds one upload request: a server id, local and remote paths, and an execute flag kept as text.
 * The constructor assigns all four fields, replacing their initial values.
 */
public class UploadFile {
	private String idServer ="";
	private String localFile ="";
	private String remoteFile ="";
	private String execute ="No";
	
	public UploadFile(String idServer, String localFile,
			String remoteFile, String execute) {
		this.idServer = idServer;
		this.localFile = localFile;
		this.remoteFile = remoteFile;
		this.execute = execute;
	}
	/**
	 * @return the idServer
	 */
	public String getIdServer() {
		return idServer;
	}
	/**
	 * @param idServer the idServer to set
	 */
	public void setIdServer(String idServer) {
		this.idServer = idServer;
	}
	/**
	 * @return the localFile
	 */
	public String getLocalFile() {
		return localFile;
	}
	/**
	 * @param localFile the localFile to set
	 */
	public void setLocalFile(String localFile) {
		this.localFile = localFile;
	}
	/**
	 * @return the remoteFile
	 */
	public String getRemoteFile() {
		return remoteFile;
	}
	/**
	 * @param remoteFile the remoteFile to set
	 */
	public void setRemoteFile(String remoteFile) {
		this.remoteFile = remoteFile;
	}
	/**
	 * @return the execute
	 */
	public String getExecute() {
		return execute;
	}
	/**
	 * @param execute the execute to set
	 */
	public void setExecute(String execute) {
		this.execute = execute;
	}
	
	
}
