/*
 * Declares the StandardDeliveryLine persistence contract: amount and bill quantity sums per
 * customer product line, and loading and matching lines by product line, department, distribution
 * point and date. It also covers invoicing and cancellation lists, a renewal run, and storing with
 * a lifespan check. checkLifespan and storeStandardDeliveryLine are the only methods that also
 * throw LifeSpanException.
 */
package obvatia.dal.customer;

import java.io.FileWriter;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.contract.DTOProductListPerCustomer;
import obvatia.dto.delivery.DTOStandardDeliveryLineLoadParameters;
import obvatia.exceptions.LifeSpanException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

/**
 * Persistence delegate contract for standard delivery line records.
 */
public interface IPDStandardDeliveryLine extends IPersistenceDelegate<StandardDeliveryLine> {

	/**
	 * Takes the product line DTO and a list of line ids named as the current lines.
	 * getBillQtySumPerCustomerExclCurrentSDL below takes the same pair.
	 */
	int getAmountSumPerCustomerExclCurrentSDL(DTOProductListPerCustomer dtoPlpc, List<Long> currentSdlIds) throws ServerArchipelException;
	int getBillQtySumPerCustomerExclCurrentSDL(DTOProductListPerCustomer dtoPlpc, List<Long> currentSdlIds) throws ServerArchipelException;
	/**
	 * Takes a min and max bound for each key: long ids for department and distribution point,
	 * Strings for product, size and finishing method.
	 */
	ArrayList getStandardDeliveriesLinesForCancellation(long customerID, long minDepartment, long maxDepartment, long minDistributionPoint, long maxDistributionPoint, String minProduct, String maxProduct, String minSize, String maxSize, String minFinishingMethod, String maxFinishingMethod) throws ServerArchipelException;
	List<StandardDeliveryLine> getStandardDeliveryLineForPLPD(long plpdId, Date deliveryDate, boolean withAmounts) throws ServerArchipelException;
	/**
	 * Loads with a parameter DTO instead of SelectionCriteria or positional ids.
	 */
	List<StandardDeliveryLine> loadAll(DTOStandardDeliveryLineLoadParameters sdlLoadDTO) throws ServerArchipelException;
	void updateAmountPerDay(StandardDeliveryLine sdl) throws ServerArchipelException;
	void fillAllAmounts(List<StandardDeliveryLine> sdlList, long standardDeliveryLineID) throws ServerArchipelException;
	ArrayList<StandardDeliveryLine> getMatchingSDL(long productListPerCustomerID, long departmentID, long distributionPointID, Date date, boolean onlyActive) throws ServerArchipelException;
	List<StandardDeliveryLine> getMatchingSDLForDeliverypoint(long id, Date currentDate, long languageID) throws ServerArchipelException;
	ArrayList getSDLToInvoice(long productListPerCustomerID, Date fromDate, Date toDate, boolean onlyActive, int activity) throws ServerArchipelException;
	/**
	 * Returns a long. Alongside customer, product and cluster ranges and a date window, it takes a
	 * testRun flag, a FileWriter log, two status Strings and a progress listener.
	 */
	long processRenewal(long custMin, long custMax, Date fromDate, Date toDate, String prodMin, String prodMax, String minCluster, String maxCluster, long freq, boolean testRun, FileWriter logFile, String okStatus, String existsStatus, ProxyCallbackProgressListener listener) throws ServerArchipelException;
	/** Throws LifeSpanException when the line's lifespan overlaps another line of the same product line, distribution point and season. */
	void checkLifespan(StandardDeliveryLine sdl) throws LifeSpanException, ServerArchipelException;
	/** Stores a change as history from dateOfChange on (the old line ends there, a new one starts). */
	void storeStandardDeliveryLine(StandardDeliveryLine sdl, Date dateOfChange, boolean checkLifespan) throws LifeSpanException, ServerArchipelException;
}
