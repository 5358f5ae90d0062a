package obvatia.dal.billing;

import obvatia.bl.billing.VertexTransactionLog;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDVertexTransactionLog extends IPersistenceDelegate<VertexTransactionLog> {

  public void updateErrorCauseAndType(long id, String text, String text2) throws ServerArchipelException;
  public void updateErrorTextForInvoiceAndLine(long id, long id1, int value, String text) throws ServerArchipelException;
}
