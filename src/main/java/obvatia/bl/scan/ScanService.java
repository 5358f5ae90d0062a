package obvatia.bl.scan;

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
 * GENERATED-DRAFT
 */
@Service
@Scope("prototype")
public class ScanService extends GenericService {

  private ArrayList<Double> scanProcedures;

  public void createMultiReadScanBatchUnattended(long batchID, int subBatchNr, UniqueItemDTO item) {
    // TODO-GEN
  }

  public void defineWorkstationsByTransactionTypeForUHFMonitor(Map<TransactionType,List<MonitorWorkstationDTO>> map, TransactionType tt, long plantID) {
    // TODO-GEN
  }

  public int doMultiReadProcedureUnattended(long batch, int subatch) {
    // TODO-GEN
    return 0;
  }

  public String generateIdCode(int value) {
    // TODO-GEN
    return null;
  }

  public ArrayList<Double> getScanProcedures() {
    return scanProcedures;
  }

  public void updateNonUniqueStockWO(int value, long id, long id2, boolean flag, boolean flag4, long id5, long id6, boolean flag7, int value8, long id9, boolean flag10, String string) {
    // TODO-GEN
  }

  public void updateNonUniqueStockWOAndReservations(int value, long id, long id2, boolean flag, boolean flag4, long id5, long id6, ArrayList<StockReservationPerGrade> arrayList, boolean flag8, int value9, boolean flag10, String string) {
    // TODO-GEN
  }

  public long createOrStoreStockTransferObjects(WorkOrderLine workOrderLine, long id, String string, int value, long id4, ArrayList<StockReservationPerGrade> arrayList, boolean flag) {
    // TODO-GEN
    return 0;
  }

  public long createStockCorrectionsForPL(PickListLine pickListLine, int value, long id, boolean flag, UniqueItem uniqueItem, long id5, long id6, boolean flag7, int value8) {
    // TODO-GEN
    return 0;
  }

  public void updateStockAndPurchaseOrderInfo(boolean flag, WorkOrderLine workOrderLine, int quantity, long id) {
    // TODO-GEN
  }

  public void updateUniqueStockWO(UniqueItem uniqueItem, SizeDefinition sizeDefinition, boolean flag, long id, long id4, boolean flag5, Customer customer, long id7, long id8, boolean flag9, SubstituteProduct substituteProduct, long id11, long id12, boolean flag13, Product product, boolean flag15, boolean flag16, String string) {
    // TODO-GEN
  }
}
