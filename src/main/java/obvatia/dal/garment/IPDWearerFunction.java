/*
 * Declares the persistence contract for WearerFunction by extending IPersistenceDelegate typed on
 * that class. It adds lookups by customer and code, collections for web and export, and a chain of
 * compliancy steps. The collectCompliancy methods pass a List of Maps from String to
 * ContractCompliancyHelper.ContractPair along: the first returns one from a contract ID and
 * customer ID, each later one takes such a list and returns one, and
 * updateCompliancyForWearerFunction consumes it. Every method declares ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.contract.ContractCompliancyHelper;
import obvatia.bl.garment.WearerFunction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ra.WearerFunctionDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface IPDWearerFunction extends IPersistenceDelegate<WearerFunction>
{
	public ArrayList<WearerFunction> getShortCollection(SelectionCriteria identifiers) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Takes and returns PersistentObject, so callers cast back to WearerFunction; the returned
	 * object may or may not be the one passed in.
	 */
	public PersistentObject loadInventoriesAndPrices(PersistentObject wearerFunction) throws obvatia.exceptions.ServerArchipelException ;
	/**
	 * Returns a long ID for a customer and code, while getWearerFunctionDescriptionForCustomer
	 * returns a String for a similar pair.
	 */
	public long getWearerFunctionIDForCode(long customerID, String wearerFunctionCode) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList<WearerFunction> getCollectionForWeb(ArrayList<Long> productTypeIDs) throws obvatia.exceptions.ServerArchipelException;
	public String getWearerFunctionDescriptionForCustomer(long customerID, String wntCode) throws obvatia.exceptions.ServerArchipelException;
	public ArrayList<WearerFunction> getWearerFunctionsForWNCInitialExport(long customerID) throws obvatia.exceptions.ServerArchipelException;
	public List<WearerFunctionDTO> getAllWearerFunctionsForRA(List<Long> customerIDs) throws ServerArchipelException;
	/**
	 * Returns nothing, so its results reach the caller only through the PersistentObject passed
	 * in.
	 */
	public void loadForDisplay(PersistentObject po) throws ServerArchipelException;
	public List<Map<String, ContractCompliancyHelper.ContractPair>> collectCompliancyEntityWearerFunction(long contractID, long customerID) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Each step after the first returns the same list type it takes, so calls can be chained; the
	 * signatures do not enforce any order between them.
	 */
	public List<Map<String, ContractCompliancyHelper.ContractPair>> collectCompliancyEntityDefaultWearerPrice(List<Map<String, ContractCompliancyHelper.ContractPair>> compliancyEntities) throws obvatia.exceptions.ServerArchipelException;
	public List<Map<String, ContractCompliancyHelper.ContractPair>> collectCompliancyEntityStandardInventory(List<Map<String, ContractCompliancyHelper.ContractPair>> compliancyEntities) throws obvatia.exceptions.ServerArchipelException;
	public List<Map<String, ContractCompliancyHelper.ContractPair>> collectCompliancyEntityDefaultWearerInvPrice(List<Map<String, ContractCompliancyHelper.ContractPair>> compliancyEntities) throws obvatia.exceptions.ServerArchipelException;
	/**
	 * Returns nothing, so the compliancy list is its only input and any outcome shows up only as
	 * an exception.
	 */
	public void updateCompliancyForWearerFunction(List<Map<String, ContractCompliancyHelper.ContractPair>> compliancyEntities) throws obvatia.exceptions.ServerArchipelException;
}
