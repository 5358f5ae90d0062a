/*
 * Contract for finishing methods set per client and product, typed to ClientProdFinishingMethod.
 * Its calls are keyed by customer, client, product and finishing method ids. Some return clients,
 * rows or finishing methods, one returns an int count, one returns a long, and two change rows
 * without returning anything.
 */
package obvatia.dal.pwb;
import org.springframework.stereotype.Repository;
import java.util.ArrayList;
import java.sql.Timestamp;
import java.sql.SQLException;
import java.sql.ResultSet;
import java.sql.PreparedStatement;
import java.sql.Date;
import java.sql.Connection;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.customer.IPDProductListPerCustomer;
import obvatia.dal.Transaction;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.PDPOChild;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.DbUtils;
import obvatia.bl.pwb.Client;
import obvatia.bl.product.Product;
import obvatia.bl.customer.Language;
import obvatia.bl.PersistentObject;
import obvatia.bl.DescriptionObject;

import java.util.List;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.pwb.ClientProdFinishingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDClientProdFinishingMethod extends IPersistenceDelegate<ClientProdFinishingMethod> {


	/**
	 * Returns a single long per customer, not a list.
	 */
	long getClientWithProductFinishingMethodFilter(long customerID) throws ServerArchipelException;

	List<Client> getClientsWithProductFinishingMethodForCustomer(long customerID, long clientID) throws ServerArchipelException;

	/**
	 * Takes a source and a target client id and returns the source rows as a List, leaving the
	 * copying to the caller.
	 */
	List<ClientProdFinishingMethod> getClientProductFinishingMethodToCopy(long fromClientID, long toClientID) throws ServerArchipelException;

	/**
	 * Adds a language id to the customer, product and client ids and returns FinishingMethod
	 * objects.
	 */
	List<FinishingMethod> getFinishingMethodsPerProductFMFilter(long customerID, long idProduct, long languageID, long clientID) throws ServerArchipelException;

	/**
	 * The two moved-client queries take the same source client and target customer ids and differ
	 * only in which rows they select.
	 */
	ArrayList<ClientProdFinishingMethod> getMovedClientFilterNotInTargetPLPC(long fromClientID, long toCustomerID) throws ServerArchipelException;

	ArrayList<ClientProdFinishingMethod> getMovedClientFilterStandardInTargetPLPC(long fromClientID, long toCustomerID) throws ServerArchipelException;

	/**
	 * The count, the removal and getALLClientProductFinishingMethodFilter all take the same
	 * customer, product and finishing method ids.
	 */
	int getNumberOfClientProductFinishingMethodsForPLPC(long customerID, long productID, long finishingMethodID) throws ServerArchipelException;

	void removeAllForPLPC(long customerID, long productID, long finishingMethodID) throws ServerArchipelException;

	/**
	 * Takes a standard finishing method id next to the ids of the rows to be removed, and returns
	 * nothing.
	 */
	void updateURIBeforeRemove(long clientID, long productID, long finishingMethodID, long standardFMID) throws ServerArchipelException;

	/**
	 * Returns ids as Long values, not loaded objects.
	 */
	ArrayList<Long> getALLClientProductFinishingMethodFilter(long customerID, long productID, long finishingMethodID) throws ServerArchipelException;
}
