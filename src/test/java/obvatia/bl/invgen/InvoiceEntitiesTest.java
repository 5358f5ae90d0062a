package obvatia.bl.invgen;

import static obvatia.ServerTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.InvoiceHeader;
import obvatia.bl.billing.SpecialCharge;
import obvatia.bl.customer.Customer;
import obvatia.dal.billing.IPDCustomerSpecialCharge;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** What one invoice run shares between its generators: the customer's special charges of a line. */
class InvoiceEntitiesTest {

  /**
   * A customer with a special charge on no line type, one on rent lines (1) and one on wash lines
   * (2): each product line gets the first, the rent lines add the second, and no line of the
   * product line is given all three.
   */
  @Test
  void productLineGetsTheChargesOfNoLineTypeAndEachLineThoseOfItsType() throws Exception {
    long c = 112000;
    for (int type = 0; type < 3; type++) {
      exec("insert into SPECIALCHARGE (SPECIALCHARGE_ID, CODE, INVOICELINETYPE) values (?, ?, ?)", c + 1 + type, "SC" + (c + 1 + type), type);
      exec("insert into CUSTOMERSPECIALCHARGE (CUSTOMERSPECIALCHARGE_ID, CUSTOMER_LINK_ID, SPECIALCHARGE_ID, BUSINESSUNIT_ID) values (?, ?, ?, 1)",
          c + 4 + type, c, c + 1 + type);
    }
    Customer customer = new Customer(c);
    customer.setAllSpecialCharges(ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IPDCustomerSpecialCharge.class).loadAll(c)));
    InvoiceHeader ih = new InvoiceHeader();
    ih.setCustomer(customer);
    InvoiceEntities entities = new InvoiceEntities();

    assertEquals(List.of(c + 1), ids(entities.getSpecialCharges(null, ih, null)));
    assertEquals(List.of(c + 2), ids(entities.getInvLineTypeCustSpecCharges(customer).get(1)));
    assertEquals(List.of(c + 3), ids(entities.getInvLineTypeCustSpecCharges(customer).get(2)));
  }

  private static List<Long> ids(List<SpecialCharge> charges) {
    List<Long> ids = new ArrayList<>();
    if (charges != null) {
      for (SpecialCharge sc : charges) {
        ids.add(sc.getID());
      }
    }
    return ids;
  }
}
