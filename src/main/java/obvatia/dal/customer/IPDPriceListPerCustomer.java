/*
 * Declares persistence for PriceListPerCustomer, with most queries keyed by customer id and a
 * price type, often combined with a priority, a price list id or a date. Dates are java.sql.Date
 * according to the imports. The operations group into existence and priority checks, and MA
 * price-list runs that report through a resource bundle, a ScheduledProcessLogFile and a progress
 * listener. Further groups are contract-driven updates taking Contract, ContractPriceList and
 * ContractCustomer, and a ratification read, confirm and delete cycle over DTOPriceRatification
 * lists. Every method declares ServerArchipelException.
 */
package obvatia.dal.customer;

import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.contract.Contract;
import obvatia.bl.contract.ContractCustomer;
import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.bl.customer.PriceListPerCustomer;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

public interface IPDPriceListPerCustomer extends IPersistenceDelegate<PriceListPerCustomer> {
    /**
     * Returns a raw ArrayList, so callers must cast each element themselves.
     */
    ArrayList getCollection(SelectionCriteria selectionCriteria, boolean b) throws ServerArchipelException;

    boolean existsCustomerSpecificPrice(long customerId, int priceType) throws ServerArchipelException;

    /**
     * The add, delete and update MA operations share the same three leading reporting arguments.
     * Add and delete then take a single PriceListPerCustomer.
     */
    void addPriceListOfMA(ABSResourceBundle rb, ScheduledProcessLogFile logFile, ProxyCallbackProgressListener listener, PriceListPerCustomer po) throws ServerArchipelException;

    void deletePriceListOfMA(ABSResourceBundle rb, ScheduledProcessLogFile logFile, ProxyCallbackProgressListener listener, PriceListPerCustomer po) throws ServerArchipelException;

    /**
     * Takes the previous PriceListPerCustomer first and the new one second, so swapping them still
     * compiles.
     */
    void updatePriceListOfMA(ABSResourceBundle rb, ScheduledProcessLogFile logFile, ProxyCallbackProgressListener listener, PriceListPerCustomer oldPLPC, PriceListPerCustomer plpc) throws ServerArchipelException;

    boolean isProductDefinedInPriceListPerCustomer(long generalPriceListId, long customerId, long productId, long sizeId) throws ServerArchipelException;

    void updatePriceListPerCustomerForContractPriceListStartDate(long contractPriceListId, Date startDate) throws ServerArchipelException;

    ArrayList getPriceListsPerContractCustomer(SelectionCriteria selectionCriteria) throws ServerArchipelException;

    /**
     * Boolean existence checks on a customer and price type, combined with either a priority or a
     * price list id.
     */
    boolean existsCustAndPriceTypeAndPriorityCombination(long customerId, int priceType, int priority) throws ServerArchipelException;

    boolean existsCustAndPriceTypeAndPriceListCodeCombination(long customerId, int priceType, long priceListId) throws ServerArchipelException;

    /**
     * Returns an int priority. employmentStatus is a boolean here but an int in
     * getAvailablePriorityForCustomerAndPriceType.
     */
    int getFirstPriorityNotUsed(long customerId, int priceType, boolean employmentStatus) throws ServerArchipelException;

    /**
     * Priority is a long in this lookup but an int or short in other methods, so callers may need
     * to widen or narrow it.
     */
    PriceListPerCustomer getPriceListPerCustomer(long customerId, int priceType, long priority, Date date) throws ServerArchipelException;

    void updatePriceListPerCustomer(long customerId, String priceType, Date priority) throws ServerArchipelException;

    void disconnectPriceListFromContract(long customerId, int priceType) throws ServerArchipelException;

    boolean isPriceListInUseByCustomers(long customerId, int priceType) throws ServerArchipelException;

    void addPriceListPerCustomer(Customer customer, long priceType, long generalPriceListId, long originalPriceListId) throws ServerArchipelException;

    void inactivateAllPlcsEasyCare(long customerId) throws ServerArchipelException;

    void changeDefaultGeneralPriceList(long oldPriceListId, long newPriceListId) throws ServerArchipelException;

