package obvatia.dal.delivery;

import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * Persists the split of a packing-note line over the delivery schemes it delivers for
 * (PACKINGNOTELINEPERDELSCHEME: to be delivered and delivered quantity per scheme).
 */
@Repository
@Scope("prototype")
public class PDPackingNoteLinePerDelScheme extends PersistenceDelegate<PackingNoteLinePerDelScheme> implements IPDPackingNoteLinePerDelScheme {

  /** Sets the delivered quantity of the packing-note line for the delivery scheme (bulk packing assistant). */
  @Override
  public void updatePackingNoteLinePerDeliverySchemeForBPADelivery(long packingNoteLineId, long deliverySchemeId, int deliveredQty) throws ServerArchipelException {
    // Only DELIVEREDQTY and the audit columns are set; the to-be-delivered quantity stays as it
    // is. The count of changed rows is not checked, so a line and scheme pair with no row changes
    // nothing.
    execute("update PACKINGNOTELINEPERDELSCHEME set DELIVEREDQTY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTELINE_ID = ? and DELIVERYSCHEME_ID = ?",
        deliveredQty, getSysUserID(), new java.sql.Timestamp(System.currentTimeMillis()), packingNoteLineId, deliverySchemeId);
  }
}
