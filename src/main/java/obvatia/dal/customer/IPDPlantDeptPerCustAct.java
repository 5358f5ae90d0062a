/*
 * Declares persistence for PlantDeptPerCustAct. Each of its three extra operations (id lookup,
 * existence check, removal) takes one CollectionForPlantDeptValidation as its only input and may
 * throw ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.PlantDeptPerCustAct;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.plant.CollectionForPlantDeptValidation;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

public interface IPDPlantDeptPerCustAct extends IPersistenceDelegate<PlantDeptPerCustAct> {
    /**
     * Yields Long ids, not full PlantDeptPerCustAct objects.
     */
    List<Long> getInternalPlantDepartmentIDs(CollectionForPlantDeptValidation collectionForPlantDeptValidation) throws ServerArchipelException;

    boolean existsPlantDeptPerCustAct(CollectionForPlantDeptValidation collectionForPlantDeptValidation) throws ServerArchipelException;

    void removePlantDeptsPerCustActConfig(CollectionForPlantDeptValidation collectionForPlantDeptValidation) throws ServerArchipelException;
}
