/*
 * Declares the client persistence contract on top of IPersistenceDelegate for Client, which
 * supplies basic calls such as the remove that ClientPDHelper uses on the client row. It adds
 * lookups of one client by ID, number, name or short code, and list queries driven by
 * SelectionCriteria. It also declares updates named for HL7, and sorting, presort and sort-device
 * queries for a customer. Every method declares ServerArchipelException. Many lists come back as
 * raw ArrayList, so callers cast elements to the type the implementation supplies.
 */
package obvatia.dal.pwb;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.CustomerResidentialSettings;
import obvatia.bl.pwb.DTOSelectClient;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOSortBatchQuantities;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDClient extends IPersistenceDelegate<Client> {
	
	public Client getClientByID(long clientID) throws ServerArchipelException;
	
	/**
	 * Two overloads share this name; the second adds a boolean mvt flag. theDate is a
	 * java.sql.Date, a date-only SQL value.
	 */
	public long getActiveClientNumberIfOnlyOne(long customerID, java.sql.Date theDate) throws ServerArchipelException;
	
	public long getActiveClientNumberIfOnlyOne(long customerID, java.sql.Date theDate, boolean mvt) throws ServerArchipelException;
	
	/**
	 * Private-person and resident lists each have two overloads. One takes a historyClients flag.
	 * The other, declared further down, takes includeClientsWithoutDepartment and a todayDate
	 * reference date.
	 */
	public ArrayList getCollectionPrivatePersons( SelectionCriteria selectionCriteria, boolean historyClients) throws ServerArchipelException;
	
	public ArrayList getCollectionResidents( SelectionCriteria selectionCriteria, boolean historyClients) throws ServerArchipelException;	
	
	public ArrayList getCollectionForCombo( SelectionCriteria selectionCriteria) throws ServerArchipelException; 
	
	public long getMaxClientNumber(long customerID) throws ServerArchipelException;
	
	public void loadClientExtraInfoForMaintainScreen(Client client) throws ServerArchipelException;
	
	public void loadClientExtraInfoForPrintQueue(Client client) throws ServerArchipelException;
	
	public int getPresortSize(int presortNr, long idCustomer, long idDepartment) throws ServerArchipelException; 
	
	public int getDefaultPresortNumber(long customerID, int presortSize) throws ServerArchipelException;
	
	/**
	 * getMinClient and getMaxClient return the generic PersistentObject, so callers cast to the
	 * client type they expect.
	 */
	public PersistentObject getMinClient(long customerID) throws ServerArchipelException;
	
	public PersistentObject getMaxClient(long customerID) throws ServerArchipelException;
	
	public DistributionPoint getDipAndCC(long clientID) throws ServerArchipelException;
	
	public ArrayList getClientsToInvoice(long customerID, long billingPeriodID, long systemUserID, boolean includeInActive)throws ServerArchipelException;
	
	public void loadClientExtraInfoForInvoicing(Client client) throws ServerArchipelException;
	
	public Client getClientByNumber(long customerID, long number) throws ServerArchipelException;

	/**
	 * Each HL7 update takes one client ID plus the values named in its parameters. Dates travel as
	 * java.sql.Date.
	 */
	public void updateForHL7DepartmentRoom(long clientId, long departmentRoomId) throws ServerArchipelException;

	public void updateForHL7DistributionPoint(long clientId, long distributionPointId, long costCenterLinkId) throws ServerArchipelException;

	public void updateForHL7ClientEndDate(long clientId, java.sql.Date startDate, java.sql.Date endDate) throws ServerArchipelException;
	
	public void updateForHL7EndDateAndRemark(long clientId, java.sql.Date endDate, String remark) throws ServerArchipelException;
	
	
	/**
	 * Returns the list of clients for the specified customer, sorted by the requested sorting 
	 * type, as a JSON collection
	 */
	public String getClientSortingInfo(int sortType, long customerID, boolean rewriteClientPresort) throws ServerArchipelException;
	
	public DeliveryPoint getClientDeliveryPoint(long clientID) throws ServerArchipelException;
	
	/**
	 * Returns only the clients with the given IDs.
	 */
	public ArrayList getClientsByID(ArrayList clientIDs) throws ServerArchipelException;
	
	/**
	 * Takes a client ID and a costCenterCostID and returns a single CostCenter.
	 */
	public CostCenter getDefaultCostCenter(long clientID, long costCenterCostID) throws ServerArchipelException;
	
	public long getClientSameShortCountCode(long currentClientID, long customerID, String shortCode) throws ServerArchipelException;
	
	public ArrayList getAllResidentsForWeb (SelectionCriteria selectionCriteria, ArrayList privilegedClientIDs, boolean removeDuplicates) throws ServerArchipelException;
	
	/**
	 * Returns the client whose short code matches exactly.
	 */
	public DTOSelectClient getClientForExactMatchingShortCode(long customerID, String shortCode) throws ServerArchipelException;
	
	public ArrayList getAllClientsForShortCode(long customerID, String shortCodeSearchString, boolean shortCodeMatchStartOnly) throws ServerArchipelException;
	
	/**
	 * Two web-reporting overloads: one takes search text, the other a List of Long client IDs.
	 * Both return typed lists of Client, unlike most raw lists here.
	 */
	public ArrayList<Client> getAllClientsForWebReporting(long customerID, String searchText) throws ServerArchipelException;
	
	public ArrayList<Client> getAllClientsForWebReporting(long customerID, List<Long> clientIDs) throws ServerArchipelException;	
	
	
	/**
	 * The second overload adds a WpId value to the same customer and batch arguments.
	 */
	public ArrayList getClientsInBatchForSortDeviceScan(long customerID, long batchID) throws ServerArchipelException;
	public ArrayList getClientsInBatchForSortDeviceScan(long customerID, long batchID, long WpId) throws ServerArchipelException;
	/**
	 * Takes the batch ID first and the customer ID second, the reverse of the scan-list methods
	 * above.
	 */
	public DTOSortBatchQuantities getQuantitiesForSortDeviceScan(long batchID, long customerID, long classificationID) throws ServerArchipelException;

	public ArrayList getCollectionForSwitchBoard(SelectionCriteria selectionCriteria)throws ServerArchipelException;

	public ArrayList getCollectionResidents(SelectionCriteria selectionCriteria, boolean includeClientsWithoutDepartment, java.sql.Date todayDate) throws ServerArchipelException;

	public ArrayList getCollectionPrivatePersons(SelectionCriteria selectionCriteria, boolean includeClientsWithoutDepartment, java.sql.Date todayDate) throws ServerArchipelException; 
	
	/**
	 * Returns 0 if Client is not of required type (private or resident), 1 if its resident client, 2 for private client
	 */
	public int isClientResidentOrPrivatePerson(long clientID) throws ServerArchipelException;

	/**
	 * Returns the max end date for the non inactive delivery notes of this client
	 */
	public Date getLastClientRentdate(long clientID) throws ServerArchipelException;
	
	/**
	 * Returns the ClientResident subtype rather than the general Client type.
	 */
	public ClientResident getClientByName(long customerID, String name) throws ServerArchipelException;
	
	public void loadInfoLink(PersistentObject po) throws ServerArchipelException;

	public long getClientDepartmentID(long clientID) throws ServerArchipelException;
	
	/**
	 * Answers one boolean for the whole list of client IDs passed.
	 */
	public boolean clientsHaveSameDepartment(ArrayList<Long> clientIDs) throws ServerArchipelException;
	
	public Client getPoolClient(CustomerResidentialSettings settings, Client client) throws ServerArchipelException;
	
	public ArrayList<Client> getAllClientsForCustomer(long customerID) throws ServerArchipelException;
	
	/**
	 * The two existence checks order their arguments differently: client ID then customer link ID,
	 * versus client number then customer ID. Call sites must not swap them.
	 */
	public boolean existsClientNoForCustomer(long clientID, long customerLinkID) throws ServerArchipelException;
	
	public boolean existsClientByNumber(long clientNumber, long customerID) throws ServerArchipelException;
	
	/**
	 * Returns presort for client only = presort at document level
	 */
	public int getPresortNumber(long clientID) throws ServerArchipelException;
}
