package obvatia.bl.delivery;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.dto.la.LACountTransactionDTO;

/**
 * GENERATED-DRAFT
 */
public class AllocationProcessor {

  public void processEmergencyPDA(LACountTransactionDTO ct, long webUser) {
    // TODO-GEN
  }

  public void processReallocatePDA(LACountTransactionDTO ct, long webUser) {
    // TODO-GEN
  }

  public void processReallocateWeb(ArrayList<AllocationTransaction> qtysToAllocate, long stockCountScheduleID, Date sqlDate, long distributionPointID, long fromDistributionPointID, long webUser, long customerID) {
    // TODO-GEN
  }

  public void processReturnPDA(LACountTransactionDTO ct, long webUser) {
    // TODO-GEN
  }

  public void updateAllocationStatus(long iD, int value, long webUser) {
    // TODO-GEN
  }
}
