/*
 * Client invoice category contract typed to ClientInvoiceCategory, with three extra calls keyed by
 * a customer id.
 */
package obvatia.dal.pwb;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Connection;
import obvatia.util.SelectionCriteria;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.DbUtils;
import obvatia.bl.pwb.DepartmentRoom;
import obvatia.bl.pwb.ClientResident;
import obvatia.bl.pwb.ClientInvoiceCategoryProduct;
import obvatia.bl.pwb.ClientInvoiceCategoryCharge;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.customer.PaymentTerms;
import obvatia.bl.customer.Customer;
import obvatia.bl.PersistentObject;

import obvatia.bl.pwb.ClientInvoiceCategory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDClientInvoiceCategory extends IPersistenceDelegate<ClientInvoiceCategory> {

	/**
	 * The returned ArrayList is raw, so its element type is not fixed by this signature.
	 */
	ArrayList getAllClientsPerClientInvoiceCategory(long customerID, long clientInvoiceCategoryID) throws ServerArchipelException;

	/**
	 * onlyDefault narrows the result; the list is typed ClientInvoiceCategory.
	 */
	ArrayList<ClientInvoiceCategory> getAllClientInvoiceCategoryForWeb(long customerID, boolean onlyDefault) throws ServerArchipelException;

	/**
	 * Answers with a boolean per customer instead of loading a category.
	 */
	boolean hasDefaultCategory(long customerID) throws ServerArchipelException;
}
