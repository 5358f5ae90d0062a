/*
 * Stores the containers on a delivery note as PACKINGNOTECONTAINER rows, children of a note that
 * are loaded, counted, numbered, swapped and removed per note. Writes reach the PDPOChild base
 * through create and store. Both share createOrStore because the insert and update templates bind
 * the same eleven values in the same order. Reads go through read, which expects the COLUMNS
 * order, via the base helpers rows and firstRow. Single values come back through id, and direct
 * changes run through execute.
 */
package obvatia.dal.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Container;
import obvatia.bl.delivery.ContainerType;
import obvatia.bl.delivery.CurtainOutscanInfo;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.product.WeighingCategory;
import obvatia.dal.PDPOChild;
import obvatia.dto.pa.PANumberOfContainersDTO;
import obvatia.dto.ra.TransportItemDTO;
import obvatia.exceptions.ExceptionHandlerServer;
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
 * Persists the containers (colli) of a delivery note (PACKINGNOTECONTAINER rows, children of PACKINGNOTE), numbered by
 * their sequence number within the note.
 */
@Repository
@Scope("prototype")
public class PDPackingNoteContainer extends PDPOChild<PackingNoteContainer> implements IPDPackingNoteContainer {

  /**
   * read takes these eleven columns by position in this order: id, note, container, sequence,
   * weighing category, decimals, type, tare, gross, user, time.
   */
  private static final String COLUMNS = "PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, CONTAINER_ID, SEQUENCENUMBER, WEIGHINGCATEGORY_ID, WEIGHTDECIMALS,"
      + " CONTAINERTYPE_ID, TAREWEIGHT, GROSSWEIGHT, SYSTEMUSER_ID, TIMESTAMP";

  public PDPackingNoteContainer() {
    // The id is the last insert column, so the insert and the update both bind it at position 11
    // and createOrStore can fill either statement the same way.
    super("insert into PACKINGNOTECONTAINER (PACKINGNOTE_ID, CONTAINER_ID, SEQUENCENUMBER, WEIGHINGCATEGORY_ID, WEIGHTDECIMALS, CONTAINERTYPE_ID, TAREWEIGHT,"
        + " GROSSWEIGHT, SYSTEMUSER_ID, TIMESTAMP, PACKINGNOTECONTAINER_ID) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        "update PACKINGNOTECONTAINER set PACKINGNOTE_ID = ?, CONTAINER_ID = ?, SEQUENCENUMBER = ?, WEIGHINGCATEGORY_ID = ?, WEIGHTDECIMALS = ?,"
            + " CONTAINERTYPE_ID = ?, TAREWEIGHT = ?, GROSSWEIGHT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTECONTAINER_ID = ?",
        "delete from PACKINGNOTECONTAINER where PACKINGNOTECONTAINER_ID = ?");
    // Removes every container row of one note, keyed by the parent id.
    REMOVE_ALL = "delete from PACKINGNOTECONTAINER where PACKINGNOTE_ID = ?";
    LOAD = "select " + COLUMNS + " from PACKINGNOTECONTAINER where PACKINGNOTECONTAINER_ID = ?";
    LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTECONTAINER where PACKINGNOTECONTAINER_ID = ? for update";
  }

  /**
   * Fills the eleven placeholders of whichever statement it is given. On create it first draws a
   * new id from getTableNextID, so that id lands in position 11.
   */
  private long createOrStore(PreparedStatement stmt, long parentID, PackingNoteContainer po, long sysUserID, boolean create) throws Exception {
    if (create)
      po.setID(getTableNextID("PACKINGNOTECONTAINER"));
    int index = 1;
    // The parent id passed by the base is used when it is above 0; otherwise the note id already
    // on the object is used.
    stmt.setLong(index++, parentID > 0 ? parentID : po.getPackingNoteID());
    setRef(stmt, index++, po.getContainer());
    stmt.setShort(index++, po.getSequenceNumber());
    setRef(stmt, index++, po.getWeighingCategory());
    stmt.setShort(index++, po.getWeightDecimals());
    setRef(stmt, index++, po.getContainerType());
    stmt.setDouble(index++, po.getTareWeight());
    stmt.setDouble(index++, po.getGrossWeight());
    stmt.setLong(index++, sysUserID);
    stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
    stmt.setLong(index++, po.getID());
    // An update that matches no row raises a SQLException carrying NO_DATA_FOUND, so a deleted or
    // wrong id is reported instead of passing unnoticed. An insert never takes this branch.
    if (stmt.executeUpdate() == 0 && !create)
      throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
    // Returns the new id on create and 0 on store.
    return create ? po.getID() : 0;
  }

  @Override
  protected long create(PreparedStatement stmt, long parentID, PackingNoteContainer po, long sysUserID) throws Exception {
    return createOrStore(stmt, parentID, po, sysUserID, true);
  }

