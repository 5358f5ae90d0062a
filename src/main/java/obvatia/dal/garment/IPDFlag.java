/*
 * Declares the persistence operations for Flag objects on top of the generic delegate typed to
 * Flag. It covers lookups for dialogs, the web, plant flag settings and automatic flags, plus
 * exports to DTO lists. getAutoFlag is the only method that declares no ServerArchipelException.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Flag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.id.ItemDispenseFlagDTO;
import obvatia.dto.ra.FlagDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

public interface IPDFlag extends IPersistenceDelegate<Flag> {

	/**
	 * keysToExcludeDoubles is a raw list with no element type, so the compiler cannot check what
	 * kind of keys callers put in it.
	 */
	ArrayList<Flag> getAllSelectableFlagsForDialog(short plantID, ArrayList keysToExcludeDoubles, boolean doExcludeSystemFlags, boolean includeIdleFlags) throws ServerArchipelException;

	ArrayList getNoAutomaticFlagCollection(SelectionCriteria sc, long customerID) throws ServerArchipelException;

	ArrayList getAllFlagsNoAutomatic(short plantID, boolean excludeIdle) throws ServerArchipelException;

	/**
	 * customerCodeType is a plain int code; getReasonCodeForWebService in the reason-code delegate
	 * takes the same parameter.
	 */
	ArrayList<Flag> getAllFlagsForWeb(int customerCodeType, long plantID, boolean excludeIdle) throws ServerArchipelException;

	boolean areFlagsForWebAvailable() throws ServerArchipelException;

	Flag getFlagForPlantFlagSettings(long plantFlagID) throws ServerArchipelException;

	/**
	 * Returns a bare long key rather than a Flag, selected by the selectFor string.
	 */
	long getFlagForFlagGarments(String selectFor) throws ServerArchipelException;

	Flag getFlagForAutomaticFlagID(long id) throws ServerArchipelException;

	ArrayList<FlagDTO> getAllFlagsForRA() throws ServerArchipelException;

	List<ItemDispenseFlagDTO> getAllFlagsForGarments(long customerId) throws ServerArchipelException;

	/**
	 * The id here is an int, while getFlagForAutomaticFlagID takes a long and declares the checked
	 * exception.
	 */
	Flag getAutoFlag (int automaticFlagId);
	
    ArrayList<Flag> getAllSelectableFlagsForUIService() throws ServerArchipelException;
}
