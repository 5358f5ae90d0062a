package obvatia.bl.invgen.line.wash;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.invgen.cust.InvoiceSettingAndModulesReader;
import obvatia.bl.pwb.ClientDeliveryNote;
import obvatia.bl.pwb.ClientDeliveryNoteLine;
import obvatia.dal.customer.IPricesPDHelper;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSDateUtils;
import obvatia.util.ABSServerUtils;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Helpers of the wash line generators: the customer's active price lists of a date and the
 * (week-end) dates of the deliveries that wash is priced on.
 */
@Service
@Scope("prototype")
public class InvoiceLineWashUtilityBean implements MethodObject {

  /**
   * The invoice customer's price lists of the price type (1 wash, 2 rent, 4 sales) active on the
   * date; prices true gives the price lists, false the discount lists.
   */
  public ArrayList getAllActivePriceLists(InvoiceHeader invoiceHeader, int priceType, Date date, boolean prices)
      throws ServerArchipelException {
    return Main.getBean(IPricesPDHelper.class).getAllActivePriceLists(invoiceHeader.getCustomer(), priceType, date, prices);
  }

  /**
   * The distinct week ends (last day of the week) of the delivery dates of the delivery notes and of
   * the client delivery notes of the lines. For LLG the week end is the day before (as for the
   * invoice end date).
   */
  public ArrayList<Date> getDistinctEndOfWeeksDeliveryDates(ArrayList deliveryNotes, ArrayList cdnLines,
      InvoiceSettingAndModulesReader settings) {
    ArrayList<Date> dates = new ArrayList<>();
    boolean llg = settings != null && settings.isForCompanyLLG();
    for (Date deliveryDate : deliveryDates(deliveryNotes, cdnLines)) {
      Date weekEnd = ABSDateUtils.getDateLastDayOfWeek(deliveryDate);
      if (llg) {
        weekEnd = ABSDateUtils.getDatePlusDays(weekEnd, -1);
      }
      if (!dates.contains(weekEnd)) {
        dates.add(weekEnd);
      }
    }
    return dates;
  }

  /** Adds each distinct delivery date (without time) of the notes and client note lines to dates. */
  @SuppressWarnings("unchecked")
  public void getDistinctDeliveryDates(ArrayList deliveryNotes, ArrayList cdnLines, ArrayList dates) {
    for (Date deliveryDate : deliveryDates(deliveryNotes, cdnLines)) {
      Date day = ABSServerUtils.getDateClear(deliveryDate);
      if (!dates.contains(day)) {
        dates.add(day);
      }
    }
  }

  private static List<Date> deliveryDates(List deliveryNotes, List cdnLines) {
    List<Date> result = new ArrayList<>();
    if (deliveryNotes != null) {
      for (Object o : deliveryNotes) {
        Date d = ((PackingNote) o).getDeliveryDate();
        if (d != null) {
          result.add(d);
        }
      }
    }
    if (cdnLines != null) {
      for (Object o : cdnLines) {
        ClientDeliveryNote cdn = ((ClientDeliveryNoteLine) o).getClientDeliveryNote();
        if (cdn != null && cdn.getDeliveryDate() != null) {
          result.add(cdn.getDeliveryDate());
        }
      }
    }
    return result;
  }
}
