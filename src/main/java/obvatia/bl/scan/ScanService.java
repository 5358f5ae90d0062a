package obvatia.bl.scan;

import obvatia.dal.scan.IPDMultiReadScanBatch;
import obvatia.dal.scan.IPDMultiReadScanBatchContents;
import obvatia.dal.scan.IPDTransactionType;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import obvatia.bl.GenericService;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.PickListLine;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.SubstituteProduct;
import obvatia.dto.uhf.MonitorWorkstationDTO;
import obvatia.dto.uhf.UniqueItemDTO;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Services of the scanning: ID codes, stock updates of issued work-order lines, multi-read batches and
 * the UHF monitor.
 */
@Service
@Scope("prototype")
public class ScanService extends GenericService {

  private ScanProcedures scanProcedures;
  private IPDTransactionType pdTransactionType;
  private IPDMultiReadScanBatch pdMultiReadScanBatch;
  private IPDMultiReadScanBatchContents pdMultiReadScanBatchContents;
  private IPDUniqueItem pdUniqueItem;

  /**
   * Registers an item that a UHF concentrator read in the sub-batch of the multi-read batch (its ID code, read
   * now). The concentrator's call gives no way to report a failure, so a failure to store it is thrown on
   * unchecked and the registration of the concentrator's items is rolled back.
   */
  public void createMultiReadScanBatchUnattended(long batchID, int subBatchNr, UniqueItemDTO item) {
    createMultiReadScanBatchContent(batchID, subBatchNr, item.getIdCode());
  }

