package obvatia.bl.delivery;

import obvatia.dal.AbsTransactional;
import obvatia.bl.GenericManager;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Manager of the delivery notes for the clients (desktop, printing API).
 */
@Service
@AbsTransactional
@Scope("prototype")
public class DeliveryMgr extends GenericManager {

  private IPDPackingNote pdPackingNote;

  /**
   * The number of containers linked to the delivery note (PACKINGNOTECONTAINER); a note without
   * containers counts as one, so one label or document is always printed.
   */
  public int getNumberOfContainersPerDeliveryNoteWithDefault1(long pnID) throws ServerArchipelException {
    Object count = pdPackingNote.selectOneColumnGeneric("select count(*) from PACKINGNOTECONTAINER where PACKINGNOTE_ID = " + pnID);
    int n = count == null ? 0 : ((Number) count).intValue();
    return n > 0 ? n : 1;
  }
}
