package obvatia.dal.plant;

import obvatia.bl.applicationaccess.BusinessUnitPerUserGroup;
import obvatia.bl.ors.ORDeliverBusinessUnit;
import obvatia.bl.plant.BusinessUnit;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.BusinessUnitDTO;
import obvatia.dto.msl.MSLBusinessUnitDTO;
import obvatia.dto.plant.DTOBusinessUnit;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Persistence operations for business units, mostly scoped to the logged-in system user, plant,
 * customer or activity.
 */
public interface IPDBusinessUnit extends  IPersistenceDelegate<BusinessUnit>{

		public long getPlantIdForBusinessUnitId(long buId) throws ServerArchipelException;
	
		/**
		 * Method responsible for getting all the business units granted for the logged in{@value SysUserProfile} 
		 * @return
		 * @throws ServerArchipelException
		 */
		public ArrayList<BusinessUnit> getCollectionPerSystemUser() throws ServerArchipelException;

		/**
		 * This function is responsible for getting all {@link BusinessUnit} for the user.
		 * 
		 * @return
		 * @throws ServerArchipelException
		 */
		public List<BusinessUnit> getCollectionPerSystemUserForSelectionField() throws ServerArchipelException;

		/**
		 * Getting all the BusinessUnits for the list of business unit ids passed in.
		 *
		 */
		public List<BusinessUnit> getCollectionPerSystemUserForSelectionField(List<Long> businessUnitIds) throws ServerArchipelException;

		/**
		 * Getting all BUs for the user
		 * @param plantID
		 * @return
		 * @throws ServerArchipelException
		 */
		public ArrayList<BusinessUnit> getCollectionPerSystemUserAndPlant(long plantID) throws ServerArchipelException;

		public void loadInfoAndPlant(BusinessUnit bu) throws ServerArchipelException;
		
		/**
		 * onlyActive limits results to active units; plantIds limits them to the given plants.
		 */
		public ArrayList<BusinessUnit> getCollectionPerSystemUser(boolean onlyActive, List<Long> plantIds) throws ServerArchipelException;
		/**
		 * The plant and granted unit lists are passed in as strings.
		 */
		public ArrayList getAllBUPerSystemUser(String resetMode, String funcGroup, String plantsArrayStr, String grantedBUsArrayStr) throws ServerArchipelException;

		public void loadInfoMultiple(Map<Long, BusinessUnitPerUserGroup> mapForBUPerUserGroupForCollection) throws ServerArchipelException;
		
		public void removeBusinessUnitActivities(long businessUnitId) throws ServerArchipelException;
		
		/**
		 * Creates a code sequence that starts at startCode and steps by codeIncrement.
		 */
		public void createSequence(String codeKey, String codeWhereClause, long startCode, long codeIncrement)throws ServerArchipelException;
		
		public BusinessUnit getFirstBusinessUnitOfPlant(long plantID) throws ServerArchipelException; 
		
		/**
		 * Checks if there are sequences for the given code key.
		 */
		public boolean hasSequences(String codeKey) throws ServerArchipelException;
		
		/**
		 * This method is responsible for automatically getting the next inscan batch number
		 * @param businesUnitId
		 * @return
		 * @throws ServerArchipelException
		 */
		public String getNextBatchNrInscan(long businesUnitId) throws ServerArchipelException;
		
		/**
		 * Returns the minimum business unit of the plant with the given code.
		 */
		public BusinessUnit getMinBusinessUnitForPlantCode(String plantCode) throws ServerArchipelException;
		
		public BusinessUnit getBusinessUnitOfStop(long stopId) throws ServerArchipelException;
		
		/**
		 * This method is responsible for getting {@link BusinessUnit} of the first stop of RouteControl. 
		 * @param routeControlId
		 * @return
		 * @throws ServerArchipelException
		 */
		public BusinessUnit getBusinessUnitOfRouteControl(long routeControlId)throws ServerArchipelException;
		
		/**
		 * This function is responsible for getting all business unit which are defined as invoicing
		 * for the plant. 
		 * @param plantID
		 * @return ArrayList of BusinessUnit objects 
		 * @throws ServerArchipelException
		 */
		public ArrayList getAllBUDefinedAsInvoiceForPlant(long plantID) throws ServerArchipelException;
		
		public ArrayList getAllBusinessUnits() throws ServerArchipelException;
		
		/**
		 * This function is responsible for checking if the business unit passed as param is defined as deliver-to {@link BusinessUnit}.
		 * If the bu is deliver-to it will return true, otherwise it will return false.
		 * @param businessUnitId
		 * @return boolean 
		 * @throws ServerArchipelException
		 */
		public boolean isDeliverToBU(long businessUnitId) throws ServerArchipelException;

		public ArrayList getAllORDeliverToBU(long businessUnitID) throws ServerArchipelException;
		/**
		 * Removes one deliver link, given by orDeliverId, from the business unit.
		 */
		public void removeORDeliverToBU(long businessUnitId,long orDeliverId)   throws ServerArchipelException;
		
