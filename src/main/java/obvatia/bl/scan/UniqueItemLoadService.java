package obvatia.bl.scan;

import obvatia.bl.GenericService;
import obvatia.dal.scan.IPDUniqueItemFlag;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Loads what the web portal shows of a garment beyond the garment itself.
 */
@Service
@Scope("prototype")
public class UniqueItemLoadService extends GenericService {

  private IPDUniqueItemFlag pdUniqueItemFlag;

  /** The repairs pointed out on the garment: its flags that the repair scan uses. */
  public void loadRepairPointerInfoIntoUniqueItem(UniqueItemNonPool uinp) throws ServerArchipelException {
    SelectionCriteria sc = new SelectionCriteria();
    // Selects only the given item's flags, by its ID; with a single condition the AND joins
    // nothing.
    sc.addCondition("UIF.UNIQUEITEM_ID", SelectionCriteria.EQUAL, Long.valueOf(uinp.getID()), SelectionCriteria.AND);
    // Replaces the item's repair pointers with the loaded list.
    uinp.setAllRepairPointers(pdUniqueItemFlag.getAllRepairPointers(sc));
  }
}
