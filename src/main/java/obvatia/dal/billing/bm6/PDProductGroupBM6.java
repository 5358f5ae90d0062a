package obvatia.dal.billing.bm6;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.bl.billing.bm6.ProductGroupBM6;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

/** * PRODUCTGROUPBM6 rows: the product groups billed by Billing Method 6, keyed by the product group id.
 *
 * The BM6 recalculation (recalculateForCustomer, processScheduledRecalculation) is not written yet:
 * nothing in the tree states how the BM6 amounts are derived.
 */
@Repository
@Scope("prototype")
public class PDProductGroupBM6 extends PDSettingsBM6<ProductGroupBM6> implements IPDProductGroupBM6 {

  static final String COLUMNS = "PRODUCTGROUPBM6_ID, SYSTEMUSER_ID, TIMESTAMP";
  private static final String SELECT = "select " + COLUMNS + " from PRODUCTGROUPBM6 ";

  public PDProductGroupBM6() {
    super("PRODUCTGROUPBM6");
  }

  private ProductGroupBM6 readRow(ResultSet rs) throws SQLException {
    ProductGroupBM6 po = new ProductGroupBM6();
    readDataIntoObject(rs, po, 1);
    return po;
  }

  private ArrayList<ProductGroupBM6> rows(String where, Object... params) throws ServerArchipelException {
    return rows(SELECT + where, this::readRow, params);
  }

  @Override
  public ArrayList<ProductGroupBM6> getCollection(SelectionCriteria sc) throws ServerArchipelException {
    String where = getSQLWhere(sc);
    return rows(SELECT + (where == null ? "" : "where " + where) + " order by PRODUCTGROUPBM6_ID", sc, this::readRow);
  }

  @Override
  public void processScheduledRecalculation(PlantProcess plantProcess, ScheduledProcessLogFile scheduledProcessLogFile) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDProductGroupBM6.processScheduledRecalculation is not written yet");
  }

  @Override
  public void recalculateForCustomer(long customerID) throws ServerArchipelException {
    throw new UnsupportedOperationException("PDProductGroupBM6.recalculateForCustomer is not written yet");
  }

}
