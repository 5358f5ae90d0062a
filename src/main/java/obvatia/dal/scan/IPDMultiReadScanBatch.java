package obvatia.dal.scan;

import obvatia.bl.scan.MultiReadScanBatch;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

/**
 * IPDMultiReadScanBatch of the delivery, scanning and plant part, written from its callers.
 */
public interface IPDMultiReadScanBatch extends IPersistenceDelegate<MultiReadScanBatch> {

  /** The transaction type of the scans that multi-reads make at the workstation of the batch (-1: none). */
  public long getMultiReadTransactionTypeID(long multiReadScanBatchID) throws ServerArchipelException;

  /**
   * transactionType is an int while getMultiReadTransactionTypeID returns a long, so a value from
   * there needs a narrowing cast.
   */
  public int callMultiReadScanProcessingForCounts(long multiReadScanBatchID, int transactionType) throws ServerArchipelException;

  public int callMultiReadScanProcessingForReceiveFromLaundry(long multiReadRecscanBatchID) throws ServerArchipelException;

  public int callMultiReadScanProcessingForSendToLaundry(long multiReadRecscanBatchID) throws ServerArchipelException;
}
