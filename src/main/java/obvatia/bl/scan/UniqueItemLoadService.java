package obvatia.bl.scan;

import obvatia.bl.GenericService;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * UniqueItemLoadService of the delivery, scanning and plant part, written from its callers.
 */
@Service
@Scope("prototype")
public class UniqueItemLoadService extends GenericService {

  public void loadRepairPointerInfoIntoUniqueItem(UniqueItemNonPool uinp) {
    throw new UnsupportedOperationException("UniqueItemLoadService.loadRepairPointerInfoIntoUniqueItem is not written yet");
  }
}
