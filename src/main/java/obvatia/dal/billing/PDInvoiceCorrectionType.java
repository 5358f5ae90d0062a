package obvatia.dal.billing;

import obvatia.bl.PersistentObject;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.HashMap;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/**
 * INVOICECORRECTIONTYPE rows: the kinds of correction that a correction invoice line states, by code.
 */
@Repository
@Scope("prototype")
public class PDInvoiceCorrectionType extends PersistenceDelegate<PersistentObject> implements IPDInvoiceCorrectionType {

  /** The code of each correction type by its id (Long). */
  @Override
  public HashMap allInvoiceCorrectionTypesCodePerID() throws ServerArchipelException {
    // The keys are Long, so a lookup with an Integer key finds nothing. If two rows had the same
    // id, the later row would overwrite the earlier one.
    HashMap<Long, String> map = new HashMap<>();
    // The callback's result is ignored; each row only fills the map.
    rows("select INVOICECORRECTIONTYPE_ID, CODE from INVOICECORRECTIONTYPE", rs -> map.put(rs.getLong(1), rs.getString(2)));
    return map;
  }
}
