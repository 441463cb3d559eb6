package com.obvavan.ssh.gui;

public class ConnectionServer {
	private String idServer = "";
	private String iPAddress = "";
	private String iPPort = "";
	private String login = "";
	private String password = "";
	public ConnectionServer(String idServer, String iPAddress, String iPPort, String login, String password) {
		this.idServer = idServer;
		this.iPAddress = iPAddress;
		this.iPPort = iPPort;
		this.login = login;
		this.password = password;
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
	 * @return the iPAddress
	 */
	public String getIPAddress() {
		return iPAddress;
	}
	/**
	 * @param iPAddress the iPAddress to set
	 */
	public void setIPAddress(String iPAddress) {
		this.iPAddress = iPAddress;
	}
	/**
	 * @return the iPPort
	 */
	public String getIPPort() {
		return iPPort;
	}
	/**
	 * @param iPPort the iPPort to set
	 */
	public void setIPPort(String iPPort) {
		this.iPPort = iPPort;
	}
	/**
	 * @return the login
	 */
	public String getLogin() {
		return login;
	}
	/**
	 * @param login the login to set
	 */
	public void setLogin(String login) {
		this.login = login;
	}
	/**
	 * @return the password
	 */
	public String getPassword() {
		return password;
	}
	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	
}
