package obvatia.dal.scan;

import obvatia.bl.plant.Plant;
import obvatia.bl.scan.ProductionProcessBuffer;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.scan.UniqueItemBufferInfo;
import obvatia.bl.session.AppServer;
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
import java.util.TreeMap;

/**
 * Persists the stays of unique items in the production-process buffers of a plant (UNIQUEITEMBUFFERINFO): when an item
 * entered a buffer and when it left it (EXITTIMESTAMP null while it is in it).
 */
@Repository
@Scope("prototype")
public class PDUniqueItemBufferInfo extends PersistenceDelegate<UniqueItemBufferInfo> implements IPDUniqueItemBufferInfo {

  /**
   * bindFields fills the six columns after the ID in the order of TABLE_FIELDS, so that order, the
   * seven placeholders of CREATE and the set list of STORE must stay aligned. STORE's ID
   * placeholder comes last, after the six bound columns.
   */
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
    // TIMESTAMP is the time of this write, not a value held by the object.
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    return index;
  }

  @Override
  public int readDataIntoObject(ResultSet rs, UniqueItemBufferInfo po, int startIndex) throws SQLException {
    int index = startIndex;
    po.setID(rs.getLong(index++));
    long refID = optLong(rs, index++);
    // A negative value from optLong is taken as no reference, so the item or buffer is left null.
    po.setUniqueItem(refID < 0 ? null : new UniqueItem(refID));
    refID = optLong(rs, index++);
    po.setProductionProcessBuffer(refID < 0 ? null : new ProductionProcessBuffer(refID));
    po.setEntryTimestamp(rs.getTimestamp(index++));
    po.setExitTimestamp(rs.getTimestamp(index++));
    // SYSTEMUSER_ID and TIMESTAMP are not read into the object. The index still moves past them,
    // so the returned index follows all seven columns of this row.
    index += 2;
    return index;
  }

  /** The hours of the UHF monitor's graphs when the caller gives none (-1). */
  static final String GRAPH_HOURS_SETTING = "UHFMONITORGRAPHTIMEWINDOW";
  /** The number of products the buffer details list. */
  static final int TOP_PRODUCTS = 10;
  /**
   * One hour in milliseconds (3,600,000).
   */
  static final long HOUR = 3600_000L;

  /**
   * The items in the buffer of the plant now (entered, not left), of the product group, product and size of the filter
   * (a filter value of 0 or less, or no filter, selects all).
   */
  @Override
  public int getNumberOfItemsInBuffer(long iD, long plantID, FilterOptionsMonitorSelectionDTO filterOptions) throws ServerArchipelException {
    List<Object> params = new ArrayList<>();
    return (int) id("select count(*)" + fromBuffer(iD, plantID, filterOptions, params) + " and B.ENTRYTIMESTAMP is not null and B.EXITTIMESTAMP is null",
        params.toArray());
  }

  /**
   * The from and where clauses of the stays in the buffer of the plant of the items of the filter (B the stay, UI the item,
   * P its product), their values added to params.
   */
  private static String fromBuffer(long bufferID, long plantID, FilterOptionsMonitorSelectionDTO filterOptions, List<Object> params) {
    // Each placeholder's value is added to params in SQL order: buffer, then plant, then the
    // filter's values. Callers add their own values before or after these, depending on where
    // their placeholders sit in the SQL. The left join keeps items without a product, unless the
    // product group filter is set.
    StringBuilder sql = new StringBuilder(" from UNIQUEITEMBUFFERINFO B join PRODUCTIONPROCESSBUFFER PPB on PPB.PRODUCTIONPROCESSBUFFER_ID = B.PRODUCTIONPROCESSBUFFER_ID"
        + " join UNIQUEITEM UI on UI.UNIQUEITEM_ID = B.UNIQUEITEM_ID left join PRODUCT P on P.PRODUCT_ID = UI.PRODUCT_ID"
        + " where B.PRODUCTIONPROCESSBUFFER_ID = ? and PPB.PLANT_ID = ?");
    params.add(bufferID);
    params.add(plantID);
    // A null filter, or a filter value of 0 or less, adds no condition.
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
    return sql.toString();
  }

  /** The start of the graphs' window: the hours given (or those of the plant's setting for -1) before the current hour ends. */
  private static long windowStart(long plantID, int hours, long windowEnd) throws ServerArchipelException {
    // Any value of 0 or less uses the setting. With 24 hours and a window end of 15:00, the start
    // is 15:00 the day before.
    int h = hours > 0 ? hours : AppServer.getInstance().getIntSettingValue(new Plant(plantID), GRAPH_HOURS_SETTING);
    return windowEnd - h * HOUR;
  }

  /** The end of the current hour: the graphs' points are whole hours. */
  private static long windowEnd() {
    // The hour is counted from the epoch, so boundaries are whole UTC hours. For example, 14:20
    // gives 15:00, and exactly 14:00 gives 15:00 as well.
    return (System.currentTimeMillis() / HOUR + 1) * HOUR;
  }

  /** The stays (entry and exit time, exit null while in the buffer) of the items of the filter in the buffer that overlap the window. */
  private static List<Timestamp[]> stays(long plantID, long bufferID, FilterOptionsMonitorSelectionDTO filterOptions, long start, long end)
      throws ServerArchipelException {
    List<Object> params = new ArrayList<>();
    // This selects stays that overlap the window: entered before its end, and not yet left or left
    // at or after its start. ENTRYTIMESTAMP < ? also drops rows without an entry, so stay[0] is
    // never null.
    String sql = "select B.ENTRYTIMESTAMP, B.EXITTIMESTAMP" + fromBuffer(bufferID, plantID, filterOptions, params)
        + " and B.ENTRYTIMESTAMP < ? and (B.EXITTIMESTAMP is null or B.EXITTIMESTAMP >= ?)";
    // The end is bound before the start, matching the order of the two placeholders.
    params.add(new Timestamp(end));
    params.add(new Timestamp(start));
    return rows(sql, rs -> new Timestamp[] { rs.getTimestamp(1), rs.getTimestamp(2) }, params.toArray());
  }

  /** Per hour of the window (hours, -1: the plant's setting): the items of the filter that entered and that left the buffer in it. */
  @Override
  public List<InfluxOutfluxGraphValueDTO> findInfluxOutfluxGraphValuesForProductionProcessBuffer(long plantID, long bufferID,
      FilterOptionsMonitorSelectionDTO filterOptions, int hours) throws ServerArchipelException {
    long end = windowEnd();
    long start = windowStart(plantID, hours, end);
    List<Timestamp[]> stays = stays(plantID, bufferID, filterOptions, start, end);
    List<InfluxOutfluxGraphValueDTO> result = new ArrayList<>();
    // There is one point for each hour [hour, hour + HOUR) of the window, keyed by its start.
    // Stays that entered before the window are fetched but count in no hour's influx.
    for (long hour = start; hour < end; hour += HOUR) {
      int in = 0;
      int out = 0;
      for (Timestamp[] stay : stays) {
        if (stay[0].getTime() >= hour && stay[0].getTime() < hour + HOUR)
          in++;
        if (stay[1] != null && stay[1].getTime() >= hour && stay[1].getTime() < hour + HOUR)
          out++;
      }
      result.add(new InfluxOutfluxGraphValueDTO(hour, in, out));
    }
    return result;
  }

  /** The items of the filter in the buffer now, per number of whole hours they have been in it. */
  @Override
  public List<TimeInBufferGraphDTO> findTimeInBufferGraphValuesForProductionProcessBuffer(long plantID, long bufferID,
      FilterOptionsMonitorSelectionDTO filterOptions) throws ServerArchipelException {
    List<Object> params = new ArrayList<>();
    String sql = "select B.ENTRYTIMESTAMP" + fromBuffer(bufferID, plantID, filterOptions, params) + " and B.ENTRYTIMESTAMP is not null and B.EXITTIMESTAMP is null";
    long now = System.currentTimeMillis();
    TreeMap<Integer, Integer> perHours = new TreeMap<>();
    // Hours are floored: an item that entered 2h30m ago counts under 2. The TreeMap orders the
    // points by ascending hours, and hours without items get no point.
    for (Object entry : column(sql, params.toArray()))
      perHours.merge((int) ((now - ((Timestamp) entry).getTime()) / HOUR), 1, Integer::sum);
    List<TimeInBufferGraphDTO> result = new ArrayList<>();
    perHours.forEach((h, n) -> result.add(new TimeInBufferGraphDTO(h, n)));
    return result;
  }

  /** The products with the most items (of the filter) in the buffer now, most first, with the description in the session's language. */
  @Override
  public List<ProductPerProcessBufferDTO> findTopProductsPerProcessBuffer(long plantID, long bufferID, FilterOptionsMonitorSelectionDTO filterOptions)
      throws ServerArchipelException {
    List<Object> params = new ArrayList<>();
    // The language ID is bound first because the description sub-select comes before the from
    // clause's placeholders.
    params.add(getSession().getCurrentLanguage().getID());
    String sql = "select UI.PRODUCT_ID, P.CODE, " + getCFsDescriptionSubSelect("UI.PRODUCT_ID", "PRODUCT") + ", count(*)"
        + fromBuffer(bufferID, plantID, filterOptions, params) + " and B.ENTRYTIMESTAMP is not null and B.EXITTIMESTAMP is null"
        + " group by UI.PRODUCT_ID, P.CODE order by 4 desc, P.CODE";
    List<ProductPerProcessBufferDTO> result = rows(sql, rs -> new ProductPerProcessBufferDTO(rs.getLong(1), rs.getString(2), rs.getString(3), rs.getInt(4)),
        params.toArray());
    // All groups are fetched and cut here. The sublist is copied so that the full list is not held
    // through the view.
    return result.size() > TOP_PRODUCTS ? new ArrayList<>(result.subList(0, TOP_PRODUCTS)) : result;
  }

  /**
   * Per hour of the window (hours, -1: the plant's setting): the items of the filter in the buffer at its end; none when no item
   * of the filter was in the buffer in the window.
   */
  @Override
  public List<BufferSizeTrendGraphValueDTO> getTrendGraphValuesForProductionProcessBuffer(long plantID, long bufferID,
      FilterOptionsMonitorSelectionDTO filterOptions, int hours) throws ServerArchipelException {
    long end = windowEnd();
    long start = windowStart(plantID, hours, end);
    List<Timestamp[]> stays = stays(plantID, bufferID, filterOptions, start, end);
    List<BufferSizeTrendGraphValueDTO> result = new ArrayList<>();
    // An empty list, not zeros, is returned when nothing overlaps the window. The
    // ZeroScansInBuffer method gives the all-zero points.
    if (stays.isEmpty())
      return result;
    // Points fall at the end of each hour, from start + HOUR through end, so there are as many
    // points as hours. An item counts if it entered before the point and had not left before it.
    // An exit exactly at the point still counts it as in.
    for (long hour = start + HOUR; hour <= end; hour += HOUR) {
      int items = 0;
      for (Timestamp[] stay : stays) {
        if (stay[0].getTime() < hour && (stay[1] == null || stay[1].getTime() >= hour))
          items++;
      }
      result.add(new BufferSizeTrendGraphValueDTO(hour, items));
    }
    return result;
  }

  /** The trend of a buffer without items in the window: each hour of it (hours, -1: the plant's setting) with none. */
  @Override
  public List<BufferSizeTrendGraphValueDTO> getTrendGraphValuesForProductionProcessBufferZeroScansInBuffer(long plantID, long bufferID, int hours)
      throws ServerArchipelException {
    long end = windowEnd();
    List<BufferSizeTrendGraphValueDTO> result = new ArrayList<>();
    // These are the same points as the trend's, from start + HOUR through end, all with 0.
    for (long hour = windowStart(plantID, hours, end) + HOUR; hour <= end; hour += HOUR)
      result.add(new BufferSizeTrendGraphValueDTO(hour, 0));
    return result;
  }
}
