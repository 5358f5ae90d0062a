package obvatia.bl.delivery;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.dto.la.LACountTransactionDTO;

/**
 * AllocationProcessor of the delivery, scanning and plant part, written from its callers.
 */
public class AllocationProcessor {

  public void processEmergencyPDA(LACountTransactionDTO ct, long webUser) {
    throw new UnsupportedOperationException("AllocationProcessor.processEmergencyPDA is not written yet");
  }

  public void processReallocatePDA(LACountTransactionDTO ct, long webUser) {
    throw new UnsupportedOperationException("AllocationProcessor.processReallocatePDA is not written yet");
  }

  public void processReallocateWeb(ArrayList<AllocationTransaction> qtysToAllocate, long stockCountScheduleID, Date sqlDate, long distributionPointID, long fromDistributionPointID, long webUser, long customerID) {
    throw new UnsupportedOperationException("AllocationProcessor.processReallocateWeb is not written yet");
  }

  public void processReturnPDA(LACountTransactionDTO ct, long webUser) {
    throw new UnsupportedOperationException("AllocationProcessor.processReturnPDA is not written yet");
  }

  public void updateAllocationStatus(long iD, int value, long webUser) {
    throw new UnsupportedOperationException("AllocationProcessor.updateAllocationStatus is not written yet");
  }
}
