package obvatia.bl.delivery;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.dto.la.LACountTransactionDTO;

/**
 * Allocation of counted linen to consumption points (Linen Assistant and web portal) and the allocation status
 * of each consumption point per delivery date and replenishment schedule.
 */
@org.springframework.stereotype.Service
@org.springframework.context.annotation.Scope("prototype")
public class AllocationProcessor extends obvatia.bl.GenericService {

  private obvatia.dal.delivery.IPDAllocationStatus pdAllocationStatus;

  /**
   * The allocation status of the consumption point for the date and replenishment schedule; when it has none yet,
   * one is created with the status and origin given, for the web user.
   */
  public AllocationStatus findAndCreateAllocationStatus(long webUser, Date date, long replenishmentScheduleID, long consumptionPointID,
      int status, int origin) throws obvatia.exceptions.ServerArchipelException {
    long id = pdAllocationStatus.getAllocationStatusForConsumptionPoint(date, replenishmentScheduleID, consumptionPointID);
    AllocationStatus as;
    if (id > 0) {
      as = new AllocationStatus(id);
      pdAllocationStatus.load(as);
    } else {
      as = new AllocationStatus();
      as.setDeliveryDate(date);
      as.setReplenishmentScheduleID(replenishmentScheduleID);
      as.setConsumptionPointID(consumptionPointID);
      as.setStatus(status);
      as.setOrigin(origin);
      as.setWebUserID(webUser);
      pdAllocationStatus.create(as);
    }
    return as;
  }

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

  /** Sets the status of the allocation status record, by the web user. */
  public void updateAllocationStatus(long iD, int value, long webUser) throws obvatia.exceptions.ServerArchipelException {
    AllocationStatus as = new AllocationStatus(iD);
    pdAllocationStatus.load(as);
    as.setStatus(value);
    as.setWebUserID(webUser);
    pdAllocationStatus.store(as);
  }
}