    boolean customerHasPriceList(Customer customer, long priceType) throws ServerArchipelException;

    void updatePriceListPerCustomerWithDates(Customer customer, long priceType) throws ServerArchipelException;

    /**
     * startDate is passed as a long here, unlike the java.sql.Date parameters elsewhere in this
     * interface.
     */
    List<DTOPriceRatification> getCustomerPricesForRatificationDialog(long productId, int priceType, long startDate) throws ServerArchipelException;

    /**
     * Takes the same List<DTOPriceRatification> type that getCustomerPricesForRatificationDialog
     * returns, so a list read from it can be passed straight back here or to
     * deleteForRatification.
     */
    void confirmRatification(List<DTOPriceRatification> pldForRatification) throws ServerArchipelException;

    void deleteForRatification(List<DTOPriceRatification> pldForRatification) throws ServerArchipelException;

    /**
     * The overload that follows adds a boolean ignoreContractPriceListId. Both return a typed
     * ArrayList<PriceListPerCustomer>.
     */
    ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract newVersionContract, ContractPriceList contractPriceList, ContractCustomer contractCustomer) throws ServerArchipelException;

    ArrayList<PriceListPerCustomer> getAllPriceListsPerCustomersForBothExtendedAndTerminatedContract(Contract newVersionContract, ContractPriceList contractPriceList, ContractCustomer contractCustomer, boolean ignoreContractPriceListId) throws ServerArchipelException;

    /**
     * The extended and terminated updates each take one PriceListPerCustomer plus a contract id,
     * so rows from the lookups above can be fed in one at a time.
     */
    void updatePriceListsPerCustomersForExtendedContract(PriceListPerCustomer plpc, long contractId) throws ServerArchipelException;

    void updatePriceListsPerCustomersForTerminatedContract(PriceListPerCustomer plpc, long contractId) throws ServerArchipelException;

    /**
     * Uses short for price type, priority and result, so every value must fit in the range -32768
     * to 32767, and int callers need an explicit cast.
     */
    short getMinPriorityForCustomerAndPriceType(long customerId, short priceType, short priority) throws ServerArchipelException;

    void removePriceListPerCustomerForCPLAndCustomer(ContractPriceList contractPriceList, long customerId, long entityId) throws ServerArchipelException;

    void updatePriceListPerCustomerForCPLAndCustomer(ContractPriceList contractPriceList, long customerId, long entityId) throws ServerArchipelException;

    /**
     * Returns boxed Integer price types, which unbox to compare against the int priceType
     * parameters.
     */
    ArrayList<Integer> getAllPriceTypeAvailable() throws ServerArchipelException;

    ArrayList<PriceListPerCustomer> populatePriceListsPerContractTable(long contractId, long customerId) throws ServerArchipelException;

    void updatePriceListsPerCustomersEndDate(long contractId, long customerId) throws ServerArchipelException;

    ArrayList<PriceListPerCustomer> getPriceListPerCustomerForProcessing(long contractId, long customerId) throws ServerArchipelException;

    boolean existsCustAndPriceType(long customerId, int priceType) throws ServerArchipelException;

    /**
     * Also works in short. Its int employmentStatus sits beside short priority arguments.
     */
    short getAvailablePriorityForCustomerAndPriceType(long customerId, short priceType, short priority, int employmentStatus) throws ServerArchipelException;

    boolean hasAccessForUserGroup(long customerId, long userId) throws ServerArchipelException;

    boolean existsCustomerSpecificInsurancePriceList(long customerId) throws ServerArchipelException;

    void removePriceListPerCustomerForContractCustomer(GeneralPriceList generalPriceList, long customerId) throws ServerArchipelException;

    boolean existsCustomerSpecificPriceListPerCustomerForType(long customerId, int priceType) throws ServerArchipelException;

    /**
     * Returns an int priority for one customer, price type and java.sql.Date.
     */
    int getPriorityForActiveCustomerSpecificList(long customerId, int priceType, Date date) throws ServerArchipelException;
}
