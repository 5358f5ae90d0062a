/*
 * Persistence delegate contract for SQSetInCirculation, adding invoicing queries per customer and
 * invoice business unit over a date range, with an overload that also takes customer activities.
 * getCurrentOrPreviousRecord looks up one record by year, week and wearer, product, size and
 * finishing method IDs. The boolean checks take a year and week range or a single year and week.
 * SQProcessHelper, used without an import, has to belong to this package.
 */
package obvatia.dal.garment;
import org.springframework.stereotype.Repository;
import java.util.Iterator;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Date;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.util.ABSDateUtils;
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
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.PersistentObject;
import obvatia.bl.ABSModules;

import obvatia.bl.garment.SQSetInCirculation;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSQSetInCirculation extends IPersistenceDelegate<SQSetInCirculation> {

	/**
	 * There is no overload without dates here, unlike IPDSQLease, so callers always pass a from
	 * date and a to date.
	 */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDate, Date toDate) throws ServerArchipelException;

	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDate, Date toDate, ArrayList customerActivities) throws ServerArchipelException;

	/**
	 * Unlike the SQItemInCirculation counterpart, this takes no WearerEmployment object and no
	 * monthly-invoice or reference flags, and it adds an int changesPerWeek. sizesAlreadyInvoiced
	 * is again a raw ArrayList.
	 */
	SQSetInCirculation getCurrentOrPreviousRecord(SQProcessHelper sqProcessHelper, int year, int week, long wearerEmplID, long dipID, long productID, long sizeDefID, long finMethID, int changesPerWeek, boolean alsoCurrent, long invoiceBusinessUnitID, ArrayList sizesAlreadyInvoiced, Date invoiceStartDate, Date invoiceEndDate) throws ServerArchipelException;

	/**
	 * Same signature as in IPDSQItemInCirculation: the range is given as start and end year and
	 * week pairs, each passed separately.
	 */
	boolean existInfoOnWearerLevel(long customerID, int startYear, int startWeek, int endYear, int endWeek) throws ServerArchipelException;

	/**
	 * Takes one year and week plus wearer employment, product, size and finishing method IDs, and
	 * answers with a boolean only.
	 */
	boolean checkValidityOfCorrection(int year, int week, long wempID, long productID, long sizeID, long finishingMethodID) throws ServerArchipelException;
}
