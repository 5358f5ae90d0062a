package obvatia.bl.delivery;

import java.util.List;
import java.sql.Date;
import obvatia.bl.GenericService;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.plant.Plant;
import obvatia.util.ProxyCallbackProgressListener;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * GENERATED-DRAFT
 */
@Service
@Scope("prototype")
public class DeliveryService extends GenericService {

  public void createPackingNoteLinePerDeliveryScheme(ProductListPerCustomer plpc, PackingNoteLine pnl, PackingNote pn) {
    // TODO-GEN
  }

  public void determineAndFillStop(ProxyCallbackProgressListener proxyPL, PackingNote pn, RouteControl rc, boolean flag) {
    // TODO-GEN
  }

  public Status getStatus(String string, String string1) {
    // TODO-GEN
    return null;
  }

  public Status getStatusWithinTrans(String string, String string1) {
    // TODO-GEN
    return null;
  }

  public void processDeliveryNote(Object object, PackingNote packingNote, Plant plant, boolean flag, boolean flag4) {
    // TODO-GEN
  }

  public void createPackingNoteLinePerDeliverySchemeNoSER(boolean flag, ProductListPerCustomer plpc, PackingNoteLine pnl, PackingNote packingNote) {
    // TODO-GEN
  }

  public List<ConsignmentNote> generateConsignmentNoteForCustomer(Object object, Date date, Customer customer, Route route, Object object4, long id, long id6, Object object7, Object object8, Object object9, boolean flag, String string) {
    // TODO-GEN
    return null;
  }

  public boolean isSupervisorApprovalRequired(Department department, Customer customer, long webUserID) {
    // TODO-GEN
    return false;
  }

  public Date getNeededDateForWOrkOrderGeneration(long id, long id1, long id2, int value, boolean flag, long id5, int value6) {
    // TODO-GEN
    return null;
  }
}
