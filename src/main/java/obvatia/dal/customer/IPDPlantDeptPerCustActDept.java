/*
 * Extends the generic delegate for PlantDeptPerCustActDept with one removal and one read. Both are
 * keyed on a CollectionForPlantDeptValidation.
 */
package obvatia.dal.customer;

import java.util.List;
import obvatia.bl.customer.PlantDeptPerCustActDept;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.plant.CollectionForPlantDeptValidation;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for plant dept per cust act dept records.
 */
public interface IPDPlantDeptPerCustActDept extends IPersistenceDelegate<PlantDeptPerCustActDept> {

	void removePlantDeptsPerCustActDeptConfig(CollectionForPlantDeptValidation validationIDs) throws ServerArchipelException;
	/**
	 * Returns boxed Long IDs in a List instead of records, and takes the same validation object as
	 * the removal.
	 */
	List<Long> getInternalPlantDepartmentExceptionsIDs(CollectionForPlantDeptValidation validationIDs) throws ServerArchipelException;
}
