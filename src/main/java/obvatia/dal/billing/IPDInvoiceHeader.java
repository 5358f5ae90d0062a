/*
 * Extends IPDGenericInvoiceHeader with further invoice-header lookups and updates. These cover
 * export loading, tax status, route controls, web visibility and payments. java.util.Date is
 * imported, so every java.sql.Date is written fully qualified. Most members throw
 * ServerArchipelException. processLossForPoolItems and processWmuWebSales throw SQLException
 * instead.
 */
package obvatia.dal.billing;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.billing.ExportAutomaticCollectionFileClieop03;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.RouteControl;
import obvatia.dto.DTONumber;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
import obvatia.exceptions.ServerArchipelException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Members declared here add to those inherited from IPDGenericInvoiceHeader.
 */
public interface IPDInvoiceHeader extends IPDGenericInvoiceHeader {
	public void loadInfoForExportFIBU(InvoiceHeader invoiceHeader) throws ServerArchipelException;
	public void loadInvoiceDateForExportFIBU(InvoiceHeader invoiceHeader) throws ServerArchipelException;
	public void updateExportClieop03(long exportRecId) throws ServerArchipelException;
	/**
	 * Here Date means java.util.Date, not java.sql.Date, and routeRecIds is a raw ArrayList with
	 * unchecked elements.
	 */
	public void collectDataAndCallExportClieop03(ExportAutomaticCollectionFileClieop03 processExportBankDrawingList, ArrayList routeRecIds, 	Date routeControlDateStart, Date routeControlDateEnd, long plantId, long id, boolean includeTaxes) throws ServerArchipelException;
	public int checkInvoiceNumber(long invoiceNumber, long nextId) throws ServerArchipelException;
	public String loadInvoiceInfoForExportAspect4(long id) throws ServerArchipelException;
	/**
	 * Returns java.sql.Date, written fully qualified because java.util.Date is the imported Date.
	 */
	public java.sql.Date getInvoiceDateForRouteControlAndCustomer(long customerId, long routeControlId) throws ServerArchipelException;
	public void updateInvHeaderPaymentTermsDescWithInvoiceNo(long invoiceNumber, long invoiceHeaderId) throws ServerArchipelException;
	public java.sql.Date getLastCustomerInvoicedBillingDateforReplacement(long customerId) throws ServerArchipelException;;
	/**
	 * This overload takes a list of headers. The next one takes a single header with the same
	 * method name.
	 */
	public void updateInvoiceHeadersForShowOnWeb(ArrayList<InvoiceHeader> invoiceHeaderList) throws ServerArchipelException;	
public void updateInvoiceHeadersForShowOnWeb(InvoiceHeader invoiceHeader) throws ServerArchipelException;
	public int getNumberOfInvoicesForRoutes(ArrayList routeIds) throws ServerArchipelException;
	public boolean hasDirectInvoicesForNonBusinessDay(long plantId, java.sql.Date date) throws ServerArchipelException;
	///////////////// LWO ////////////////////
	public int processLossForPoolItems(long InvoiceLineTypeRecordId) throws SQLException;
	/**
	 * Like processLossForPoolItems above, throws SQLException rather than ServerArchipelException
	 * and returns an int.
	 */
	public int processWmuWebSales(boolean lwoInsertionNeeded,long invoiceLineTypeRecordId) throws SQLException;
	public int genericPurge(long recId, long routeControlStart) throws ServerArchipelException;
	public int getNextInvoiceLineNumber(long invoiceHeaderId) throws ServerArchipelException;
	public java.sql.Date getLastCustomerStatementDate(long customerId) throws ServerArchipelException;
	/**
	 * Both range bounds are java.sql.Date, alongside the customer id and the tax code id.
	 */
	public boolean existsGeneratedInvoiceInPeriod(long customerId, java.sql.Date dateFrom, java.sql.Date dateTo, long taxCodeId) throws ServerArchipelException;
    public int generateDpCostSpecification(long customerId,long invoiceHeaderNumber) throws ServerArchipelException;
    /**
     * Takes a PlantProcess and an int invoice type, and returns request DTOs rather than
     * InvoiceHeader objects.
     */
    public List<DTOManageInvoiceRequest> getInvoicesForSchedulerHUTaxExport(PlantProcess plantProcess, int invoiceType) throws ServerArchipelException;
	
