/*
 * Declares the persistence contract for PackingNoteBoxQuantity on top of the generic delegate. It
 * adds a create-or-store on a caller-given statement, a box listing per packing note with
 * selection criteria, a quantity sum per packing-note line, a lookup by line and box label, and a
 * bulk box-quantity update.
 */
package obvatia.dal.delivery;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.PackingNoteBoxQuantity;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * Persistence of PackingNoteBoxQuantity, written from its callers and its PD class.
 */
public interface IPDPackingNoteBoxQuantity extends IPersistenceDelegate<PackingNoteBoxQuantity> {

  /**
   * Unlike the other methods here, it declares the broad Exception, so callers must handle any
   * checked exception and not only ServerArchipelException.
   */
  public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception;
  public ArrayList<PackingNoteBoxQuantity> loadAllDeliveryBoxesForDeliveryNote(long packingNoteID, int boxNumber, SelectionCriteria sc, int boxLabelUsage) throws ServerArchipelException;
  public double getPackingNoteBoxQuantitySum(long packingNoteLineID) throws ServerArchipelException;
  public PackingNoteBoxQuantity loadBoxLabelWithNumber(long packingNoteLineID, long boxLabelID) throws ServerArchipelException;
  public void updateBoxQuantityForPNLAndPNB(long packingNoteID, long uiProductID, long uiSizeDefID, long containerID, boolean forUndo) throws ServerArchipelException;
}
