package obvatia.bl.scan;

import obvatia.bl.GenericService;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * GENERATED-DRAFT
 */
@Service
@Scope("prototype")
public class UniqueItemLoadService extends GenericService {

  public void loadRepairPointerInfoIntoUniqueItem(UniqueItemNonPool uinp) {
    // TODO-GEN
  }
}
