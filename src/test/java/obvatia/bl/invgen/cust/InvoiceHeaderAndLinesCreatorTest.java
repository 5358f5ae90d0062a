/*
 * Checks that storing a client invoice whose lines carry two budget codes gives two invoice
 * headers, both linked to the customer and to the client. The header is built in memory with a
 * customer, document type 3, business unit 1, an invoice date, a client and two "various" lines
 * with the codes B1 and B2. It is passed to createAndSplitInvoice inside a transaction, and the
 * stored rows are then counted.
 */
package obvatia.bl.invgen.cust;

import static obvatia.ServerTestSupport.exec;
import static obvatia.ServerTestSupport.number;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.InvoiceLine;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.InvoiceLineVarious;
import obvatia.bl.customer.Customer;
import obvatia.bl.invgen.InvoiceParametersForCustomerDTO;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.pwb.Client;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * Storing a generated invoice: a client invoice whose lines carry two budget codes is stored as two
 * invoices, one per code, and both are the client's.
 */
class InvoiceHeaderAndLinesCreatorTest {

  /**
   * Builds a various line of invoice line type 30; its budget code is the only value that differs
   * between the two lines, so it is what separates them.
   */
  private static InvoiceLine line(int number, String budgetCode, double amount) {
    InvoiceLineVarious l = new InvoiceLineVarious();
    l.setInvoiceLineType(new InvoiceLineType(30));
    l.setLineNumber(number);
    l.setBudgetCode(budgetCode);
    l.setAmount(amount);
    return l;
  }

  @Test
  void splitClientInvoiceKeepsTheClient() throws Exception {
    // The fixed ids 111100 and 111101 keep the count queries below to the rows of this test.
    exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, DEBTOR_ID, ACTIVE, COUNTRY_ID) values (111100, 111100, 'Care home', 111100, 'Y', 1)");
    exec("insert into CLIENT (CLIENT_ID, CLIENTNUMBER, CUSTOMER_ID, NAME) values (111101, 111101, 111100, 'Resident')");
    InvoiceHeader ih = new InvoiceHeader();
    ih.setCustomer(new Customer(111100));
    ih.setDocumentType(3);
    ih.setInvoiceBusinessUnit(new BusinessUnit(1));
    ih.setInvoiceDate(Date.valueOf("2026-12-02"));
    ih.setInvoiceHeaderClient(new Client(111101));
    // The lines are wrapped in an ArrayList because List.of gives an unmodifiable list.
    ih.setInvoiceLines(new ArrayList<>(java.util.List.of(line(1, "B1", 5), line(2, "B2", 7))));

    // The creator runs inside a transaction opened by ServerTestSupport, with a null first
    // argument, an empty customer parameter DTO and false as the last flag.
    ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(InvoiceHeaderAndLinesCreator.class)
        .createAndSplitInvoice(null, new InvoiceParametersForCustomerDTO(), ih, false));

    // The two budget codes give two headers for the customer.
    assertEquals(2, number("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 111100"));
    // Both headers must keep the client id, so a split copy that lost the client would make this
    // count 1.
    assertEquals(2, number("select count(*) from INVOICEHEADER where DELTOCUSTOMER_LINK_ID = 111100 and CLIENT_ID = 111101"));
  }
}
