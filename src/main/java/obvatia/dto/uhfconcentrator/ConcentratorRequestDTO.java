/*
 * Serializable bean identifying a concentrator by a code, a host name and an int port, each stored
 * as given.
 */
package obvatia.dto.uhfconcentrator;

import java.io.Serializable;

/**
 * Data of a ConcentratorRequestDTO.
 */
public class ConcentratorRequestDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String hostName;
	/**
	 * Not range-checked; an unset port reads 0.
	 */
	private int port;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

}
