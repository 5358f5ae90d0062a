/*
 * Extends the child-object delegate for ProductConversionCPL with several lookups. These are
 * existence checks and an ID list for phase-in products of a conversion, two grid loads, a unique
 * lookup and phase-out lookups.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.ProductConversion;
import obvatia.bl.customer.ProductConversionCPL;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for product conversion cpl records.
 */
public interface IPDProductConversionCPL extends IPDPOChild<ProductConversionCPL> {

	/**
	 * This check and the next each take only the product conversion ID and return a primitive
	 * boolean.
	 */
	boolean existsRQAForPhaseInProducts(long productConversionId) throws ServerArchipelException;
	boolean existsSDLAmountForPhaseInProducts(long productConversionId) throws ServerArchipelException;
	ArrayList<Long> getAllPhaseInPLDPsForProductConversion(long productConversionId) throws ServerArchipelException;
	/**
	 * Takes the ProductConversion object, while the next overload takes a conversion ID together
	 * with separate customer, product, date and status values.
	 */
	ArrayList<ProductConversionCPL> loadAllForPCCPLGrid(ProductConversion productConversion) throws ServerArchipelException;
	ArrayList<ProductConversionCPL> loadAllForPCCPLGrid(long productConversionId, int customerSelection, 
			long customerId,long sourceProductId, java.sql.Date startDate, int productConversionStatus) throws ServerArchipelException;
	/**
	 * The key is the conversion ID and a product list per distrib point ID taken together.
	 */
	ProductConversionCPL getUnique(long productConversionId, long productListPerDistribPointId) throws ServerArchipelException;
	/**
	 * Returns a primitive long, not a record, for a given product, size definition, finishing
	 * method, distribution point and delivery date.
	 */
	long getPhaseOutConversionProduct(long productID, long sizeDefinitionID, 
      long finMethodID, long distributionPointId, java.sql.Date deliveryDate) throws ServerArchipelException;
	/**
	 * Returns a raw ArrayList, so the compiler does not check the element type.
	 */
	ArrayList getPhaseOutCPLForDIP(long plpdpID) throws ServerArchipelException;
}
