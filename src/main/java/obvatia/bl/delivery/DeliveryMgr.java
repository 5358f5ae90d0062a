package obvatia.bl.delivery;

import obvatia.bl.GenericManager;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * GENERATED-DRAFT
 */
@Service
@Scope("prototype")
public class DeliveryMgr extends GenericManager {

  public int getNumberOfContainersPerDeliveryNoteWithDefault1(long pnID) {
    // TODO-GEN
    return 0;
  }
}
