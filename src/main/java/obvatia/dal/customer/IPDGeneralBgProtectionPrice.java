/*
 * Extends the child-object delegate for GeneralBgProtectionPrice with two contract-level lookups
 * that return GenericPrice. One returns a list for a contract product and the other a single price
 * for a date.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.GeneralBgProtectionPrice;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for general bg protection price records.
 */
public interface IPDGeneralBgProtectionPrice extends IPDPOChild<GeneralBgProtectionPrice> {

	/**
	 * Keyed on a contract ID, the ProductListPerCustomer object itself and an int price component.
	 */
	ArrayList<GenericPrice> getAllGeneralBgProtectionPricesForContractProduct(long contractID, 
			ProductListPerCustomer plpc, 
			int priceComponent) throws ServerArchipelException;
	/**
	 * Takes the same key as the list lookup plus a java.sql.Date, and returns one GenericPrice.
	 */
	GenericPrice findContractGeneralBudgetProtectionPrice(long contractID, 
			ProductListPerCustomer plpc, 
			int priceComponent,
			Date date) throws ServerArchipelException;
}
