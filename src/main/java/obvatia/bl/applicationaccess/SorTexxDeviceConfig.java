/*
 * Holds one SorTexxDeviceConfig: its network address, its plant, three Workstation links named
 * green, red and yellow, its sensor timings, its mode flags and the list of its compartments. The
 * class only stores values; nothing here checks them or keeps the compartments' back-references in
 * step with the list.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class SorTexxDeviceConfig extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, so getCompartments on a new object returns an empty list rather
	 * than null.
	 */
	private ArrayList<SorTexxDevCompartment> compartments = new ArrayList<>();
	private String description;
	private Workstation greenWorkstation;
	/**
	 * Held as a String with no format check.
	 */
	private String ipNumber;
	private int noOfSimultaneousItems;
	private Plant plant;
	/**
	 * Any int is kept; the TCP range of 0 to 65535 is not enforced here.
	 */
	private int port;
	private Workstation redWorkstation;
	/**
	 * The two sensor timings carry no unit in this class and accept zero or negative values.
	 */
	private int sensorDelayTime;
	private int sensorPollInterval;
	private Workstation yellowWorkstation;
	/**
	 * All five flags default to false on a new object.
	 */
	private boolean confirmModeDefOn;
	private boolean debugMode;
	private boolean sensorsAttached;
	private boolean userMayChangeMode;
	private boolean warningLightAttached;

	public SorTexxDeviceConfig() {
	}

	/**
	 * Sets only the ID; the compartments list is still a fresh empty list, not the stored rows.
	 */
	public SorTexxDeviceConfig(long id) {
		setID(id);
	}

	/**
	 * Returns the list itself, not a copy, so adding to it changes this config.
	 */
	public ArrayList<SorTexxDevCompartment> getCompartments() {
		return compartments;
	}

	/**
	 * Keeps the caller's list reference; passing null makes getCompartments return null
	 * afterwards.
	 */
	public void setCompartments(ArrayList<SorTexxDevCompartment> compartments) {
		this.compartments = compartments;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Workstation getGreenWorkstation() {
		return greenWorkstation;
	}

	public void setGreenWorkstation(Workstation greenWorkstation) {
		this.greenWorkstation = greenWorkstation;
	}

	public String getIpNumber() {
		return ipNumber;
	}

	public void setIpNumber(String ipNumber) {
		this.ipNumber = ipNumber;
	}

	public int getNoOfSimultaneousItems() {
		return noOfSimultaneousItems;
	}

	public void setNoOfSimultaneousItems(int noOfSimultaneousItems) {
		this.noOfSimultaneousItems = noOfSimultaneousItems;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public Workstation getRedWorkstation() {
		return redWorkstation;
	}

	public void setRedWorkstation(Workstation redWorkstation) {
		this.redWorkstation = redWorkstation;
	}

	public int getSensorDelayTime() {
		return sensorDelayTime;
	}

	public void setSensorDelayTime(int sensorDelayTime) {
		this.sensorDelayTime = sensorDelayTime;
	}

	public int getSensorPollInterval() {
		return sensorPollInterval;
	}

	public void setSensorPollInterval(int sensorPollInterval) {
		this.sensorPollInterval = sensorPollInterval;
	}

	public Workstation getYellowWorkstation() {
		return yellowWorkstation;
	}

	public void setYellowWorkstation(Workstation yellowWorkstation) {
		this.yellowWorkstation = yellowWorkstation;
	}

	public boolean isConfirmModeDefOn() {
		return confirmModeDefOn;
	}

	public void setConfirmModeDefOn(boolean confirmModeDefOn) {
		this.confirmModeDefOn = confirmModeDefOn;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	public boolean isSensorsAttached() {
		return sensorsAttached;
	}

	public void setSensorsAttached(boolean sensorsAttached) {
		this.sensorsAttached = sensorsAttached;
	}

	public boolean isUserMayChangeMode() {
		return userMayChangeMode;
	}

	public void setUserMayChangeMode(boolean userMayChangeMode) {
		this.userMayChangeMode = userMayChangeMode;
	}

	public boolean isWarningLightAttached() {
		return warningLightAttached;
	}

	public void setWarningLightAttached(boolean warningLightAttached) {
		this.warningLightAttached = warningLightAttached;
	}

}
