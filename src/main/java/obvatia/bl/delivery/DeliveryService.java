package obvatia.bl.delivery;

import java.util.List;
import java.sql.Date;
import obvatia.bl.GenericService;
import obvatia.dal.AbsTransactional;
import obvatia.dal.delivery.IPDStatus;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.Plant;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * DeliveryService of the delivery, scanning and plant part, written from its callers.
 */
@Service
@Scope("prototype")
public class DeliveryService extends GenericService {

  private IPDStatus pdStatus;


  public void createPackingNoteLinePerDeliveryScheme(ProductListPerCustomer plpc, PackingNoteLine pnl, PackingNote pn) {
    throw new UnsupportedOperationException("DeliveryService.createPackingNoteLinePerDeliveryScheme is not written yet");
  }

  public void determineAndFillStop(ProxyCallbackProgressListener proxyPL, PackingNote pn, RouteControl rc, boolean flag) {
    throw new UnsupportedOperationException("DeliveryService.determineAndFillStop is not written yet");
  }

  /** The status of the type (e.g. WO, PN) with the code, loaded from STATUS. */
  public Status getStatus(String statusType, String code) throws ServerArchipelException {
    Status status = new Status();
    status.setStatusType(statusType);
    status.setCode(code);
    pdStatus.loadByUniqueIndex(status);
    return status;
  }

  /** Like getStatus, inside a transaction of its own context (for callers outside one). */
  @AbsTransactional
  public Status getStatusWithinTrans(String statusType, String code) throws ServerArchipelException {
    return getStatus(statusType, code);
  }

  public void processDeliveryNote(Object object, PackingNote packingNote, Plant plant, boolean flag, boolean flag4) {
    throw new UnsupportedOperationException("DeliveryService.processDeliveryNote is not written yet");
  }

  public void createPackingNoteLinePerDeliverySchemeNoSER(boolean flag, ProductListPerCustomer plpc, PackingNoteLine pnl, PackingNote packingNote) {
    throw new UnsupportedOperationException("DeliveryService.createPackingNoteLinePerDeliverySchemeNoSER is not written yet");
  }

  public List<ConsignmentNote> generateConsignmentNoteForCustomer(Object object, Date date, Customer customer, Route route, Object object4, long id, long id6, Object object7, Object object8, Object object9, boolean flag, String string) {
    throw new UnsupportedOperationException("DeliveryService.generateConsignmentNoteForCustomer is not written yet");
  }

  public boolean isSupervisorApprovalRequired(Department department, Customer customer, long webUserID) {
    throw new UnsupportedOperationException("DeliveryService.isSupervisorApprovalRequired is not written yet");
  }

  public Date getNeededDateForWOrkOrderGeneration(long id, long id1, long id2, int value, boolean flag, long id5, int value6) {
    throw new UnsupportedOperationException("DeliveryService.getNeededDateForWOrkOrderGeneration is not written yet");
  }
}
