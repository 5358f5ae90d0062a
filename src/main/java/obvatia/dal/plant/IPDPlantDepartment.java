/*
 * Declares the data-access contract for plant departments. It covers lookups by customer, code,
 * workstation and id, loads for combo boxes and for a PA listing, and bulk filling of departments
 * held in a map of Long to PlantDepartment. The generic child-persistence operations come from
 * IPDPOChild, typed to PlantDepartment.
 */
package obvatia.dal.plant;

import obvatia.bl.applicationaccess.GeneralUserInstructionExclPlantDep;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.IPDPOChild;
import obvatia.dto.pa.PAPlantDepartmentDTO;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IPDPlantDepartment extends IPDPOChild<PlantDepartment> {

	public abstract List<PlantDepartment> getAllPlantDepartmentPerCustomer(long customerID) throws ServerArchipelException;
	public abstract PlantDepartment getDefaultPlantDepartment(long customerID) throws ServerArchipelException;
	/**
	 * The only method here that takes a Connection, so the query runs on a connection the caller
	 * supplies and owns.
	 */
	public abstract ArrayList getAllPlantDepartmentWithDefaults(Connection conn) throws ServerArchipelException;
	public abstract int getNoOfPlantDepartmentsForCode(String code) throws ServerArchipelException ;
	/**
	 * Like the other methods returning a raw ArrayList, the element type is not fixed by the
	 * signature, so callers must know what it holds.
	 */
	public abstract ArrayList loadAllWithBUCheck() throws ServerArchipelException;
	public abstract ArrayList<PlantDepartment> loadAllForCombo(long ownerID) throws ServerArchipelException;
	public abstract ArrayList getAllFromOtherPlants(long customerID) throws ServerArchipelException;
	/**
	 * Returns the department id as a long rather than a loaded PlantDepartment.
	 */
	public abstract long getPlantDepartmentForWorstation(long workstationId) throws ServerArchipelException;
	public abstract void loadPlantDepartment(PlantDepartment plantDep,boolean fromShop) throws ServerArchipelException;
	
	public abstract ArrayList getAllPlantDepForCustomersDefOrProcBU(long customerId) throws ServerArchipelException;
	List<PAPlantDepartmentDTO> getAllPlantDepartmentsForPA(long customerID) throws ServerArchipelException;
	/**
	 * The result list is typed by the argument's own subtype T, so callers get back elements of
	 * the type they passed in.
	 */
	public <T extends GeneralUserInstructionExclPlantDep> ArrayList<T> getAvailablePlantDepartmentsForUserInstractionsExclude(T t) throws ServerArchipelException;
	public abstract PlantDepartment getPlantDepartmentCodeAndDesc(long plantDepartmentID) throws ServerArchipelException;
	public abstract List<PlantDepartment> getPlantDepartmentsCodeAndDesc(List<Long> plantDepartmentIDs) throws ServerArchipelException;
	void loadInfoMultiple(Map<Long, PlantDepartment> customerPlantDepartmentMap) throws ServerArchipelException;
}
