package obvatia.bl.uhf;

import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

/**
 * A UHF RFID concentrator of a plant: the device that runs the readers and reports tags; it registers its host and port, and its console address is where its console is reached.
 */
public class UHFConcentrator extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	/**
	 * May be null: UHFConcetratorService then sends plant ID -1.
	 */
	private Plant plant;
	private String hostName;
	/**
	 * 0 until set, since it is a primitive int.
	 */
	private int port;
	/**
	 * Unlike hostName and port, the console address is sent in the configuration a concentrator
	 * fetches.
	 */
	private String consoleAddress;

	public UHFConcentrator() {
	}

	public UHFConcentrator(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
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

	public String getConsoleAddress() {
		return consoleAddress;
	}

	public void setConsoleAddress(String consoleAddress) {
		this.consoleAddress = consoleAddress;
	}

}
