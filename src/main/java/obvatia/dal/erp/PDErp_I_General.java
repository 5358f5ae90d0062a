package obvatia.dal.erp;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * Base of the ERP interface tables (ERP_I_*): rows that the ERP system writes for the server to
 * take over. Each row carries TRANSFER_ID and TRANSFER_STATUS (0 new, 1 taken over, 2 failed); the
 * subclasses map their table and find the server object that a row corresponds to.
 */
public abstract class PDErp_I_General<T extends PersistentObject> extends PersistenceDelegate<T> {

  /** Transfer statuses of an interface row. */
  public static final int TRANSFER_STATUS_NEW = 0;
  /**
   * These values are stored in TRANSFER_STATUS. getSqlStatement picks only status 0, so a row set
   * to 1 or 2 is not taken over again.
   */
  public static final int TRANSFER_STATUS_DONE = 1;
  public static final int TRANSFER_STATUS_FAILED = 2;

  /** The server object (customer, cost centre, department ...) that the interface row maps to. */
  public abstract PersistentObject getAbsObjectForErpObject(long erpObjectId) throws ServerArchipelException;

  /** A one-line description of the server object, for the transfer log. */
  public abstract <U extends PersistentObject> String getInfo(U d);

  /** The query of the interface rows still to take over (transfer status 0). */
  protected abstract String getSqlStatement();
}
