/*
 * Declares persistence for SortingDefinition records as children through IPDPOChild. It stores a
 * whole list with an export id and a second key, and updates definitions for one stack object.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.SortingDefinition;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDSortingDefinition extends IPDPOChild<SortingDefinition> {

	void storeAllSortingDefinitions(ArrayList<SortingDefinition> paPoStack, long expId, long kId) throws ServerArchipelException;

	void updateSortingDefinitionsStack(PersistentObject stack) throws ServerArchipelException;
}
