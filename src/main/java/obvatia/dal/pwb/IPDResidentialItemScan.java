/*
 * Declares the persistence contract for ResidentialItemScan by binding IPersistenceDelegate to
 * that class and adding scan lookups by item, purchase order line or client, workstation codes,
 * inscan creation and updates that link a scan to a note and a note line. Timestamps use
 * java.sql.Timestamp, and one query is filtered through a SelectionCriteria object. Every method
 * declares ServerArchipelException, and one also declares SQLException.
 */
package obvatia.dal.pwb;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.pwb.ResidentialItemScan;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.pwb.DTOResidentialItemScan;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public interface IPDResidentialItemScan extends IPersistenceDelegate<ResidentialItemScan>
{

    public Timestamp getLastResidentialItemScanDate(long uniqueResidentialItemId) throws ServerArchipelException;

    /**
     * The two "last scan" lookups take the item ID under different parameter names, and this one
     * returns a long rather than a Timestamp.
     */
    public long getLastResidentialItemScanID(long residentialItemId) throws ServerArchipelException;

    /**
     * Takes a java.sql.Timestamp as input together with a String code, and returns a long.
     */
    public long getResidentialItemScanDate(long purchaseOrderLineId, String code, Timestamp timestamp) throws ServerArchipelException;

    /**
     * The note is passed as a String, while the line is identified by a long ID.
     */
    public void updateResidentialItemScanClientDeliveryNoteLine(long clientDeliveryNoteLineId, String clientDelNote) throws ServerArchipelException;

    public ArrayList<DTOResidentialItemScan> getScansForUniqueItem(long uniqueItemId) throws ServerArchipelException;

    public ArrayList<String> getOutscanWorkstationsCodes(long plantId) throws ServerArchipelException;

    /**
     * The only method in this interface that also declares java.sql.SQLException, so callers must
     * handle both checked exceptions.
     */
    public void processCreateResidentialInscan(PlantProcess plantProcess) throws SQLException, ServerArchipelException;

    public List<ResidentialItemScan> getResidentialItemScansForClient(SelectionCriteria crit, long clientID) throws ServerArchipelException;

    public List<ResidentialItemScan> getSpecialResidentialScansForClientBU(long clientId, long businessUnitId) throws ServerArchipelException;

    /**
     * Takes three long IDs in the order scan, note, note line, the same order as updateForExtraBox
     * below.
     */
    public void linkResidentialItemScanTOClientDeliveryNoteLine(long scanId, long cdnId, long cdnlId) throws ServerArchipelException;

    public void updateForExtraBox(long scanId, long cdnId, long cdnlId) throws ServerArchipelException;

    public ResidentialItemScan getLastResidentialItemScanForRepair(long residentialItemId) throws ServerArchipelException;

}
