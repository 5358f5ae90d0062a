/*
 * Persistent row that assigns a serial device to a workstation under a port name string. The
 * fields are plain references with no validation.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObject;

public class ComportConfiguration extends PersistentObject {

	private static final long serialVersionUID = 1L;

	private Workstation workstation;
	private SerialDevice serialDevice;
	/**
	 * The port name is free text that this class passes through as given, without checking its
	 * format.
	 */
	private String portName;

	public ComportConfiguration() {
	}

	public ComportConfiguration(long id) {
		setID(id);
	}

	public Workstation getWorkstation() {
		return workstation;
	}

	public void setWorkstation(Workstation workstation) {
		this.workstation = workstation;
	}

	public SerialDevice getSerialDevice() {
		return serialDevice;
	}

	public void setSerialDevice(SerialDevice serialDevice) {
		this.serialDevice = serialDevice;
	}

	public String getPortName() {
		return portName;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

}
