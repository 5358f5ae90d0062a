/*
 * Declares a basic persistence delegate for plant invoice line types and adds no methods.
 */
package obvatia.dal.billing;

import obvatia.dal.IPersistenceDelegateBasic;
import obvatia.exceptions.ServerArchipelException;

public interface IPDPlantInvoiceLineType extends IPersistenceDelegateBasic {

}
