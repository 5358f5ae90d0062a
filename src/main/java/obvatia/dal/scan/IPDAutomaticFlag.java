package obvatia.dal.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.scan.AutomaticFlag;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.List;

public interface IPDAutomaticFlag extends IPersistenceDelegate<AutomaticFlag> {
	
	/**
	 * Returns true if at least one item is linked to the given flag.
	 */
	public abstract boolean existsItemsLinkedToFlag(long flagID) throws ServerArchipelException;
	
	/**
	 * Returns the ID of the flag that the automatic flag points to.
	 */
	public abstract long getFlagID_LinkedToAutomaticFlag(long automaticFlagID) throws ServerArchipelException;
	
	/**
	 * Removes the link to this flag from every automatic flag that holds it.
	 */
	public abstract void unlinkFlag_idFromAutomaticFlags(long flagID) throws ServerArchipelException;
	
	public abstract PersistentObject getAutomaticFlagForFlagID(long flagID) throws ServerArchipelException;
	
	public abstract List<AutomaticFlag> getGeneralOrPlantSpecificAutomaticFlags(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Tells whether the automatic flag's flag is selectable in the checkpoint scan, by the flag
	 * options of the business unit's plant and the general ones (the first row found decides).
	 */
	public abstract boolean hasAutoFlagForCheckpointScan(int automaticFlagID, long businessUnitID) throws ServerArchipelException;
	
	public abstract PersistentObject getFlagForAutomaticFlag(String event, long plantID) throws ServerArchipelException;
	
	public abstract long getFlagIDForEventType(int autoFlagType) throws ServerArchipelException;

	public abstract boolean existsAutoFlagForRepairWEB() throws ServerArchipelException;
	
	public abstract boolean hasAutoFlagForRepairWEB(long uniqueID) throws ServerArchipelException;
	
	/**
	 * Puts the RepairWEB automatic flag, with the remark as its free text, on the unique item.
	 */
	public abstract void storeAutoFlagForRepairWEB(long uniqueID, String remark)  throws ServerArchipelException;

	/**
	 * Returns the IDs of the flags that mark lost items.
	 */
	public abstract long[] getLostItemFlags() throws ServerArchipelException;
	
}
