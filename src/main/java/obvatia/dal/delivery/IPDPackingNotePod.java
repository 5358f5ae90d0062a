/*
 * Extends the generic PackingNotePod delegate with a property-to-column mapping, a retrieval of
 * proof-of-delivery DTOs for a plant and an array of packing-note ids, and an email-status update
 * for one packing note.
 */
package obvatia.dal.delivery;

import java.util.ArrayList;
import obvatia.bl.delivery.PackingNotePod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.delivery.DTOPackingNotePOD;
import obvatia.exceptions.ServerArchipelException;

/**
 * Persistence of PackingNotePod, written from its callers and its PD class.
 */
public interface IPDPackingNotePod extends IPersistenceDelegate<PackingNotePod> {

  public String getDBColumnByProperty(String property);
  public ArrayList<DTOPackingNotePOD> retrieveCollectionProofOfDeliveryProcess(long plantId, long[] packingNoteIds) throws ServerArchipelException;
  public void updateEmailStatus(long packingNoteId, int emailStatus) throws ServerArchipelException;
}
