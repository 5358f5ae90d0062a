package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDPackingNoteLinePerDelScheme of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDPackingNoteLinePerDelScheme extends IPersistenceDelegate<PackingNoteLinePerDelScheme> {

  /** Sets the delivered quantity of the packing-note line for the delivery scheme. */
  public void updatePackingNoteLinePerDeliverySchemeForBPADelivery(long packingNoteLineId, long deliverySchemeId, int deliveredQty) throws ServerArchipelException;
}
