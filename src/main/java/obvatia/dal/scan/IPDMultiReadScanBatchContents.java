/*
 * Declares the data-access contract for multi-read scan batch contents on top of
 * IPersistenceDelegate<MultiReadScanBatchContents>. Most methods take one batch, container batch
 * or packing note ID and return a list typed to a specific content class per scan kind, such as
 * flag scan, inscan, outscan, pool or stack check. The rest are deletes, existence checks, a count
 * and a variable-charge check. One delete runs on a JDBC Connection that the caller passes in. One
 * create-or-update method throws SQLException instead of ServerArchipelException.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadExchangeCartCleanReturn;
import obvatia.bl.scan.MultiReadExchangeCartSoilInscans;
import obvatia.bl.scan.MultiReadFlagScanBatchContents;
import obvatia.bl.scan.MultiReadInscanBatchContents;
import obvatia.bl.scan.MultiReadInscanContinuousBatchContents;
import obvatia.bl.scan.MultiReadOutscanBatchContentsLine;
import obvatia.bl.scan.MultiReadOutscanPoolBatchContents;
import obvatia.bl.scan.MultiReadOutscanPoolScanAndCountBatchContents;
import obvatia.bl.scan.MultiReadScanBatchContents;
import obvatia.bl.scan.MultiReadStackCheckStackContents;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dto.multiread.VariableServiceShortcutDetails;
import obvatia.dto.scan.DTOGeneralPoolStacksPerCustomerInfo;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public interface IPDMultiReadScanBatchContents extends IPersistenceDelegate<MultiReadScanBatchContents>
{   
    /**
     * The argument named params is a single long.
     */
    List<MultiReadFlagScanBatchContents> getBatchContentsForFlagScan(long params) throws ServerArchipelException;
    
    List<MultiReadInscanBatchContents> getBatchContentsForInscan(long params, boolean includeCancelled) throws ServerArchipelException;
    
    List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPool(long params) throws ServerArchipelException;
    
    List<MultiReadStackCheckStackContents> getBatchContentsForStackCheck(long containerBatchId, int scanType) throws ServerArchipelException;
    
    List<MultiReadInscanContinuousBatchContents> getBatchContentsForInscanContinuous(long multiReadBatchId)throws ServerArchipelException;
    
    /**
     * Three boolean switches follow the long batch argument, and since they share a type, swapping
     * them compiles.
     */
    List<MultiReadOutscanBatchContentsLine> getBatchContentsForOutscan(long params, boolean isQRBased, boolean onlyDeliverablesAndNotNoScan, boolean onlySameCustomer) throws ServerArchipelException;
    
    List<MultiReadInscanContinuousBatchContents> getBatchContentsForRewashContinuous(long multiReadBatchId)throws ServerArchipelException;
    
    /**
     * The caller supplies the JDBC Connection and the barcodes. This signature does not fix
     * whether the method commits or closes that Connection.
     */
    void deleteContentsForBatch(Connection con, long multiReadScanBatchId, ArrayList<String> barcodes) throws ServerArchipelException;
    
    /**
     * This is the only method here that declares java.sql.SQLException instead of
     * ServerArchipelException, so callers must handle that exception type.
     */
    void createOrUpdateContentsForVirtualBundles(MultiReadScanBatchContents batchContents) throws SQLException;
    
    List<MultiReadOutscanPoolBatchContents> getBatchContentsForOutscanPoolTrackingOnly(long multiReadScanBatchId) throws ServerArchipelException;

    List<MultiReadOutscanPoolScanAndCountBatchContents> getBatchContentsForOutscanPoolScanAndCount(long multiReadScanBatchId) throws ServerArchipelException;
    
    /**
     * Unlike getBatchContentsForStackCheck, this grouped form and the exception-line form below it
     * take only the container batch ID, with no scan type.
     */
    List<MultiReadStackCheckStackContents> getBatchContentsForStackCheckGrouped(long containerBatchId) throws ServerArchipelException;
    
    List<MultiReadStackCheckStackContents> getExceptionLinesForStackCheckGrouped(long containerBatchId) throws ServerArchipelException;

    boolean alreadyExistsScanBatchContent(long batchId, String barcode) throws ServerArchipelException;

    /** The ID codes read in the sub-batch of the batch. */
    List<String> getIDCodesOfSubBatch(long multiReadScanBatchID, int subBatchNumber) throws ServerArchipelException;

    /**
     * The argument named regenerateOrLoadMultiReadBatch is a long ID.
     */
    List<MultiReadExchangeCartCleanReturn> getMultiReadExchangeCartCleanReturnCollection(long regenerateOrLoadMultiReadBatch) throws ServerArchipelException;
    
    List<MultiReadExchangeCartSoilInscans> getMultiReadExchangeSoilWeighingCollection(long regenerateOrLoadMultiReadBatch) throws ServerArchipelException;

    List<MultiReadOutscanPoolBatchContents> getContainerBatchContentsForOutscanPool(long containerBatchId) throws ServerArchipelException;
    
    List<MultiReadOutscanPoolBatchContents> getPNLForOutscanPool(long pnId) throws ServerArchipelException;
    
    /**
     * Returns an int for a container batch ID.
     */
    int getNoScannedBundles(long containerBatchId) throws ServerArchipelException;

    List<VariableServiceShortcutDetails> getBatchContentsForVariableCharges(long multiReadBatchId)  throws ServerArchipelException;

    /**
     * Takes a list of contents that the caller has already loaded, plus an inscan service ID, and
     * returns a boolean.
     */
    boolean hasVariableServiceCharge(List<MultiReadInscanContinuousBatchContents> multiReadInscanBatchContentsCollection, long inscanServiceID) throws ServerArchipelException;

    /**
     * Returns DTOGeneralPoolStacksPerCustomerInfo transfer objects for one multi-read batch ID.
     */
    List<DTOGeneralPoolStacksPerCustomerInfo> getInfoForGeneralPoolStacksBelongingToDifferentNote(long multiReadBatchID) throws ServerArchipelException;
}
