/*
 * Declares persistence operations for GeneralPriceList objects over IPersistenceDelegate typed on
 * GeneralPriceList. It covers post-create and post-store hooks, combo and grid queries, contract
 * price list access, ratification handling and external price import. The two externalUpdatePrices
 * forms and importExternalPrices declare java.sql.SQLException instead of ServerArchipelException,
 * so callers of the whole contract must handle both kinds. getPersistenceDelegate declares no
 * checked exception and hands out the PersistenceDelegateHelper.
 */
package obvatia.dal.customer;

import obvatia.bl.contract.ContractPriceList;
import obvatia.bl.customer.GeneralPriceList;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegateHelper;
import obvatia.dto.customer.DTOPriceRatification;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public interface IPDGeneralPriceList extends IPersistenceDelegate<GeneralPriceList> 
{
	/**
	 * Both hooks take the GeneralPriceList and return void, so any effect shows on that object or
	 * in storage, not in a return value.
	 */
	void actionsAfterCreatePO(GeneralPriceList generalPriceList) throws ServerArchipelException;
	void actionsAfterStorePO(GeneralPriceList generalPriceList) throws ServerArchipelException;
	
	ArrayList getPriceIndexCodes(SelectionCriteria selectionCriteria) throws ServerArchipelException;
	ArrayList getCollectionForCombo_MAManagement(SelectionCriteria selectionCriteria) throws ServerArchipelException;
	
	ContractPriceList getContractPriceList(long customerId, long contractHeaderId) throws ServerArchipelException;
	/**
	 * Takes a selection criteria and a separate long generalCustomer, and returns a List rather
	 * than an ArrayList.
	 */
	List<GeneralPriceList> loadBothPricelists(SelectionCriteria selectionCriteria, long generalCustomer) throws ServerArchipelException;
	ArrayList getAllGeneralPriceListsForContractPriceListCombo(int priceType, long idCustomer) throws ServerArchipelException;

	/**
	 * The forDeactive flag comes last, after the end date, and the method returns void.
	 */
	void inactivateContractPriceList(long customerId, long priceListId, long articleId, Date endDate, boolean forDeactive) throws ServerArchipelException;
	
	/**
	 * Returns the maximum numeric code as a String rather than a number, for a given int type.
	 */
	String getMaxNumericCodeForType(int type) throws ServerArchipelException;
	ArrayList getCollectionForGrid(String columns, SelectionCriteria sc) throws ServerArchipelException;
	
	void fillGenericPriceForMasterAccManagement(GeneralPriceList masterGPL, long customerId) throws ServerArchipelException;
	/**
	 * Returns a boxed Boolean, unlike the primitive boolean of the other checks, so the declared
	 * type allows null.
	 */
	Boolean existsCodeAndPriceTypeCombination(String code, int priceType) throws ServerArchipelException;
	boolean isLineLinkedToGeneralPriceList(long lineId, long generalPriceListId) throws ServerArchipelException;
	
	/**
	 * There are two overloads. The second adds a forAllInfo flag to the SelectionCriteria, and
	 * both return a raw ArrayList.
	 */
	ArrayList notAllowedPriceListsDefined(SelectionCriteria sc) throws ServerArchipelException;
	ArrayList notAllowedPriceListsDefined(SelectionCriteria sc, boolean forAllInfo) throws ServerArchipelException;
	
	void updatePerChain(long customerId, String externalArtPriceListID,Date dateInactive) throws ServerArchipelException;
	boolean arePricesDefinedForPriceList(long priceListId, int priceType) throws ServerArchipelException;
	
	long getDefaultGeneralPriceList() throws ServerArchipelException;
	boolean hasGeneralPriceListWithVolumePricing(long generalPriceListId, long volumePricingLineId, long lineItemId) throws ServerArchipelException;
	
	/**
	 * The article code is an int here, while the price list and contract ids are long.
	 */
	List<DTOPriceRatification> getGeneralPricesForRatificationDialog(int articleCode,long allowedPriceList, long contractId) throws ServerArchipelException;
	/**
	 * Both ratification methods take a list of DTOPriceRatification and return void.
	 */
	void confirmRatification(List<DTOPriceRatification> dtoPrices) throws ServerArchipelException;
	void deleteForRatification(List<DTOPriceRatification> dtoPrices) throws ServerArchipelException;
	
	ArrayList<GeneralPriceList> getAllGeneralPriceListForCombo(long category,int scope) throws ServerArchipelException;
	
	/**
	 * Both externalUpdatePrices forms declare java.sql.SQLException rather than
	 * ServerArchipelException. The seven-argument form passes all of its ids and frequency
	 * settings as long, so their order is not checked by type.
	 */
	void externalUpdatePrices(long customerId, long externalPriceListId)throws SQLException;
	void externalUpdatePrices(long customerId, long externalPriceListId, long plantLinkId, long individualCustomerId, long alocationExcludingCustomerId, long useInvoiceFrequencyFromVolumePricing, long priceListImportFrequency) throws SQLException;
	void importExternalPrices(long customerId ) throws SQLException;
	/**
	 * Unlike importExternalPrices just above, this declares ServerArchipelException.
	 */
	void activateGPL(long customerId ) throws ServerArchipelException;
	/**
	 * Declares no checked exception and returns the PersistenceDelegateHelper, which exposes it to
	 * callers.
	 */
	PersistenceDelegateHelper getPersistenceDelegate();

	/**
	 * Takes an int article code, a currency id and a delivery point id to exclude, and returns a
	 * primitive boolean.
	 */
	boolean hasDefaultPriceForSelectedCurrency(int codeArt, long currencyId, long excludeDeliveryPoint) throws ServerArchipelException;
}
