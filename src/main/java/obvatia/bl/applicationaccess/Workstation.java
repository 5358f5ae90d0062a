/*
 * Describes a workstation as persistent data: its code and description, the business unit, plant
 * and department it belongs to, the local print server and report server cluster it uses, its form
 * print configurations and a time zone. The class only holds these references and does no lookups.
 */
package obvatia.bl.applicationaccess;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.plant.Plant;
import obvatia.bl.plant.PlantDepartment;

public class Workstation extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Business unit, plant and department are set independently, and nothing here checks that they
	 * agree.
	 */
	private BusinessUnit businessUnit;
	private String code;
	private String description;
	/**
	 * Starts empty. The getter returns this list itself and the setter keeps the caller's list
	 * without copying.
	 */
	private ArrayList<FormPrintConfiguration> formPrintConfigurations = new ArrayList<>();
	private LocalPrintServer localPrintServer;
	private Plant plant;
	private PlantDepartment plantDepartment;
	private ReportServerCluster reportServerCluster;
	/**
	 * A plain string that this class neither parses nor validates as a time zone ID.
	 */
	private String timezone;

	public Workstation() {
	}

	public Workstation(long id) {
		setID(id);
	}

	public BusinessUnit getBusinessUnit() {
		return businessUnit;
	}

	public void setBusinessUnit(BusinessUnit businessUnit) {
		this.businessUnit = businessUnit;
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

	public ArrayList<FormPrintConfiguration> getFormPrintConfigurations() {
		return formPrintConfigurations;
	}

	public void setFormPrintConfigurations(ArrayList<FormPrintConfiguration> formPrintConfigurations) {
		this.formPrintConfigurations = formPrintConfigurations;
	}

	public LocalPrintServer getLocalPrintServer() {
		return localPrintServer;
	}

	public void setLocalPrintServer(LocalPrintServer localPrintServer) {
		this.localPrintServer = localPrintServer;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public PlantDepartment getPlantDepartment() {
		return plantDepartment;
	}

	public void setPlantDepartment(PlantDepartment plantDepartment) {
		this.plantDepartment = plantDepartment;
	}

	public ReportServerCluster getReportServerCluster() {
		return reportServerCluster;
	}

	public void setReportServerCluster(ReportServerCluster reportServerCluster) {
		this.reportServerCluster = reportServerCluster;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

}
