/*
 * Holds one application server's key, name and port as a persistent object that also serves as the
 * loadbalancer package's IApplicationServer; the accessors only read and write these three fields.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class ApplicationServer extends PersistentObject implements obvatia.loadbalancer.IApplicationServer {

	private static final long serialVersionUID = 1L;

	private String serverKey;
	private String serverName;
	private long serverPort;

	public ApplicationServer() {
	}

	/**
	 * Refers to a server by ID alone; key and name stay null and port zero until set.
	 */
	public ApplicationServer(long id) {
		setID(id);
	}

	public String getServerKey() {
		return serverKey;
	}

	public void setServerKey(String serverKey) {
		this.serverKey = serverKey;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public long getServerPort() {
		return serverPort;
	}

	public void setServerPort(long serverPort) {
		this.serverPort = serverPort;
	}

}
