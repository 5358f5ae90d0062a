package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * GENERATED-DRAFT
 */
@Service
@Scope("prototype")
public class StockCountingService extends GenericService {

  public void processInternetOrdersWithTrans(Object object, long customerID, Object object2, long webUser, boolean flag, Object object5, Object object6, Object object7, Object object8, boolean flag9) {
    // TODO-GEN
  }
}
