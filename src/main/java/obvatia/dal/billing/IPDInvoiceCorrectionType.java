/*
 * Declares a basic persistence delegate that returns every invoice correction type's code keyed by
 * its ID, as a raw HashMap.
 */
package obvatia.dal.billing;

import java.util.HashMap;
import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceCorrectionType extends IPersistenceDelegateBasic {

  public HashMap allInvoiceCorrectionTypesCodePerID() throws ServerArchipelException;
}
