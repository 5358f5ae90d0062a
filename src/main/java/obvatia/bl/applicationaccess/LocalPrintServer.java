/*
 * Holds one local print server row: its code, the host name and web-server port it is reached at,
 * and the plant it belongs to. LocalPrinter rows point to it; there are only getters and setters,
 * with no checks.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class LocalPrintServer extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String hostname;
	/**
	 * A plain int with no range check; it stays 0 until set.
	 */
	private int websrvPort;
	private Plant plant;

	public LocalPrintServer() {
	}

	public LocalPrintServer(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getHostname() {
		return hostname;
	}

	public void setHostname(String hostname) {
		this.hostname = hostname;
	}

	public int getWebsrvPort() {
		return websrvPort;
	}

	public void setWebsrvPort(int websrvPort) {
		this.websrvPort = websrvPort;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

}
