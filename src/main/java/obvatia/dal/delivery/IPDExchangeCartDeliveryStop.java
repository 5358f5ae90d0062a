/*
 * Child persistence contract for ExchangeCartDeliveryStop under IPDPOChild, so each row belongs to
 * a parent id. It restates publicly the child hooks for loading by parent, resolving the parent id
 * and building the error message, and adds a check by cart and date.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.ExchangeCartDeliveryStop;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of ExchangeCartDeliveryStop, written from its callers and its PD class.
 */
public interface IPDExchangeCartDeliveryStop extends IPDPOChild<ExchangeCartDeliveryStop> {

  public ArrayList<ExchangeCartDeliveryStop> loadAll(long parentID) throws ServerArchipelException;
  public boolean existDeliveryStopsForExchangeCart(long exchangeCartID, Date date) throws ServerArchipelException;
  /**
   * Unlike the other delegates' createOrStore, this one declares only SQLException.
   */
  public long createOrStore(PreparedStatement stmt, ExchangeCartDeliveryStop exchangecartdeliverystop, long sysUserID, boolean createOperation) throws SQLException;
  public long getParentID(PersistentObject po);
  public String getErrorMessage(PersistentObject po);
}
