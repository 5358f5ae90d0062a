/*
 * Collects what the validation steps resolve for one incoming request: the ids of the plant,
 * department, workstation, packing note, business unit and weighing category, the packing-note
 * status and the two external packing statuses, the gross weight, the container and print
 * configurations, and a set of yes/no findings. Steps write their results through setters and
 * later steps read them back through getters, so the order of the steps decides which values are
 * already filled. An unfilled id reads 0 and an unfilled finding reads false. The report check map
 * is the only field created up front.
 */
package obvatia.dto.inwatec;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import obvatia.bl.applicationaccess.FormPrintConfiguration;
import obvatia.bl.delivery.Container;

/**
 * What the Inwatec validations found out about a request: plant, plant department, workstation, packing note
 * and the checks on them; a cache shared by the validation steps of one request.
 */
public class DTOInwatecValidationInfo implements Serializable {

	/**
	 * Because the UID is fixed, serialization also needs Container, each FormPrintConfiguration,
	 * and the chosen map and list types to be serializable. A type that is not serializable causes
	 * a failure only when the object is written.
	 */
	private static final long serialVersionUID = 1L;

	private long plantID;
	private long plantDepartmentID;
	private long workstationID;
	private long packingNoteID;
	private Container container;
	private List<FormPrintConfiguration> formPrintConfigurations;
	private long businessUnitID;
	/**
	 * Holds the status as text. The int overload below turns a number into this text, so
	 * comparisons must use strings, not numbers.
	 */
	private String packingNoteStatus;
	/**
	 * The two external statuses are separate ints, each 0 until set, and setting one never changes
	 * the other.
	 */
	private int previousExternalPackingStatus;
	private int externalPackingStatus;
	/**
	 * A double that starts at 0.0, so a stored 0.0 and a weight that was never set look the same.
	 */
	private double grossWeight;
	private long weighingCategoryID;
	/**
	 * Each of these findings starts false, so a check that never ran reads the same as one that
	 * failed. A step that reads them depends on an earlier step having set them.
	 */
	private boolean existsPlantDepartment;
	private boolean existsLinkPlantPlantDepartment;
	private boolean allowedSystemUser;
	private boolean workstationDefinedOnPlant;
	private boolean workstationDefinedOnPlantDep;
	private boolean workstationPrintContainerSticker;
	private boolean workstationDelNoteRecordWeight;
	private boolean workstationAllowScanContainers;
	private String defaultWeighingCategCode;
	private boolean existsDialog;
	/**
	 * Created empty with the object, so getCheckPredefinedReportMap returns null only after
	 * setCheckPredefinedReportMap is given null. A key missing from the map gives a null Boolean
	 * from get, and unboxing that straight into a boolean throws NullPointerException.
	 */
	private Map<String, Boolean> checkPredefinedReportMap = new HashMap<>();
	private boolean packingNoteDefinedOnPlantDep;
	private boolean packingNoteProcessedByBU;

	public long getPlantID() {
		return plantID;
	}

	public void setPlantID(long plantID) {
		this.plantID = plantID;
	}

	public long getPlantDepartmentID() {
		return plantDepartmentID;
	}

	public void setPlantDepartmentID(long plantDepartmentID) {
		this.plantDepartmentID = plantDepartmentID;
	}

	public long getWorkstationID() {
		return workstationID;
	}

	public void setWorkstationID(long workstationID) {
		this.workstationID = workstationID;
	}

	public long getPackingNoteID() {
		return packingNoteID;
	}

	public void setPackingNoteID(long packingNoteID) {
		this.packingNoteID = packingNoteID;
	}

	public Container getContainer() {
		return container;
	}

	/**
	 * Holds a reference to the Container itself, so changes made to that Container elsewhere also
	 * show here.
	 */
	public void setContainer(Container container) {
		this.container = container;
	}

	public List<FormPrintConfiguration> getFormPrintConfigurations() {
		return formPrintConfigurations;
	}

	/**
	 * Stored as given. The field starts without a list, unlike the report map, so it stays null
	 * until set.
	 */
	public void setFormPrintConfigurations(List<FormPrintConfiguration> formPrintConfigurations) {
		this.formPrintConfigurations = formPrintConfigurations;
	}

	public long getBusinessUnitID() {
		return businessUnitID;
	}

	public void setBusinessUnitID(long businessUnitID) {
		this.businessUnitID = businessUnitID;
	}

	public String getPackingNoteStatus() {
		return packingNoteStatus;
	}

	public void setPackingNoteStatus(String packingNoteStatus) {
		this.packingNoteStatus = packingNoteStatus;
	}

