/*
 * Persistence delegate contract for SQLease. Three overloads of getLinesToInvoiceForCustomer build
 * on each other: customer and invoice business unit only, then a date range, then customer
 * activities, and each returns a raw ArrayList. setLinesToInvoiced takes a List of lines together
 * with an InvoiceHeader.
 */
package obvatia.dal.garment;
import org.springframework.stereotype.Repository;
import java.util.List;
import java.util.Iterator;
import java.util.ArrayList;
import java.sql.Types;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Date;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.Product;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.CustomerActivities;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.PersistentObject;

import obvatia.bl.garment.SQLease;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSQLease extends IPersistenceDelegate<SQLease> {

	/**
	 * The shortest overload takes no dates at all, so any period it covers is decided entirely by
	 * the implementation.
	 */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID) throws ServerArchipelException;

	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDate, Date toDate) throws ServerArchipelException;

	/**
	 * customerActivities is a raw ArrayList, and its element type is not checked at compile time.
	 */
	ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBusinessUnitID, Date fromDate, Date toDate, ArrayList customerActivities) throws ServerArchipelException;

	/**
	 * The raw List parameter is not checked for SQLease elements at compile time. The method
	 * returns nothing, so failures surface only as ServerArchipelException.
	 */
	void setLinesToInvoiced(List sqLeaseLines, InvoiceHeader invoiceHeader) throws ServerArchipelException;
}