		/**
		 * This function is reponsible for getting all business unit for the plant
		 * @param plantId
		 * @return
		 * @throws ServerArchipelException
		 */
		public List<BusinessUnit> getAllBusinessUnitsOfPlant(long plantId)throws ServerArchipelException;
		
		/**
		 * Returns whether the password change of the SFTP account succeeded.
		 */
		public boolean changePasswordForSFTPAccount(long businessUnitId,  String userName, String password, Timestamp date) throws ServerArchipelException;
		
		public BusinessUnit getBusinessUnitOfDistrPoint(long distrPointId)	throws ServerArchipelException;
		
		public ArrayList getBUWithSFTPSettingsFilled(long plantId)throws ServerArchipelException;
		
	/**
	 * This method just loads the businessunit code and description.
	 * @param businessUnitId
	 * @return
	 * @throws ServerArchipelException
	 */
	public BusinessUnit getBusinessUnitCodeAndDesc(long businessUnitId) throws ServerArchipelException;
	
	/**
	 * This method just loads the businessunit with connection.
	 * @param connection 
	 * @param businessUnitId
	 * @return
	 * @throws ServerArchipelException
	 */
	public BusinessUnit getBusinessUnitCodeAndDesc(Connection connection, long businessUnitId) throws ServerArchipelException;

	public BusinessUnit loadBUforCreditCard(long businessUnitId) throws ServerArchipelException;
	
	public boolean isInquiryAllowed(long businessUnitId) throws ServerArchipelException;
	
	public ArrayList getAllBUDefinedForActivity(long activityID) throws ServerArchipelException;
	
	public ArrayList getAllBUsManagingStockForSysUser() throws ServerArchipelException;
	
	public BusinessUnit getFirstBusinessUnitOfPlantOfRouteControl(long routeControlId) throws ServerArchipelException;
	
	public BusinessUnit loadMinimalInfo(long buID) throws ServerArchipelException;
	
	public BusinessUnit loadOnlyCode(Connection conn, BusinessUnit bu) throws ServerArchipelException;
	
	public long getCountryIDFromBU(long buID) throws ServerArchipelException;

	public BusinessUnit loadMinimalInfoWithDescription(long selectedBUId) throws ServerArchipelException;

	public ArrayList getAllAvailableBusinessUnitsForColor(Connection con, long colorId) throws ServerArchipelException;
	
	public ArrayList getAllScrutinyMinNominal(long scrutinyId) throws ServerArchipelException;
	
	/**
	 * Checks if the user group has access to the business unit
	 * @param buID busines unit id
	 * @param usergroupID user group id
	 * @return true or false
	 * @throws ServerArchipelException
	 */
	public boolean checkBUForUserGroup(long buID, long usergroupID) throws ServerArchipelException;

	/**
	 * Returns whether the SFTP password was updated; the old password is passed in as
	 * fromPassword.
	 */
	public boolean updateSFTPPasswordWithOldPassword(long businessUnitId, String fromPassword) throws ServerArchipelException;
	
	/**
	 * This method is responsible for getting the {@link BusinessUnit} objects
	 * from the activities of the customer 
	 * @param customerId
	 * @return
	 * @throws ServerArchipelException
	 */
	
	public ArrayList getBUsFromCustomerActivities(long customerId) throws ServerArchipelException;	

	public ArrayList getBUsForResidentialRent(long customerId, long rentId) throws ServerArchipelException;

	/**
	 * Returns whether the business unit belongs to the customer.
	 */
	public boolean isBusinessUnitForCustomer(long customerID, long BUID) throws ServerArchipelException;

	/**
	 * Gets only the processing {@link BusinessUnit} objects from the activities of the customer
	 */
	public ArrayList getProcessingBUsFromCustomerActivities(long customerId, long activityId, boolean addOrCreateMode) throws ServerArchipelException;
	
	/**
	 * This method is responsible for getting only internal {@link BusinessUnit} by taking all {@link BusinessUnit}
	 * depends to the customer
	 * @param customerId
	 * @param activityId 
	 * @param addOrCreateMode 
	 * @return
	 * @throws ServerArchipelException
	 */
	
	public ArrayList getInternalBUsFromCustomerActivities(long customerId, long activityId, boolean addOrCreateMode) throws ServerArchipelException;

	/**
	 * This method is responsible for getting only invoice {@link BusinessUnit} by taking all {@link BusinessUnit}
	 * depends to the customer
	 * @param customerId
	 * @param activityId 
	 * @param contractID 
	 * @param addOrCreateMode 
	 * @return
	 * @throws ServerArchipelException
	 */
	
	public ArrayList getInvoiceBUsFromCustomerActivities(long customerId, long activityId, long contractID, boolean addOrCreateMode) throws ServerArchipelException;

	/**
	 * onlyActive limits the result to active business units.
	 */
	public ArrayList<BusinessUnit> getCollectionPerSystemUser(boolean onlyActive) throws ServerArchipelException;
	