	/** The status as read from PACKINGNOTE.STATUS (a number); kept as its text ("10", "60", ...). */
	public void setPackingNoteStatus(int packingNoteStatus) {
		// String.valueOf writes the decimal form without padding, so 7 becomes "7", not "07", and
		// the previous text is replaced.
		this.packingNoteStatus = String.valueOf(packingNoteStatus);
	}

	public int getPreviousExternalPackingStatus() {
		return previousExternalPackingStatus;
	}

	public void setPreviousExternalPackingStatus(int previousExternalPackingStatus) {
		this.previousExternalPackingStatus = previousExternalPackingStatus;
	}

	public int getExternalPackingStatus() {
		return externalPackingStatus;
	}

	public void setExternalPackingStatus(int externalPackingStatus) {
		this.externalPackingStatus = externalPackingStatus;
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public long getWeighingCategoryID() {
		return weighingCategoryID;
	}

	public void setWeighingCategoryID(long weighingCategoryID) {
		this.weighingCategoryID = weighingCategoryID;
	}

	public boolean isExistsPlantDepartment() {
		return existsPlantDepartment;
	}

	public void setExistsPlantDepartment(boolean existsPlantDepartment) {
		this.existsPlantDepartment = existsPlantDepartment;
	}

	public boolean isExistsLinkPlantPlantDepartment() {
		return existsLinkPlantPlantDepartment;
	}

	public void setExistsLinkPlantPlantDepartment(boolean existsLinkPlantPlantDepartment) {
		this.existsLinkPlantPlantDepartment = existsLinkPlantPlantDepartment;
	}

	public boolean isAllowedSystemUser() {
		return allowedSystemUser;
	}

	public void setAllowedSystemUser(boolean allowedSystemUser) {
		this.allowedSystemUser = allowedSystemUser;
	}

	public boolean isWorkstationDefinedOnPlant() {
		return workstationDefinedOnPlant;
	}

	public void setWorkstationDefinedOnPlant(boolean workstationDefinedOnPlant) {
		this.workstationDefinedOnPlant = workstationDefinedOnPlant;
	}

	public boolean isWorkstationDefinedOnPlantDep() {
		return workstationDefinedOnPlantDep;
	}

	public void setWorkstationDefinedOnPlantDep(boolean workstationDefinedOnPlantDep) {
		this.workstationDefinedOnPlantDep = workstationDefinedOnPlantDep;
	}

	public boolean isWorkstationPrintContainerSticker() {
		return workstationPrintContainerSticker;
	}

	public void setWorkstationPrintContainerSticker(boolean workstationPrintContainerSticker) {
		this.workstationPrintContainerSticker = workstationPrintContainerSticker;
	}

	public boolean isWorkstationDelNoteRecordWeight() {
		return workstationDelNoteRecordWeight;
	}

	public void setWorkstationDelNoteRecordWeight(boolean workstationDelNoteRecordWeight) {
		this.workstationDelNoteRecordWeight = workstationDelNoteRecordWeight;
	}

	public boolean isWorkstationAllowScanContainers() {
		return workstationAllowScanContainers;
	}

	public void setWorkstationAllowScanContainers(boolean workstationAllowScanContainers) {
		this.workstationAllowScanContainers = workstationAllowScanContainers;
	}

	public String getDefaultWeighingCategCode() {
		return defaultWeighingCategCode;
	}

	public void setDefaultWeighingCategCode(String defaultWeighingCategCode) {
		this.defaultWeighingCategCode = defaultWeighingCategCode;
	}

	public boolean isExistsDialog() {
		return existsDialog;
	}

	public void setExistsDialog(boolean existsDialog) {
		this.existsDialog = existsDialog;
	}

	/**
	 * Returns the live map, so a caller's put is seen by every later step that holds this object.
	 */
	public Map<String, Boolean> getCheckPredefinedReportMap() {
		return checkPredefinedReportMap;
	}

	/**
	 * Replaces the map reference outright, and entries of the old map are not carried over.
	 */
	public void setCheckPredefinedReportMap(Map<String, Boolean> checkPredefinedReportMap) {
		this.checkPredefinedReportMap = checkPredefinedReportMap;
	}

	public boolean isPackingNoteDefinedOnPlantDep() {
		return packingNoteDefinedOnPlantDep;
	}

	public void setPackingNoteDefinedOnPlantDep(boolean packingNoteDefinedOnPlantDep) {
		this.packingNoteDefinedOnPlantDep = packingNoteDefinedOnPlantDep;
	}

	public boolean isPackingNoteProcessedByBU() {
		return packingNoteProcessedByBU;
	}

	public void setPackingNoteProcessedByBU(boolean packingNoteProcessedByBU) {
		this.packingNoteProcessedByBU = packingNoteProcessedByBU;
	}

}
