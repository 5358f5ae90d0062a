/*
 * Declares persistence for SortingDefinitionRS records as children through IPDPOChild. It stores a
 * whole list in one call and updates the definitions of one stack object.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.SortingDefinitionRS;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.List;

public interface IPDSortingDefinitionRS extends IPDPOChild<SortingDefinitionRS> {

	void storeAllSortingDefinitionsRS(List<SortingDefinitionRS> recordsRG) throws ServerArchipelException;

	void updateSortingDefinitionsStack(PersistentObject stack) throws ServerArchipelException;
}
