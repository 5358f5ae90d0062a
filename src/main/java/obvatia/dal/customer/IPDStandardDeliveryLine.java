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

	int getAmountSumPerCustomerExclCurrentSDL(DTOProductListPerCustomer dtoPlpc, List<Long> currentSdlIds) throws ServerArchipelException;
	int getBillQtySumPerCustomerExclCurrentSDL(DTOProductListPerCustomer dtoPlpc, List<Long> currentSdlIds) throws ServerArchipelException;
	ArrayList getStandardDeliveriesLinesForCancellation(long arg0, long arg1, long arg2, long arg3, long arg4, String arg5, String arg6, String arg7, String arg8, String arg9, String arg10) throws ServerArchipelException;
	List<StandardDeliveryLine> getStandardDeliveryLineForPLPD(long plpdId, Date deliveryDate, boolean arg2) throws ServerArchipelException;
	List<StandardDeliveryLine> loadAll(DTOStandardDeliveryLineLoadParameters sdlLoadDTO) throws ServerArchipelException;
	void updateAmountPerDay(StandardDeliveryLine sdl) throws ServerArchipelException;
	void fillAllAmounts(List<StandardDeliveryLine> sdlList, long standardDeliveryLineID) throws ServerArchipelException;
	ArrayList<StandardDeliveryLine> getMatchingSDL(long productListPerCustomerID, long departmentID, long distributionPointID, Date date, boolean onlyActive) throws ServerArchipelException;
	List<StandardDeliveryLine> getMatchingSDLForDeliverypoint(long id, Date currentDate, long languageID) throws ServerArchipelException;
	ArrayList getSDLToInvoice(long productListPerCustomerID, Date fromDate, Date toDate, boolean onlyActive, int activity) throws ServerArchipelException;
	long processRenewal(long arg0, long arg1, Date arg2, Date arg3, String arg4, String arg5, String arg6, String arg7, long arg8, boolean arg9, FileWriter arg10, String arg11, String arg12, ProxyCallbackProgressListener arg13) throws ServerArchipelException;
	/** Throws LifeSpanException when the line's lifespan overlaps another line of the same product line, distribution point and season. */
	void checkLifespan(StandardDeliveryLine sdl) throws LifeSpanException, ServerArchipelException;
	/** Stores a change as history from dateOfChange on (the old line ends there, a new one starts). */
	void storeStandardDeliveryLine(StandardDeliveryLine sdl, Date dateOfChange, boolean checkLifespan) throws LifeSpanException, ServerArchipelException;
}
