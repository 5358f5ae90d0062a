/*
 * Declares persistence for invoice job business units kept as children of a parent, with one
 * method that loads a parent's rows.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.billing.InvoiceJobBusinessUnit;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of InvoiceJobBusinessUnit rows; implemented by PDInvoiceJobBusinessUnit.
 */
public interface IPDInvoiceJobBusinessUnit extends IPDPOChild<InvoiceJobBusinessUnit> {

  public ArrayList loadAll(long parentID) throws ServerArchipelException;
}