	/**
	 * Takes the same int invoice type as the scheduler variant, but selects by an explicit list of
	 * ids.
	 */
	public List<DTOManageInvoiceRequest> getInvoicesForResendHUTaxExport(int invoiceType,	List<Long> invoiceIds) throws ServerArchipelException;
	/**
	 * Returns a Map of Long to Long, so callers must know which side holds which value.
	 */
	public Map<Long, Long> getContractCustomersForCustomerID(long ecCustomerRecId) throws ServerArchipelException;
	
	/**
	 * Returns headers in a Map keyed by Long, not in a list.
	 */
	public Map<Long, InvoiceHeader> loadInvoicesForEBiz(List<Long> ecInvoiceHeaderRecId) throws ServerArchipelException;
	
	public java.sql.Date getLastCustomerInvoicedBillingDateForPLPC(long plantId, long lineId ,long pcLineId , long customerId) throws ServerArchipelException;
	public List<InvoiceHeader> getInvoicesForCustomer(long ecCustomerRecId) throws ServerArchipelException;
	public List<InvoiceHeader> loadInvoiceInfoForTeapps(List<Long> invoiceHeaderIds) throws ServerArchipelException;
	public long getDelToCustomerID(long invoiceHeaderRecId) throws ServerArchipelException;
	/**
	 * taxStatus is a plain int, so its range is not enforced by a type.
	 */
	public void updateTaxStatusAndError(long invoiceId, int taxStatus, String errorText) throws ServerArchipelException;
	public void updateVertexBatchStatus(long invoiceId) throws ServerArchipelException;
	public boolean existsVertexTransactionLogForInvoice(long invoiceId) throws ServerArchipelException;
	/**
	 * Takes the soldtoprecise flag, as the next method does.
	 */
	public boolean isThisFirstDirectInvoice(InvoiceHeader invoiceHeader, boolean soldtoprecise) throws ServerArchipelException;
	public boolean isCurrentInvoiceTaxedOrNot(long routeControlId, boolean soldtoprecise) throws ServerArchipelException;
	public void updateTaxStatusForRouteControlID(long routeControlRecId, int taxStatus)throws ServerArchipelException;
	public void updateTaxStatusForRouteControlIDBasedOnInvoiceLineExtend(long routeControlId) throws ServerArchipelException;
	public void updateInvoiceCommentsForCredit(String comments, String CreditNo, long customerRecId) throws ServerArchipelException;
	public java.sql.Date getCreditInvoiceDate(long RouteControlRecId) throws ServerArchipelException;
	/**
	 * paymentApplied is a double, so amounts carry binary floating-point rounding.
	 */
	public void updateOpenPaymentValueUsed(long invoiceHeaderId,
			double paymentApplied) throws ServerArchipelException;
	public List<InvoiceHeader> getStatementListWithFinanceChargesForCustomer(long customerId) throws ServerArchipelException;
	/**
	 * Takes RouteControl objects rather than ids.
	 */
	public boolean existsInvoiceNotSuccessfullyTaxed(List<RouteControl> routeControls) throws ServerArchipelException;
	public boolean doesInvoiceHeaderHaveNullTaxAreaLines(long invoiceId) throws ServerArchipelException;
	public void updateIHExtraInfoForInvoicesWithNoExtendedLines(List<Long> invoiceIds) throws ServerArchipelException;
	
	public java.sql.Date getOldestSettledInvoiceForCustomerByInvoiceID(long invoiceRecId)throws ServerArchipelException;
	/**
	 * Uses dateFrom as a lower bound next to the customer id and returns a java.sql.Date.
	 */
	public java.sql.Date getOldestInvoiceDateForAllContractCustomers(long customerId, java.sql.Date dateFrom) throws ServerArchipelException;
	public List<DTONumber> getCustomerAndInvoiceNumberForMissingPO(	List<InvoiceHeader> invoices) throws ServerArchipelException;
}
