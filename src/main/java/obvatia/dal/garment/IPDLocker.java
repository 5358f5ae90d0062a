/*
 * Declares the persistence operations for Locker records through the generic delegate. It resolves
 * banks and lockers for a customer and delivery point, and links lockers to wearer employments. It
 * also handles external lockers and fills DTO lists for two clients. Many calls are overloads that
 * differ by one or two trailing switches or keys.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.WearerEmployment;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.ga.GALockerDTO;
import obvatia.dto.ra.LockerDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

public interface IPDLocker extends IPersistenceDelegate<Locker> {

	ArrayList getCollectionForCombo(SelectionCriteria sc) throws ServerArchipelException;

	/**
	 * Here the flag for idle lockers comes before delPointKey; the five- and six-argument
	 * overloads below put delPointKey first.
	 */
	ArrayList getAllLockersForBankAndCustomer(long mainCustId, String bankCode, boolean includeIdleLockers, long delPointKey) throws ServerArchipelException;

	/**
	 * Simplest of four overloads keyed by customer; the others add a delivery point key, an idle
	 * switch, a bank key and a system-locker switch.
	 */
	ArrayList getAllBanksForCustomer(long customerKey) throws ServerArchipelException;

	/**
	 * delPointKey and alwBankKey are both long, so swapping them still compiles.
	 */
	ArrayList getAllBanksForCustomer(long customerKey, long delPointKey, boolean includeIdleLockers, long alwBankKey) throws ServerArchipelException;

    ArrayList getAllBanksForCustomer(long customerKey, long delPointKey, boolean includeIdleLockers, long alwBankKey, boolean includeSystemLocker) throws ServerArchipelException;

    /**
     * Puts the idle switch before delPointKey, unlike the four- and five-argument overloads.
     */
    ArrayList getAllBanksForCustomer(long customerKey, boolean includeIdleLockers, long delPointKey) throws ServerArchipelException;

    ArrayList getAllLockersForBankAndCustomer(long customerKey, String bankCode, long delPointKey, boolean includeIdleLockers, long defaultKey) throws ServerArchipelException;

    /**
     * Same as the five-argument overload, with an extra switch for the system locker.
     */
    ArrayList getAllLockersForBankAndCustomer(long customerKey, String bankCode, long delPointKey, boolean includeIdleLockers, long defaultKey, boolean includeSystemLocker) throws ServerArchipelException;

    /**
     * Returns the base PersistentObject type, so callers cast to use it as a Locker.
     */
    PersistentObject getLocker(String lockerCode, String bankCode, long customerKey, long delPointKey) throws ServerArchipelException;

	/**
	 * Returns only the delivery point key for a bank code within a customer.
	 */
	long getBankDeliveryPoint(String bankCode, long customerKey) throws ServerArchipelException;

	boolean hasLockersInUseForMainCustomerDeliveryPoint(long delPointKey, long mainCustKey, long bankKey) throws ServerArchipelException;

	/**
	 * Returns the single WearerEmployment connected to the selected key.
	 */
	WearerEmployment getConnectedWearerEmp(long selectKey) throws ServerArchipelException;
	
	/**
	 * Counts employments connected for the given wearer.
	 */
	int getNoOfConnectedEmployments(long wearerId) throws ServerArchipelException;
	
	ArrayList getAllLockers(long lockerKey, long plantKey) throws ServerArchipelException;
	
	ArrayList getAllLockersForDeliveryPointAndCustomer(long customerKey, long deliveryPointKey) throws ServerArchipelException;
	
	/**
	 * internDeposito is an int code, not a boolean.
	 */
	ArrayList getAllLockersForDeliveryPointAndCustomer(long customerKey, long deliveryPointKey, int internDeposito) throws ServerArchipelException;

	ArrayList getAllEmploymentID(long wearerKey) throws ServerArchipelException;

    void releaseLockerForWS(long lockerID) throws ServerArchipelException;

    void updateLockerSortGroup(long bankID, String sortgroupId, long customerId) throws ServerArchipelException;

    /**
     * Returns all lockers for one customer as a raw ArrayList.
     */
    ArrayList getAllLockersForCustomer(long customerKey) throws ServerArchipelException;
    
    ArrayList getAllExternalLockersForDeliveryPointAndCustomer(long customerKey, long deliveryPointKey, int internDeposito) throws ServerArchipelException;

    void resetExternalLocker(long externalDepositoKey) throws ServerArchipelException;

    /**
     * Unlike most lists here, this one is typed and holds Long keys.
     */
    ArrayList<Long> getAllLockersForExternalLocker(long eLockerKey) throws ServerArchipelException;

	/**
	 * Returns a locker key from customer, locker code, bank code and delivery point.
	 */
	long getLockerForCustomerDelPointBanckLocker(long customerKey, String lockerCode, String bankCode, long delPointsKey) throws ServerArchipelException;

    /**
     * Wearer ids arrive as one String, not as a list.
     */
    ArrayList getWearersFromIds(String wearerIds, SelectionCriteria sc) throws ServerArchipelException;

    /**
     * Typed overload with a bank key to exclude, an int duration and a wearer key.
     */
    ArrayList<Locker> getAllExternalLockersForDeliveryPointAndCustomer(long customerKey, long deliveryPointKey, long excludeBankKey, int duration, long wearerKey) throws ServerArchipelException;

    /**
     * Bank ids come in as a List of Long.
     */
    List<LockerDTO> getAllLockersForRA(List<Long> bankIdsLong) throws ServerArchipelException;
    
    long getLockerToReleaseForWearer(long wearerID) throws ServerArchipelException;
    
    /**
     * Takes both the wearer employment id and the employment id.
     */
    void releaseLockerOnWearerEmployment(long wearerEmpID, long employmentID) throws ServerArchipelException ;

	List<GALockerDTO> getLockerDataForGA(long customerID) throws ServerArchipelException;
}
