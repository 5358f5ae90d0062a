/*
 * Persistence contract for SizeType, with only the inherited IPersistenceDelegate methods.
 */
package obvatia.dal.product;

import obvatia.bl.product.SizeType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSizeType extends IPersistenceDelegate<SizeType> {

}
