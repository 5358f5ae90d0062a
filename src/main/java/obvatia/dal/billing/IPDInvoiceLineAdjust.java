/*
 * Declares a basic persistence delegate that stores a raw list of invoice line adjustments under
 * one ID.
 */
package obvatia.dal.billing;

import java.util.List;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceLineAdjust extends IPersistenceDelegateBasic {

  public void storeAll(long id, List list) throws ServerArchipelException;
}