  @Override
  protected void store(PreparedStatement stmt, long parentID, PackingNoteContainer po, long sysUserID) throws Exception {
    createOrStore(stmt, parentID, po, sysUserID, false);
  }

  @Override
  protected long getParentID(PersistentObject po) {
    // The parent is the note id held on the child; getErrorMessage uses it as well.
    return ((PackingNoteContainer) po).getPackingNoteID();
  }

  @Override
  protected String getErrorMessage(PersistentObject po) {
    // Gives, for example, Container 17 of delivery note 5.
    return "Container " + po.getID() + " of delivery note " + getParentID(po);
  }

  private PackingNoteContainer read(ResultSet rs) throws SQLException {
    // Positions 1 to 11 follow COLUMNS. An id of 0, which getLong also returns for SQL NULL,
    // becomes a null reference instead of a stub.
    PackingNoteContainer pnc = new PackingNoteContainer(rs.getLong(1));
    pnc.setPackingNoteID(rs.getLong(2));
    long id = rs.getLong(3);
    pnc.setContainer(id > 0 ? new Container(id) : null);
    pnc.setSequenceNumber(rs.getShort(4));
    id = rs.getLong(5);
    pnc.setWeighingCategory(id > 0 ? new WeighingCategory(id) : null);
    pnc.setWeightDecimals(rs.getShort(6));
    id = rs.getLong(7);
    pnc.setContainerType(id > 0 ? new ContainerType(id) : null);
    pnc.setTareWeight(rs.getDouble(8));
    pnc.setGrossWeight(rs.getDouble(9));
    pnc.setSystemUserID(rs.getLong(10));
    pnc.setTimestamp(rs.getTimestamp(11));
    return pnc;
  }

  @Override
  public ArrayList<PackingNoteContainer> loadAll(long parentID) throws ServerArchipelException {
    // Ordered by SEQUENCENUMBER so the list follows the sequence numbers of the note.
    return rows("select " + COLUMNS + " from PACKINGNOTECONTAINER where PACKINGNOTE_ID = ? order by SEQUENCENUMBER", this::read, parentID);
  }

  @Override
  public int getNumberOfContainersPerDeliveryNote(long deliveryNoteCriteria) throws ServerArchipelException {
    // The count comes back as a long from id and is narrowed to int.
    return (int) id("select count(*) from PACKINGNOTECONTAINER where PACKINGNOTE_ID = ?", deliveryNoteCriteria);
  }

  @Override
  public int getNumberOfContainersPerDeliveryNoteWithDefault_1(long deliveryNoteCriteria) throws ServerArchipelException {
    int n = getNumberOfContainersPerDeliveryNote(deliveryNoteCriteria);
    // A note with no containers counts as 1: 0 gives 1, and 3 stays 3.
    return n > 0 ? n : 1;
  }

  /** One more than the highest sequence number of the containers of the note (1 for the first). */
  @Override
  public short getNextAvailableSequenceNrForPackingNote(long pos) throws ServerArchipelException {
    // coalesce turns the empty max of a note with no containers into 0, so the first number is 1.
    // With numbers 1, 2 and 5 it gives 6. The result is narrowed to short.
    return (short) id("select coalesce(max(SEQUENCENUMBER), 0) + 1 from PACKINGNOTECONTAINER where PACKINGNOTE_ID = ?", pos);
  }

  /** Creates the row without the actions around a create. */
  @Override
  public long onlyCreate(PackingNoteContainer packingNoteContainer) throws ServerArchipelException {
    return createInfo(packingNoteContainer);
  }

  /** Whether the container is linked to the note (the callers pass the note's id, then the container's). */
  @Override
  public boolean existsPackingNoteContainerForPN(long deliveryTimeId, long deliverySchemeId) throws ServerArchipelException {
    // True only when the lookup yields an id above 0.
    return id("select PACKINGNOTECONTAINER_ID from PACKINGNOTECONTAINER where PACKINGNOTE_ID = ? and CONTAINER_ID = ?", deliveryTimeId, deliverySchemeId) > 0;
  }

  @Override
  public void disconnectContainerFromDN(long packingNotePackingNoteContainerId, long packingNoteId) throws ServerArchipelException {
    // Both ids must match, so a row id that belongs to another note deletes nothing.
    execute("delete from PACKINGNOTECONTAINER where PACKINGNOTECONTAINER_ID = ? and PACKINGNOTE_ID = ?", packingNotePackingNoteContainerId, packingNoteId);
  }