	/**
	 * Function is responsible to get the deposit stocklocation for the business unit. If the {@value SysUserProfile}
	 * is located at one plant it will get the first entry in list on that given businessUnitId. If the {@value SysUserProfile} is located
	 * at two plant it will give warning to the screen and again return the first entry.
	 * 
	 * @param buID
	 * @return
	 * @throws ServerArchipelException
	 */
	public String getDepositStockLocationForBU(long buID) throws ServerArchipelException;

	/**
	 * Function used for comboboxes 
	 * @param subcontractorType 
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<BusinessUnit> getCollectionForComboSubcontractor(int subcontractorType) throws ServerArchipelException;

	/**
	 * Function is responsible for getting the days the businessunit needs for the prewash, to see if items 
	 * need to be moved to another business unit 
	 * @param plantID
	 * @param indicator
	 * @return
	 * @throws ServerArchipelException
	 */
	public int getPrewashDays(long plantID, int indicator) throws ServerArchipelException;
	
	/**
	 * Method responsible for updating the closing date for the {@link BusinessUnit} for invoicing proccess
	 * Based on the business unit selected this method will set the closing date of the business unit to
	 * the closing date of the batch invoiced. 
	 * @param id {@link BusinessUnit} id to be update
	 * @param billedDate Billed date of the contract
	 * @throws ServerArchipelException
	 */
	public void updateBusinessUnitInvoicePeriodCloseDate(long id, Date billedDate) throws ServerArchipelException;

	/**
	 * Method responsible for getting all the {@link BusinessUnit} for the selected {@value Activity}
	 * @param activityID 
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<BusinessUnit> getAllBUsForActivity(long activityID) throws ServerArchipelException;

	/**
	 * Method responsible for getting all internal only {@link BusinessUnit} 
	 * @return
	 * @throws ServerArchipelException
	 */
	public ArrayList<BusinessUnit> getAvailableBusinessUnitsForWorkflow() throws ServerArchipelException;

	public ArrayList<BusinessUnit> getAllBUsManagingStockForPlant(long plantID) throws ServerArchipelException;
	
	/**
	 * This method is responsible for getting only sterile or non-sterlie {@link BusinessUnit} by taking in the stockLocationID
	 * It is defined that 'DEP' is the location for non-sterile. 
	 * @param stockLocationID
	 * @param searchSterile true is searching for sterile else false
	 * @return
	 * @throws ServerArchipelException
	 */
	public List<String> getDepositInSterileOrNonSterile(long stockLocationID, boolean searchSterile) throws ServerArchipelException;
	
	/**
	 * overrideSterile lets the caller override the sterile choice that would otherwise be made.
	 */
	public String getDepositSterileOrNonSterile(long orDepInventoryID, long textileID, boolean isSterai, boolean overrideSterile)  throws ServerArchipelException;
	
	public ArrayList getAllBUORDeliverToBU(long textileID)  throws ServerArchipelException;
	
	public ArrayList<BusinessUnit> getAllBUORProducingForBU(long textileID)  throws ServerArchipelException;
	
	/**
	 * Looks up the deliver link between the inventory orDI and the business unit.
	 */
	public ORDeliverBusinessUnit getORDeliverBU(long orDI, long buID) throws ServerArchipelException;
	
	public void loadBuCodeAndPlant(BusinessUnit bu) throws ServerArchipelException;
	
	/**
	 * This function is responsible for getting the setting 'Packnote number prefix' from the 
	 * settings for invoice and credit notes tab.  
	 * @param buCode {@link BusinessUnit} code
	 * @return int packnote number prefix
	 * @throws ServerArchipelException
	 */
	public int getPackNoteNumberPrefixForBusinessUnit(String buCode)  throws ServerArchipelException;
	
	/**
	 * This method is responsible for getting only code, description and the Business Unit color
	 * @param businessUnitId {@link BusinessUnit} id
	 * @return DTO object {@link DTOBusinessUnit} 
	 * @throws ServerArchipelException
	 */
	public DTOBusinessUnit getBuCodeDescAndColor(long businessUnitId) throws ServerArchipelException;
	
	/**
	 * This functions is responsible for getting all Business Unit for the LoginForm
	 * @return
	 */
	public List<BusinessUnitDTO> getAllBusinessUnitsForLogin() throws ServerArchipelException;
	
	/**
	 * This function is responsible for getting all Business Units for the MSL module
	 * @return
	 */
	public List<MSLBusinessUnitDTO> getAllBusinessUnitsForMSL() throws ServerArchipelException;
	
	/**
	 * This function is responsible for getting the {@link BusinessUnit} based on the 
	 * given {@param stockroomId}
	 * @param stockroomId
	 * @return
	 * @throws ServerArchipelException
	 */
	public BusinessUnit getBusinessUnitForStockroom(long stockroomId) throws ServerArchipelException;
}
