/*
 * Describes the web user the Linen Assistant works as: the user and plant ids, the plant code,
 * password data, the active and read-only flags, and lists of configuration entries, UHF tag
 * reader settings, customers and departments. It is a serializable bean with no logic; each list
 * starts null and is replaced whole by its setter.
 */
package obvatia.dto.la;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data of a LAWebUserDTO.
 */
public class LAWebUserDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Only this list is typed as List; the other lists here are ArrayList, so their setters need
	 * an ArrayList.
	 */
	private List<LAConfigurationDTO> configurationList;
	private ArrayList<LAUhfTagReaderConfigurationDTO> uhfTagReaderConfiguration;
	private ArrayList<LACustomerDTO> customers;
	private long webUserID;
	private long plantID;
	private String plantCode;
	/**
	 * Kept as text beside the password; nothing in this class applies it or checks the password
	 * against it.
	 */
	private String passwordEncryption;
	private String password;
	/**
	 * Both flags default to false, so a fresh object reads as inactive and not read-only until the
	 * setters run.
	 */
	private boolean active;
	private boolean readOnly;

	public List<LAConfigurationDTO> getConfigurationList() {
		return configurationList;
	}

	public void setConfigurationList(List<LAConfigurationDTO> configurationList) {
		this.configurationList = configurationList;
	}

	public ArrayList<LAUhfTagReaderConfigurationDTO> getUhfTagReaderConfiguration() {
		return uhfTagReaderConfiguration;
	}

	public void setUhfTagReaderConfiguration(ArrayList<LAUhfTagReaderConfigurationDTO> uhfTagReaderConfiguration) {
		this.uhfTagReaderConfiguration = uhfTagReaderConfiguration;
	}

	public ArrayList<LACustomerDTO> getCustomers() {
		return customers;
	}

	public void setCustomers(ArrayList<LACustomerDTO> customers) {
		this.customers = customers;
	}

	public long getWebUserID() {
		return webUserID;
	}

	public void setWebUserID(long webUserID) {
		this.webUserID = webUserID;
	}

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public void setPlantCode(String plantCode) {
		this.plantCode = plantCode;
	}

	public String getPasswordEncryption() {
		return passwordEncryption;
	}

	public void setPasswordEncryption(String passwordEncryption) {
		this.passwordEncryption = passwordEncryption;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	/**
	 * Declared below the accessors, yet an ordinary field like the rest and serialized with the
	 * object.
	 */
	private ArrayList<LAWebUserDepartmentDTO> webUserDepartments;
	public ArrayList<LAWebUserDepartmentDTO> getWebUserDepartments() {
		return webUserDepartments;
	}

	public void setWebUserDepartments(ArrayList<LAWebUserDepartmentDTO> webUserDepartments) {
		this.webUserDepartments = webUserDepartments;
	}

}
