/*
 * Declares persistence for safety checks recorded per truck, kept as children of a parent, with
 * its own create, store and remove calls keyed by the parent ID.
 */
package obvatia.dal.billing;

import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SafetyCheckPerTruck;
import obvatia.dal.IPDPOChild;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of SafetyCheckPerTruck rows; implemented by PDSafetyCheckPerTruck.
 */
public interface IPDSafetyCheckPerTruck extends IPDPOChild<SafetyCheckPerTruck> {

  public void storeSafetyCheckPerTruck(long parentID, PersistentObject po) throws ServerArchipelException;
  /**
   * Names its parameter truckID, where the other methods call it parentID.
   */
  public ArrayList loadAll(long truckID) throws ServerArchipelException;
  /**
   * Returns a long, unlike the void store and remove calls.
   */
  public long createSafetyCheckPerTruck(long parentID, PersistentObject po) throws ServerArchipelException;
  public void removeSafetyCheckPerTruck(long parentID, long safetyCheckID) throws ServerArchipelException;
}
