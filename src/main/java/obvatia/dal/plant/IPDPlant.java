package obvatia.dal.plant;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.Language;
import obvatia.bl.plant.Plant;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOCode;
import obvatia.dto.inwatec.DTOInwatecValidationInfo;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Persistence operations for plants, including lookups by business unit, code and system user.
 */
public interface IPDPlant extends  IPersistenceDelegate<Plant> {
    
    
 	    /**
 	     * getAll chooses whether all plants are returned or only a filtered set.
 	     */
 	    public ArrayList<Plant> getInfoCollection(boolean getAll) throws ServerArchipelException;
	    
	    public PersistentObject creditSqueezeTGOfBU(long index) throws ServerArchipelException;
	    
	    public ArrayList<Plant> getCollectionPerSystemUser() throws ServerArchipelException;
	    
	    public ArrayList<Plant> getCollectionPerSystemUser(boolean onlyActive) throws ServerArchipelException;	
	    
	    /**
	     * Creates a plant from license data for the given profile and returns the new id.
	     */
	    public long createPlantFromLicense(PersistentObject object, SysUserProfile profile) throws ServerArchipelException;
	    
	    public Plant getFirstPlant() throws ServerArchipelException;
	    
	    /**
	     * The flag chooses a variant of the first-plant lookup meant for specific report use.
	     */
	    public Plant getFirstPlant(boolean forSpecificReportUsage) throws ServerArchipelException;
		
		public Plant getFirstPlantForSystemUser(long sysUserProfileID) throws ServerArchipelException;
		
		/**
		 * The parameter is named plantID, though the method name refers to a business unit.
		 */
		public String getPlantCodeForBusinessUnit(long plantID) throws ServerArchipelException;
		
		/**
		 * codeExists is passed through to the lookup by business unit code.
		 */
		public Plant getPlantForBusinessUnitCode(String buCode, boolean codeExists) throws ServerArchipelException;
		
		public Plant getFirstPlantForTax() throws ServerArchipelException;
		
		/**
		 * Returns the plant id of the business unit.
		 */
		public long getPlantForBusinessUnit(long businessUnitId) throws ServerArchipelException;
		
		/**
		 * This method is responsible for getting the plants for the web user dialog
		 * @return
		 * @throws ServerArchipelException
		 */
		public ArrayList<Plant> getPlantsForWebUserDialog() throws ServerArchipelException;

		public String getPlantCodeByID(long ID) throws ServerArchipelException;
		
		public DTOCode getPlantCodeAndNameByID(long plantID) throws ServerArchipelException;

		/**
		 * This method returns the WinWash WSDL location for the plant
		 * @param plantID {@link Plant#id}
		 * @return
		 * @throws SQLException
		 */
		public String getWinWashWSDLLocation(long plantID) throws SQLException;
		
		/**
		 * This function is responsible for getting the remit batch time limit
		 * for the {@link BusinessUnit.id}
		 * @param businessUnitId
		 * @return
		 * @throws ServerArchipelException
		 */
		public Timestamp getRemitBatchTimeLimitForBusinessUnitID(long businessUnitId) throws ServerArchipelException;
		
		/**
		 * This function is responsible for getting remit batch time limit for
		 * the {@link Plant.id} 
		 * @param plantId {@link Plant.id}
		 * @return
		 * @throws ServerArchipelException 
		 */
		public Timestamp getRemitBatchTimeLimitForPlantID(long plantId) throws ServerArchipelException;
		
		/**
		 * @param plantImageId
		 * @return
		 * @throws ServerArchipelException
		 */
		public InternalImage getImage(long plantImageId) throws ServerArchipelException;

		/**
		 * Method responsible to getting all plants that the Whitelabel setting is set to false and those with customerID > 0
		 * 
		 * @return List of all Plants where the above condition applies
		 * @throws ServerArchipelException
		 */
		public List<Plant> findAllPlantsForUhfMonitorDisplay() throws ServerArchipelException;
		
		/**
		 * This method will get and load the plant entity by the plant code. 
		 * 
		 * @param plantCode
		 * @return {@link Plant} entity
		 * @throws ServerArchipelException 
		 */
		public Plant getPlantByCode(String plantCode) throws ServerArchipelException;

		/**
		 * Returns the language set for the plant.
		 */
		public Language getLanguageFromPlantID(long plantID) throws ServerArchipelException;
		
		/**
		 * This function is responsible for checking if the inwatec client is valid or not.
		 * @param ipAddress
		 * @param letters
		 * @return {@link DTOInwatecValidationInfo}
		 * @throws ServerArchipelException
		 */
		public DTOInwatecValidationInfo getPlantInfoForInwatec(String ipAddress, String letters) throws ServerArchipelException;
		
		/**
		 * Method responsible for getting the plant name and address id
		 * for the given business unit
		 * @return
		 * @throws ServerArchipelException
		 */
		public Plant getNameAndAddressIDByBusinessUnit(long businessUnitId) throws ServerArchipelException;
}
