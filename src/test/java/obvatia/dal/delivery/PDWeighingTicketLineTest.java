/*
 * Seeds a customer, a department, a weighing category, one ticket and two weighing lines. It then
 * checks two uses of the weighing-line data bean in one transaction: loading a single line for the
 * CSV export with its linked customer number, department number and category code, and filling a
 * list of tickets with their lines for invoicing.
 */
package obvatia.dal.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.delivery.WeighingTicket;
import obvatia.bl.delivery.WeighingTicketLine;

import org.junit.jupiter.api.Test;

/** The weighing-ticket export and weighing invoicing: a weighing line is exported with its customer, department and category; tickets are invoiced with their lines. */
class PDWeighingTicketLineTest {

  @Test
  void aLineCarriesItsCustomerDepartmentAndCategoryAndTicketsGetTheirLines() throws Exception {
    IPDWeighingTicketLine pd = ServerTestSupport.bean(IPDWeighingTicketLine.class);
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (931, 4711, 'Hospital North')");
    ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (932, 931, 12)");
    ServerTestSupport.exec("insert into WEIGHINGCATEGORY (WEIGHINGCATEGORY_ID, CODE) values (933, 'FLAT')");
    ServerTestSupport.exec("insert into WEIGHINGTICKET (WEIGHINGTICKET_ID, TICKETNUMBER, CUSTOMER_ID) values (934, 1, 931)");
    // Both lines belong to ticket 934, so filling the ticket must yield two lines.
    ServerTestSupport.exec("insert into WEIGHINGTICKETLINE (WEIGHINGTICKETLINE_ID, WEIGHINGTICKET_ID, DEPARTMENT_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT)"
        + " values (935, 934, 932, 933, 120.5, 20.5)");
    ServerTestSupport.exec("insert into WEIGHINGTICKETLINE (WEIGHINGTICKETLINE_ID, WEIGHINGTICKET_ID, DEPARTMENT_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT)"
        + " values (936, 934, 932, 933, 50, 10)");
    ServerTestSupport.inTransaction(() -> {
      WeighingTicketLine line = pd.getWeighingTicketLineForCSVExport(935);
      // The customer is reached through the line's ticket, not directly from the line.
      assertEquals(4711, line.getWeighingTicket().getCustomer().getNumber());
      assertEquals(12, line.getDepartment().getNumber());
      assertEquals("FLAT", line.getWeighingCategory().getCode());
      // The net weight is 120.5 − 20.5 = 100.0. A tolerance of 0.001 absorbs double rounding.
      assertEquals(100.0, line.getGrossWeight() - line.getTareWeight(), 0.001);
      // An id with no row gives null rather than an exception.
      assertNull(pd.getWeighingTicketLineForCSVExport(999));

      ArrayList<WeighingTicket> tickets = new ArrayList<>();
      // The ticket is built with only its id. fillLinesToInvoice is expected to attach its lines
      // to this object.
      tickets.add(new WeighingTicket(934));
      ArrayList<Object> allLines = new ArrayList<>();
      // The third argument is null. allLines collects the lines of every ticket passed in.
      pd.fillLinesToInvoice(tickets, allLines, null);
      assertEquals(2, tickets.get(0).getAllWeighingTicketLines().size());
      // Both lines of ticket 934 appear both on the ticket and in the shared flat list.
      assertEquals(2, allLines.size());
      return null;
    });
  }
}
