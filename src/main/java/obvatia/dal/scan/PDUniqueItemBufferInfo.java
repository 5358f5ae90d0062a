package obvatia.dal.scan;

import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemBufferInfo;
import obvatia.dal.PersistenceDelegate;
import obvatia.dto.uhf.BufferSizeTrendGraphValueDTO;
import obvatia.dto.uhf.FilterOptionsMonitorSelectionDTO;
import obvatia.dto.uhf.InfluxOutfluxGraphValueDTO;
import obvatia.dto.uhf.ProductPerProcessBufferDTO;
import obvatia.dto.uhf.TimeInBufferGraphDTO;
import obvatia.exceptions.ServerArchipelException;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Repository;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Persists the stays of unique items in the production-process buffers of a plant (UNIQUEITEMBUFFERINFO): when an item
 * entered a buffer and when it left it (EXITTIMESTAMP null while it is in it).
 */
@Repository
@Scope("prototype")
public class PDUniqueItemBufferInfo extends PersistenceDelegate<UniqueItemBufferInfo> implements IPDUniqueItemBufferInfo {

  public PDUniqueItemBufferInfo() {
    TABLE_FIELDS = "UNIQUEITEMBUFFERINFO_ID, UNIQUEITEM_ID, PRODUCTIONPROCESSBUFFER_ID, ENTRYTIMESTAMP, EXITTIMESTAMP, SYSTEMUSER_ID, TIMESTAMP";
    ID_TABLE = "UNIQUEITEMBUFFERINFO";
    CREATE = "insert into UNIQUEITEMBUFFERINFO (" + TABLE_FIELDS + ") values (" + getParams(7) + ")";
    LOAD = "select " + TABLE_FIELDS + " from UNIQUEITEMBUFFERINFO where UNIQUEITEMBUFFERINFO_ID = ?";
    STORE = "update UNIQUEITEMBUFFERINFO set UNIQUEITEM_ID = ?, PRODUCTIONPROCESSBUFFER_ID = ?, ENTRYTIMESTAMP = ?, EXITTIMESTAMP = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ?"
        + " where UNIQUEITEMBUFFERINFO_ID = ?";
    REMOVE = "delete from UNIQUEITEMBUFFERINFO where UNIQUEITEMBUFFERINFO_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEMBUFFERINFO where UNIQUEITEMBUFFERINFO_ID = ? for update";
  }

  @Override
  protected int bindFields(PreparedStatement stmt, UniqueItemBufferInfo po, long sysUserID, int index) throws SQLException {
    setRef(stmt, index++, po.getUniqueItem());
    setRef(stmt, index++, po.getProductionProcessBuffer());
    stmt.setTimestamp(index++, po.getEntryTimestamp());
    stmt.setTimestamp(index++, po.getExitTimestamp());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, UniqueItemBufferInfo po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    long refID = optLong(rs, index++);
    po.setUniqueItem(refID < 0 ? null : new UniqueItem(refID));
    refID = optLong(rs, index++);
    po.setProductionProcessBuffer(refID < 0 ? null : new ProductionProcessBuffer(refID));
    po.setEntryTimestamp(rs.getTimestamp(index++));
    po.setExitTimestamp(rs.getTimestamp(index++));
    index += 2;
    return index;
  }

  /**
   * The items in the buffer of the plant now (entered, not left), of the product group, product and size of the filter
   * (a filter value of 0 or less, or no filter, selects all).
   */
  @Override
  public int getNumberOfItemsInBuffer(long iD, long plantID, FilterOptionsMonitorSelectionDTO filterOptions) throws ServerArchipelException {
    StringBuilder sql = new StringBuilder("select count(*) from UNIQUEITEMBUFFERINFO B join PRODUCTIONPROCESSBUFFER PPB on PPB.PRODUCTIONPROCESSBUFFER_ID = B.PRODUCTIONPROCESSBUFFER_ID"
        + " join UNIQUEITEM UI on UI.UNIQUEITEM_ID = B.UNIQUEITEM_ID left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID"
        + " where B.PRODUCTIONPROCESSBUFFER_ID = ? and PPB.PLANT_ID = ? and B.ENTRYTIMESTAMP is not null and B.EXITTIMESTAMP is null");
    List<Object> params = new ArrayList<>();
    params.add(iD);
    params.add(plantID);
    if (filterOptions != null) {
      if (filterOptions.getProductGroupID() > 0) {
        sql.append(" and P.PRODUCTGROUP_ID = ?");
        params.add(filterOptions.getProductGroupID());
      }
      if (filterOptions.getProductID() > 0) {
        sql.append(" and UI.PRODUCT_ID = ?");
        params.add(filterOptions.getProductID());
      }
      if (filterOptions.getSizeDefinitionID() > 0) {
        sql.append(" and UI.SIZEDEFINITION_ID = ?");
        params.add(filterOptions.getSizeDefinitionID());
      }
    }
    return (int) id(sql.toString(), params.toArray());
  }

  @Override
  public List<InfluxOutfluxGraphValueDTO> findInfluxOutfluxGraphValuesForProductionProcessBuffer(long id, long id1, FilterOptionsMonitorSelectionDTO filterOptionsMonitorSelectionDTO,
      int value) throws ServerArchipelException {
    throw new UnsupportedOperationException("findInfluxOutfluxGraphValuesForProductionProcessBuffer is not written yet");
  }

  @Override
  public List<TimeInBufferGraphDTO> findTimeInBufferGraphValuesForProductionProcessBuffer(long id, long id1, FilterOptionsMonitorSelectionDTO filterOptionsMonitorSelectionDTO)
      throws ServerArchipelException {
    throw new UnsupportedOperationException("findTimeInBufferGraphValuesForProductionProcessBuffer is not written yet");
  }

  @Override
  public List<ProductPerProcessBufferDTO> findTopProductsPerProcessBuffer(long id, long id1, FilterOptionsMonitorSelectionDTO filterOptionsMonitorSelectionDTO)
      throws ServerArchipelException {
    throw new UnsupportedOperationException("findTopProductsPerProcessBuffer is not written yet");
  }

  @Override
  public List<BufferSizeTrendGraphValueDTO> getTrendGraphValuesForProductionProcessBuffer(long id, long id1, FilterOptionsMonitorSelectionDTO filterOptionsMonitorSelectionDTO,
      int value) throws ServerArchipelException {
    throw new UnsupportedOperationException("getTrendGraphValuesForProductionProcessBuffer is not written yet");
  }

  @Override
  public List<BufferSizeTrendGraphValueDTO> getTrendGraphValuesForProductionProcessBufferZeroScansInBuffer(long id, long id1, int value) throws ServerArchipelException {
    throw new UnsupportedOperationException("getTrendGraphValuesForProductionProcessBufferZeroScansInBuffer is not written yet");
  }
}
