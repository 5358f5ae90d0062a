package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDPackingNoteLinePerDelScheme of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDPackingNoteLinePerDelScheme extends IPersistenceDelegate<PackingNoteLinePerDelScheme> {

  public void updatePackingNoteLinePerDeliverySchemeForBPADelivery(long id, long id1, boolean flag) throws ServerArchipelException;

  public void updatePackingNoteLinePerDeliverySchemeForBPADelivery(long id, long id1, int value);
}
