/*
 * Declares the persistence contract for UniqueResidentialItem by binding IPersistenceDelegate to
 * that class and adding ID-code lookups, existence checks, secondary-ID handling, production and
 * batch information, client and invoice queries and web DTO loads. Primary and secondary ID codes
 * are passed as Strings, and many lookups come as overloads whose longer forms add flags or
 * filters. Two methods declare plain Exception, and every other method declares
 * ServerArchipelException.
 */
package obvatia.dal.pwb;

import obvatia.bl.applicationaccess.UniqueIdConfiguration;
import obvatia.bl.pwb.Client;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLineScan;
import obvatia.bl.pwb.DTOURIMissingItem;
import obvatia.bl.pwb.SortingCabinetBox;
import obvatia.bl.pwb.URIScanInfo;
import obvatia.bl.pwb.UniqueResidentialItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.pwb.DTOCustomerSpecialScansOnBatch;
import obvatia.dto.pwb.DTOUniqueResidentialItemWeb;
import obvatia.dto.si.SIUniqueResidentialItemDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.util.ArrayList;
import java.util.List;

public interface IPDUniqueResidentialItem extends IPersistenceDelegate<UniqueResidentialItem>
{
    public void moveToClient(long newUniqueResItemId, long newClientId, UniqueResidentialItem newClient, boolean isJDBCCall)
            throws ServerArchipelException;

    public List<UniqueResidentialItem> getAllForClient(long productId) throws ServerArchipelException;

    /**
     * The first of three overloads; the longer forms add throwException, and then
     * isForImportProdAssign and isPlantIDCode, while the shorter forms leave those flags to the
     * implementing class.
     */
    public long getUniqueResidentialItemID(String idCode) throws ServerArchipelException;

    public long getUniqueResidentialItemID(String idCode, boolean throwException) throws ServerArchipelException;

    public long getUniqueResidentialItemID(String idCode, boolean throwException, boolean isForImportProdAssign,
                                           boolean isPlantIDCode) throws ServerArchipelException;

    public ArrayList getAllFinishingMethods(long purchaseOrderLineId, long finishingMethodId, long sizeId) throws ServerArchipelException;

    /**
     * A single method returns either of the two codes, selected by the isPrimary flag.
     */
    public String getPrimaryOrSecondaryID(long uniqueResItemId, boolean isPrimary) throws ServerArchipelException;

    public void addSecondaryID(long uniqueResItemId, String idCode) throws ServerArchipelException;

    public void changeUniqueItemIDCode(long uniqueResItemId, String newIDCode, boolean stopsAnyLeft)
            throws ServerArchipelException;

    public void loadSecondaryIDInfo(UniqueResidentialItem uniqueResItem) throws ServerArchipelException;

    //sequences
    public String getStringSequenceNextVal(String sequenceName) throws Exception;

    /**
     * The second overload adds a long lines argument; both return a ClientDeliveryNoteLineScan.
     */
    public ClientDeliveryNoteLineScan getProductionInformation(long uniqueResItemId) throws ServerArchipelException;

    public ClientDeliveryNoteLineScan getProductionInformation(long uniqueResItemId, long lines) throws ServerArchipelException;

    public ClientDeliveryNote getLastInScanDeliveryNote(long clientDelNoteLineId) throws ServerArchipelException;

    public ClientDeliveryNote getLastOutScanDeliveryNote(long clientDelNoteLineId) throws ServerArchipelException;

    public String getBusinessUnit(long clientDelNoteId) throws ServerArchipelException;

    public int countItemsScannedInForBatch(long batchId) throws ServerArchipelException;

    /**
     * This overload adds an int item to the batch ID.
     */
    public int countItemsScannedInForBatch(long batchId, int item) throws ServerArchipelException;

    public String checksForImportProdAssign(String unq, long plantId) throws ServerArchipelException;

