package obvatia.bl.billing;

import obvatia.bl.MethodObject;
import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.applicationaccess.ScheduledProcessLogFile;
import obvatia.dal.billing.IPDInvoiceHeader;
import obvatia.dto.ws.taxhu.DTOManageInvoiceRequest;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Selects the invoices that are reported to the Hungarian tax authority: by the scheduled process
 * (those not reported yet) or, for a manual export, the given invoices. Normal invoices and credit
 * invoices are reported separately (a credit modifies the invoice it credits).
 */
@Service
@Scope("prototype")
public class HungarianTaxExport implements MethodObject {

  /** Invoice kinds of the tax export queries. */
  public static final int INVOICE_TYPE_NORMAL = 1;
  public static final int INVOICE_TYPE_CREDIT = 2;

  private IPDInvoiceHeader pdInvoiceHeader;

  /** The run log of the scheduled export, named after the process. */
  public ScheduledProcessLogFile createScheduledProcessLogFile(PlantProcess plantProcess) throws ServerArchipelException {
    return new ScheduledProcessLogFile(plantProcess, null);
  }

  public List<DTOManageInvoiceRequest> processNormalInvoicesForExport(PlantProcess plantProcess, List<Long> invoiceIDs)
      throws ServerArchipelException {
    return select(plantProcess, invoiceIDs, INVOICE_TYPE_NORMAL);
  }

  public List<DTOManageInvoiceRequest> processCreditInvoiceList(PlantProcess plantProcess, List<Long> invoiceIDs)
      throws ServerArchipelException {
    return select(plantProcess, invoiceIDs, INVOICE_TYPE_CREDIT);
  }

  private List<DTOManageInvoiceRequest> select(PlantProcess plantProcess, List<Long> invoiceIDs, int invoiceType)
      throws ServerArchipelException {
    List<DTOManageInvoiceRequest> list;
    // A plant process wins: invoiceIDs are then ignored and the scheduler query picks the
    // invoices.
    if (plantProcess != null) {
      list = pdInvoiceHeader.getInvoicesForSchedulerHUTaxExport(plantProcess, invoiceType);
    } else if (invoiceIDs != null && !invoiceIDs.isEmpty()) {
      // Manual resend: only the given IDs, for this invoice type.
      list = pdInvoiceHeader.getInvoicesForResendHUTaxExport(invoiceType, invoiceIDs);
    } else {
      // No process and no IDs: nothing to report, turned into an empty list below.
      list = null;
    }
    // Never returns null, also when a query returns null, so callers can loop without a check.
    return list == null ? new ArrayList<>() : list;
  }
}
