/*
 * Declares the persistence contract for RentalQuantityAdjustment rows on top of
 * IPersistenceDelegate. It covers rent amount sums per product line, QMG checks and updates, an
 * automatic billing run, and creation of a closing adjustment from a non-garment MBYO line. Every
 * method throws ServerArchipelException.
 */
package obvatia.dal.customer;

import java.io.FileWriter;
import java.sql.Date;
import obvatia.bl.customer.DTORentAmountPLPCCustomerInput;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.scan.NonGarmentMBYO;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.DTOTwoIntegers;
import obvatia.dto.contract.DTOProductListPerCustomer;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for rental quantity adjustment records.
 */
public interface IPDRentalQuantityAdjustment extends IPersistenceDelegate<RentalQuantityAdjustment> {

	int getRentAmountPerPLPCustomer(DTORentAmountPLPCCustomerInput dtoRentAmountPLPCCustomerInput) throws ServerArchipelException;
	/**
	 * rqaID is a boxed Long, so callers may pass null, unlike the primitive ids elsewhere here.
	 */
	int getSumRQAForQMGChecks(Long rqaID, DTOProductListPerCustomer dtoPlpc, Date date) throws ServerArchipelException;
	void updateRQAForQMG(long rqaID, int qty, String remark) throws ServerArchipelException;
	/**
	 * Takes an open FileWriter for its processing log, together with the plant id and two reason
	 * code ids.
	 */
	void automaticBilling(long plantID, long reasonCodeSamplePeriodID, long reasonCodeForAutoBillingID, FileWriter logProcessing) throws ServerArchipelException;
	DTOTwoIntegers getFutureRentalQuantitiesForPLPD(long plpdID) throws ServerArchipelException;
	/**
	 * dateCancellation is passed as a long, not as a java.sql.Date like the other dates in this
	 * contract.
	 */
	int getRentAmountForCancellationFee(long plpdID, long dateCancellation) throws ServerArchipelException;
	long getRentalQuantitiesForDismounting(long plpdID, Date adjustmentDate) throws ServerArchipelException;
	RentalQuantityAdjustment createRentalQtyToClosePeriod(NonGarmentMBYO nonGarmentMBYOLine, ProductListPerCustomer plpc, ReasonCode reasonCode, int nonGarmentMBYOQty) throws ServerArchipelException;
	/**
	 * The result maps Long keys to Long values. origin is a boxed Integer and may be null, while
	 * the ids are primitive longs.
	 */
	java.util.HashMap<Long, Long> getRentAmountPerPLPCustomerPerYearWeek(long customerID, long productID, long sizeID, long finishingMethodID, Date dateFrom, Date dateTo,
			long distributionPointID, boolean noLoan, boolean checkSampleItem, boolean calculateMaterialLoss, Integer origin, boolean skipZeroWeeks) throws ServerArchipelException;
}