    /**
     * Declares plain Exception, like getStringSequenceNextVal, so callers must catch the broadest
     * checked type.
     */
    public void loadInfoForOUTSCAN(UniqueResidentialItem uniqueResItem) throws Exception;

    public ArrayList getAllProductsPerClientForResidentialItems(long businessUnitId) throws ServerArchipelException;

    /**
     * Returns an int rather than a boolean, and takes plantId as an int while the other methods
     * here take plant IDs as long.
     */
    public int existsURIForCustomerScreenOutscan(long customerId, int  plantId) throws ServerArchipelException;

    public void loadBatchInfo(URIScanInfo inscanInfo) throws ServerArchipelException;

    public ArrayList<DTOUniqueResidentialItemWeb> getGarmentsPerClient(long clientId, boolean displayUnpaidGarments,
                                                                       long plantId) throws ServerArchipelException;

    public boolean clientHasInvoices(long clientId) throws ServerArchipelException;

    public ArrayList getClientInvoices(long clientId) throws ServerArchipelException;

    public Client getClientInfoForUniqueResidentialItem(long uniqueResidentialItemId)
            throws ServerArchipelException;

    /**
     * The six-argument form returns a long, while the four-argument overload with the same name
     * returns a DTOUniqueResidentialItemWeb.
     */
    public long existsUniqueResidentialItemForIDcode(String idCode, long productId, long plantId,
                                                     boolean jdbcCall, long sizeId, UniqueIdConfiguration idConfig) throws ServerArchipelException;

    /**
     * The four-argument form returns a long, while the three-argument overload with the same name
     * returns a DTOUniqueResidentialItemWeb.
     */
    public long existsSecondaryUniqueResidentialItemForIDcode(String secondaryIdCode, long productId, long plantId,
                                                              long sizeId) throws ServerArchipelException;

    /**
     * productSizeFinishingMethods is a raw List and the result is raw too, so neither element type
     * is checked by the compiler.
     */
    public List getUniqueGarmentsForWeb(SelectionCriteria crit, List productSizeFinishingMethods, boolean excludeRetired)
            throws ServerArchipelException;

    public DTOUniqueResidentialItemWeb existsUniqueResidentialItemForIDcode(String idCode, long clientId, boolean jdbcCall, long plantId) throws ServerArchipelException;

    public DTOUniqueResidentialItemWeb existsSecondaryUniqueResidentialItemForIDcode(String secondaryIdCode, long clientId, long plantId) throws ServerArchipelException;

    public DTOUniqueResidentialItemWeb existsUniqueResidentialItemForIDcodeAndPlant(String idCode, long plantId, boolean jdbcCall) throws ServerArchipelException;

    public DTOUniqueResidentialItemWeb existsSecondaryUniqueResidentialItemForIDcodeAndPlant(String secondaryIdCode, long plantId) throws ServerArchipelException;

    public DTOUniqueResidentialItemWeb loadUniqueResidentialItemForWeb(long uniqueResidentialItemId, long productId, long clientId) throws ServerArchipelException;

    /**
     * The counter is identified by a String name, which the compiler cannot check.
     */
    public List<SIUniqueResidentialItemDTO> retrieveUniqueResItemsForSIApp(long uniqueNameSpaceId, String countersName) throws ServerArchipelException;

    public List<DTOCustomerSpecialScansOnBatch> getAllResidentialSpecialScansForBatch(long plantId, boolean isAllTypes)
            throws ServerArchipelException;

    public boolean existsResidentialSpecialScansForBatch(long batchId)
            throws ServerArchipelException;

    /**
     * The notes are passed as a List of boxed Long IDs.
     */
    public List<DTOURIMissingItem> getMissingItems(long clientId, List<Long> clientDeliveryNotes, long businessUnitId) throws ServerArchipelException;

    public SortingCabinetBox checkForSortingCabinetLocation(long industrialIntId, long businessUnitId) throws ServerArchipelException;

    public boolean existsScannedAlready(long uniqueResItemID) throws ServerArchipelException;

}
