package obvatia.dal.billing;

import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TurnoverGroup;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDInvoiceLineType extends IPersistenceDelegate<InvoiceLineType> {

  public java.util.List<obvatia.bl.billing.InvoiceLineSubType> getInvoiceLineSubtypePerType(long invoiceLineType) throws ServerArchipelException;
  public InvoiceLineType getInvoiceLineTypeForType(int value) throws ServerArchipelException;
  public TurnoverGroup getTurnoverGroupOfInvoiceLineType(int value) throws ServerArchipelException;
}
