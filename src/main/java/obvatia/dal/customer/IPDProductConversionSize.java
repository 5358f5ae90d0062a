/*
 * Declares the persistence contract for ProductConversionSize children on top of IPDPOChild,
 * adding lookups keyed by a product conversion id and a source size id.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import java.util.HashMap;
import obvatia.bl.customer.ProductConversionSize;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence delegate contract for product conversion size records.
 */
public interface IPDProductConversionSize extends IPDPOChild<ProductConversionSize> {

	/**
	 * Takes a wearer inventory id on top of the conversion and source size pair that
	 * getProductConversionSize uses, and returns a size id as a long.
	 */
	long getSizeToConvertTo(long productConversionID, long sourceSizeID, long wearerinventoryId) throws ServerArchipelException;
	ArrayList loadInfoForAllProdConversionSizes(HashMap allProdConv) throws ServerArchipelException;
	ProductConversionSize getProductConversionSize(long productConversionID, long sourceSizeID) throws ServerArchipelException;
}
