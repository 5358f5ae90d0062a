package obvatia.bl.delivery;

import obvatia.bl.GenericService;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * StockCountingService of the delivery, scanning and plant part, written from its callers.
 */
@Service
@Scope("prototype")
public class StockCountingService extends GenericService {

  public void processInternetOrdersWithTrans(Object object, long customerID, Object object2, long webUser, boolean flag, Object object5, Object object6, Object object7, Object object8, boolean flag9) {
    throw new UnsupportedOperationException("StockCountingService.processInternetOrdersWithTrans is not written yet");
  }
}
