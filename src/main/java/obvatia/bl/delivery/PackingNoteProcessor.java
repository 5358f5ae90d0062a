package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import obvatia.bl.plant.Plant;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.PropertiesChecked;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Processes a packed delivery (packing) note of a plant (DeliveryService.processDeliveryNote) and hands it back loaded,
 * with its customer, for the consignment note that follows.
 */
@Service
@Scope("prototype")
public class PackingNoteProcessor extends GenericService {

  /**
   * process reads all three of these fields, so each must be set before process runs.
   */
  private IPDPackingNote pdPackingNote;
  private IPDCustomer pdCustomer;
  private DeliveryService deliveryService;

  /**
   * The note with the id, loaded with its customer, after processing; processingParameters' "onSiteInventory" is
   * passed on as processDeliveryNote's last flag. The Inwatec packing passes no progress listener and null for
   * object3.
   */
  public PackingNote process(ProxyCallbackProgressListener proxyPL, long iD, Plant p, Object object3, PropertiesChecked processingParameters)
      throws ServerArchipelException {
    // Only the id is set at first. loadInfo must fill the note before processing, so
    // processDeliveryNote works on the stored note and not a bare id.
    PackingNote pn = new PackingNote(iD);
    pdPackingNote.loadInfo(pn);
    // The fourth argument is always false here. A null processingParameters counts as
    // onSiteInventory false.
    deliveryService.processDeliveryNote(proxyPL, pn, p, false,
        processingParameters != null && processingParameters.getBooleanProperty("onSiteInventory", false));
    // A note without a customer is returned as it is. The customer is loaded only after
    // processing.
    if (pn.getCustomer() != null) {
      pdCustomer.loadInfo(pn.getCustomer());
    }
    return pn;
  }
}