  private void createMultiReadScanBatchContent(long batchID, int subBatchNr, String idCode) {
    MultiReadScanBatchContents contents = new MultiReadScanBatchContents();
    contents.setMultiReadScanBatch(new MultiReadScanBatch(batchID));
    contents.setSubBatchNumber(subBatchNr);
    contents.setIDCode(idCode);
    try {
      pdMultiReadScanBatchContents.create(contents);
    } catch (ServerArchipelException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  public void defineWorkstationsByTransactionTypeForUHFMonitor(Map<TransactionType,List<MonitorWorkstationDTO>> map, TransactionType tt, long plantID) {
    throw new UnsupportedOperationException("ScanService.defineWorkstationsByTransactionTypeForUHFMonitor is not written yet");
  }

  /**
   * The unattended multi-read procedure of a sub-batch: each ID code read in it that names a unique item of
   * the batch's business unit gets a scan of the transaction type that multi-reads make at the batch's
   * workstation, and its last scan moment. Returns 0, or 1 when the workstation has no multi-read
   * transaction type (nothing is scanned); ID codes of no unique item are passed over.
   */
  public int doMultiReadProcedureUnattended(long batch, int subatch) throws ServerArchipelException {
    long transactionTypeID = pdMultiReadScanBatch.getMultiReadTransactionTypeID(batch);
    if (transactionTypeID <= 0)
      return 1;
    MultiReadScanBatch multiReadScanBatch = new MultiReadScanBatch(batch);
    pdMultiReadScanBatch.load(multiReadScanBatch);
    long businessUnitID = multiReadScanBatch.getBusinessUnit() != null ? multiReadScanBatch.getBusinessUnit().getID() : -1;
    for (String idCode : pdMultiReadScanBatchContents.getIDCodesOfSubBatch(batch, subatch)) {
      UniqueItem uniqueItem = pdUniqueItem.getUniqueItemByIDCode(businessUnitID, idCode);
      if (uniqueItem == null || uniqueItem.getID() <= 0)
        continue;
      Scan scan = uniqueItem.makeScan(null, transactionTypeID);
      uniqueItem.setLastScanDate(scan.getScanTimestamp());
      genericStore(uniqueItem);
      genericCreate(scan);
    }
    return 0;
  }

  /**
   * A new ID code of the kind idCodeType (1 garment, 6 OR pack, ...): the kind followed by the next
   * number of the sequence SEQ_GENERATEDIDCODE<kind>, 10 characters in all, unique over all kinds.
   */
  public String generateIdCode(int idCodeType) throws ServerArchipelException {
    long next = pdTransactionType.getSequenceNextVal("SEQ_GENERATEDIDCODE" + idCodeType);
    String number = String.valueOf(next);
    StringBuilder code = new StringBuilder().append(idCodeType);
    for (int i = number.length(); i < 9; i++)
      code.append('0');
    return code.append(number).toString();
  }

  /** The scan procedures of this service (a prototype bean of its own). */
  public ScanProcedures getScanProcedures() {
    return scanProcedures;
  }

  public void updateNonUniqueStockWO(int value, long id, long id2, boolean flag, boolean flag4, long id5, long id6, boolean flag7, int value8, long id9, boolean flag10, String string) {
    throw new UnsupportedOperationException("ScanService.updateNonUniqueStockWO is not written yet");
  }

  public void updateNonUniqueStockWOAndReservations(int value, long id, long id2, boolean flag, boolean flag4, long id5, long id6, ArrayList<StockReservationPerGrade> arrayList, boolean flag8, int value9, boolean flag10, String string) {
    throw new UnsupportedOperationException("ScanService.updateNonUniqueStockWOAndReservations is not written yet");
  }

  public long createOrStoreStockTransferObjects(WorkOrderLine workOrderLine, long id, String string, int value, long id4, ArrayList<StockReservationPerGrade> arrayList, boolean flag) {
    throw new UnsupportedOperationException("ScanService.createOrStoreStockTransferObjects is not written yet");
  }

  public long createStockCorrectionsForPL(PickListLine pickListLine, int value, long id, boolean flag, UniqueItem uniqueItem, long id5, long id6, boolean flag7, int value8) {
    throw new UnsupportedOperationException("ScanService.createStockCorrectionsForPL is not written yet");
  }

  public void updateStockAndPurchaseOrderInfo(boolean flag, WorkOrderLine workOrderLine, int quantity, long id) {
    throw new UnsupportedOperationException("ScanService.updateStockAndPurchaseOrderInfo is not written yet");
  }

  public void updateUniqueStockWO(UniqueItem uniqueItem, SizeDefinition sizeDefinition, boolean flag, long id, long id4, boolean flag5, Customer customer, long id7, long id8, boolean flag9, SubstituteProduct substituteProduct, long id11, long id12, boolean flag13, Product product, boolean flag15, boolean flag16, String string) {
    throw new UnsupportedOperationException("ScanService.updateUniqueStockWO is not written yet");
  }

  /**
   * A new ID code of the kind idCodeType for a business unit: the business unit's code followed by the
   * next number of the sequence SEQ_GENERATEDIDCODE<kind>_<business unit id>, or of the general sequence
   * of the kind when the business unit has none.
   */
  public String generateIdCodeBU(int idCodeType, long businessUnitID, String businessUnitCode) throws ServerArchipelException {
    String sequence = "SEQ_GENERATEDIDCODE" + idCodeType + "_" + businessUnitID;
    long next;
    try {
      next = pdTransactionType.getSequenceNextVal(sequence);
    } catch (ServerArchipelException e) {
      // the business unit has no sequence of its own yet: number from the general one of the kind
      next = pdTransactionType.getSequenceNextVal("SEQ_GENERATEDIDCODE" + idCodeType);
    }
    String code = businessUnitCode == null ? "" : businessUnitCode.trim();
    String number = String.valueOf(next);
    StringBuilder sb = new StringBuilder(code);
    for (int i = code.length() + number.length(); i < 10; i++)
      sb.append('0');
    return sb.append(number).toString();
  }

  /** Registers a container tag that a UHF concentrator read in the sub-batch of the multi-read batch (by its ID code only). */
  public void createMultiReadScanBatchContentKnt(long batchID, int subBatchNr, String idCode) {
    createMultiReadScanBatchContent(batchID, subBatchNr, idCode);
  }

  /** Updates the stock-transfer objects when an issue is booked against a purchase order. */
  public void updateStockTranferObjectsIssuePO(boolean forUnique, boolean isGenerate, String uiPrimaryID, long productID, long sizeDefinitionID,
      long qualityGradeID, long stockRoomID, int quantity, long workOrderLineID) throws ServerArchipelException {
    throw new UnsupportedOperationException("ScanService.updateStockTranferObjectsIssuePO is not written yet");
  }
}
