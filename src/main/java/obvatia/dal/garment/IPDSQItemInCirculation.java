/*
 * Persistence delegate contract for SQItemInCirculation, adding per-customer queries keyed by
 * customer ID and dates. Invoicing queries return DTOSQItemsInCirculation or CustomerProdSizeFM
 * lists, and inventory queries return int counts for a customer at a date.
 * getCurrentOrPreviousRecord finds one record by year, week and a wearer, product, size and
 * finishing method combination. SQProcessHelper is used without an import, so it has to be a type
 * of this same package for the interface to compile.
 */
package obvatia.dal.garment;
import org.springframework.stereotype.Repository;
import java.util.Iterator;
import java.util.ArrayList;
import java.sql.Types;
import java.sql.Timestamp;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Date;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.util.ABSServerUtils;
import obvatia.exceptions.NoDataFoundException;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.product.IPDSizeDefinition;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.session.AppServer;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Product;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.garment.EmblemTemplate;
import obvatia.bl.garment.DTOStatusQuoHeader;
import obvatia.bl.garment.DTOSQItemsInCirculation;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.CustomerProdSizeFM;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Customer;
import obvatia.bl.PersistentObject;
import obvatia.bl.ABSModules;

import obvatia.bl.garment.SQItemInCirculation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSQItemInCirculation extends IPersistenceDelegate<SQItemInCirculation> {

	/**
	 * This overload has no customer activities; the next one takes the same arguments plus an
	 * ArrayList of customer activities. subTypes is a raw ArrayList whose element type the
	 * signature does not fix.
	 */
	ArrayList<DTOSQItemsInCirculation> getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDate, Date toDate, int forYear, int forWeek, ArrayList subTypes) throws ServerArchipelException;

	ArrayList<DTOSQItemsInCirculation> getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDate, Date toDate, int forYear, int forWeek, ArrayList subTypes, ArrayList customerActivities) throws ServerArchipelException;

	/**
	 * This method and getInCircInventoryForCustomer share the same customer ID and single date
	 * arguments and both return an int rather than records.
	 */
	int getMaxInventoryForCustomer(long customerID, Date date) throws ServerArchipelException;

	int getInCircInventoryForCustomer(long customerID, Date date) throws ServerArchipelException;

	/**
	 * The _MaxQty variant below has the identical signature, so the two can be swapped at a call
	 * site only by changing the method name.
	 */
	ArrayList<CustomerProdSizeFM> getLinesToInvoiceForCustomerPerPSFM(long customerID, Date date) throws ServerArchipelException;

	ArrayList<CustomerProdSizeFM> getLinesToInvoiceForCustomerPerPSFM_MaxQty(long customerID, Date date) throws ServerArchipelException;

	/**
	 * Takes both a WearerEmployment object and a separate wearerEmplID, plus sizesAlreadyInvoiced
	 * as a raw ArrayList. alsoCurrent, firstWeekMonthlyInvoice and useReference are three
	 * independent flags, and the invoice start and end dates are passed alongside year and week.
	 */
	SQItemInCirculation getCurrentOrPreviousRecord(SQProcessHelper sqProcessHelper, int year, int week, WearerEmployment wearerEmployment, long wearerEmplID, long dipID, long productID, long sizeDefID, long finMethID, boolean alsoCurrent, long invoiceBusinessUnitID, ArrayList sizesAlreadyInvoiced, boolean firstWeekMonthlyInvoice, boolean useReference, Date invoiceStartDate, Date invoiceEndDate) throws ServerArchipelException;

	/**
	 * The range is given as separate start and end year and week pairs, so a span across a year
	 * boundary reads, for example, year Y week 50 to year Y+1 week 2.
	 */
	boolean existInfoOnWearerLevel(long customerID, int startYear, int startWeek, int endYear, int endWeek) throws ServerArchipelException;

	ArrayList getLinesToRecordLostCustomer(long customerID, Date date) throws ServerArchipelException;

	/**
	 * Returns a raw ArrayList for a show-from and show-to window, while the singular method below
	 * returns one int for a date to end date window. Both are restricted to one distribution point
	 * ID.
	 */
	ArrayList getAllRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date showFrom, Date showTo, long distributionPointID) throws ServerArchipelException;

	int getRealQtyInCirculationPerPLPC(ProductListPerCustomer plpc, Date date, Date endDate, long distributionPointID) throws ServerArchipelException;
}
