/*
 * Declares persistence for payment transaction details kept as children of a parent: loading a
 * parent's rows and resolving a detail's parent ID and error message.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.PaymentTransactionDetail;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of PaymentTransactionDetail rows; implemented by PDPaymentTransactionDetail.
 */
public interface IPDPaymentTransactionDetail extends IPDPOChild<PaymentTransactionDetail> {

  public ArrayList loadAll(long parentID) throws ServerArchipelException;
  public long getParentID(PersistentObject po);
  public String getErrorMessage(PersistentObject po);
}