  /** The first container (by sequence number) of the note, or null. */
  @Override
  public PackingNoteContainer getPackingNoteContainerFromPN(long selectedTransportItemId) throws ServerArchipelException {
    // Same select as loadAll, but only the row with the lowest sequence number is returned.
    return firstRow("select " + COLUMNS + " from PACKINGNOTECONTAINER where PACKINGNOTE_ID = ? order by SEQUENCENUMBER", this::read, selectedTransportItemId);
  }

  @Override
  public void updatePackingNoteContainerForReplacement(long selectedTransportItemId, long oldContainerId, long selectedContainerId) throws ServerArchipelException {
    // Swaps the container on every row of the note that held the old one, stamping the calling
    // user and the current time. If no row matches, the table is unchanged.
    execute("update PACKINGNOTECONTAINER set CONTAINER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID = ? and CONTAINER_ID = ?", selectedContainerId,
        getSysUserID(), new Timestamp(System.currentTimeMillis()), selectedTransportItemId, oldContainerId);
  }

  @Override
  public void deletePNContainerForCancelPackingNote(long selectedTransportItemId, long containerId) throws ServerArchipelException {
    // Removes every row linking this container to the note, whatever its sequence number. The
    // remaining numbers are not renumbered.
    execute("delete from PACKINGNOTECONTAINER where PACKINGNOTE_ID = ? and CONTAINER_ID = ?", selectedTransportItemId, containerId);
  }

  @Override
  public ArrayList getDeliveryNoteContainersForAsciiPrinting(long deliveryNoteId, long customerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getDeliveryNoteContainersForAsciiPrinting is not written yet");
  }

  @Override
  public ArrayList getPackingNoteContainersFromRs(ResultSet rs, boolean fillAllObjs) throws SQLException, ServerArchipelException {
    throw new UnsupportedOperationException("getPackingNoteContainersFromRs is not written yet");
  }

  @Override
  public boolean existsProcessedPackingNoteContainer(long packingNoteContainerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("existsProcessedPackingNoteContainer is not written yet");
  }

  @Override
  public ArrayList<PackingNote> getScannedPackingNoteForContainer(long packingNoteContainerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getScannedPackingNoteForContainer is not written yet");
  }

  @Override
  public ArrayList<TransportItemDTO> getPackingNoteContainersForStop(long stopId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getPackingNoteContainersForStop is not written yet");
  }

  @Override
  public int getNrOfBaglabelsColiForPackingNote(long packingNoteId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getNrOfBaglabelsColiForPackingNote is not written yet");
  }

  @Override
  public PANumberOfContainersDTO getNumberOfContainersForPackingNote(String pn) throws ServerArchipelException {
    // the containers of the packing note with the note number pn
    PANumberOfContainersDTO dto = new PANumberOfContainersDTO();
    // The note number is trimmed and parsed as a long, so " 1042 " matches note 1042. A
    // non-numeric value throws NumberFormatException before any query runs.
    Long count = firstRow("select count(*) from PACKINGNOTECONTAINER PNC join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNC.PACKINGNOTE_ID where PN.NOTENUMBER = ?",
        rs -> rs.getLong(1), Long.parseLong(pn.trim()));
    // A missing result counts as 0 containers.
    dto.setNumberOfContainers(count == null ? 0 : count.intValue());
    return dto;
  }

  @Override
  public void deletePNContainerDSForCancelPackingNote(long selectedTransportItemId) throws ServerArchipelException {
    throw new UnsupportedOperationException("deletePNContainerDSForCancelPackingNote is not written yet");
  }

  @Override
  public void disconnectContainerFromAllDNFromARouteControl(long routeControlId, long containerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("disconnectContainerFromAllDNFromARouteControl is not written yet");
  }

  @Override
  public List<CurtainOutscanInfo> getCurtainOutscans(long packingNoteId) throws ServerArchipelException {
    throw new UnsupportedOperationException("getCurtainOutscans is not written yet");
  }

  @Override
  public boolean isCurtainAlreadyScannedOnPackingNote(long packingNoteId, long containerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("isCurtainAlreadyScannedOnPackingNote is not written yet");
  }

  @Override
  public void deletePackingNoteContainerForPackingNoteAndCurtain(long packingNoteId, long containerId) throws ServerArchipelException {
    throw new UnsupportedOperationException("deletePackingNoteContainerForPackingNoteAndCurtain is not written yet");
  }

  @Override
  public boolean existsCurtainsOnPackingnote(long packingNoteId) throws ServerArchipelException {
    throw new UnsupportedOperationException("existsCurtainsOnPackingnote is not written yet");
  }

  @Override
  public void deletePackingNoteContainerForPackingNoteAndCurtainIDCode(long packingNoteId, String idCodeCurtain) throws ServerArchipelException {
    throw new UnsupportedOperationException("deletePackingNoteContainerForPackingNoteAndCurtainIDCode is not written yet");
  }
}
