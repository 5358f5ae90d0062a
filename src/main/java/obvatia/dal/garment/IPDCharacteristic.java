/*
 * Declares the persistence operations for characteristics beyond the generic delegate. These cover
 * lookups for treatment scans and their maintenance, flex fields by selection criteria or
 * template, the characteristics of an external template, detail loading for one object, and bulk
 * loading for many parents keyed by ID.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Characteristic;
import obvatia.bl.garment.CharacteristicsTemplateLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.Map;

public interface IPDCharacteristic extends IPersistenceDelegate<Characteristic>

{
	/**
	 * The raw ArrayList return leaves the element type open. includeCharacteristics is a Boolean
	 * object, so callers may pass null.
	 */
	public ArrayList getAllTreatmentsAndCharacteristicsForTreatmentScan(String moduleIdentifier, Boolean includeCharacteristics)
	throws ServerArchipelException;

	public ArrayList getAllCharacteristicsForMaintainTreatmentScans()throws ServerArchipelException;
	
   public ArrayList<CharacteristicsTemplateLine> getAllFlexFields(SelectionCriteria selCrite) throws ServerArchipelException;
    
    // load info of a characteristic (and options and images)
    // also possibility to load details of options and images
    public void  loadCharacteristicDetails(PersistentObject ppo, boolean fullDetails) throws ServerArchipelException;
	
	public ArrayList<Characteristic> getAllFlexFieldsForDialog(long templateID) throws ServerArchipelException;
	
	public ArrayList<Characteristic> selectAllCharacteristicsFromCharacteristicTemplate(long extCharacteristicTemplateID) throws ServerArchipelException;	
	
	public void loadAllForMultipleParents(Map<Long, Characteristic> mapForLoadingChildren) throws ServerArchipelException;
}
