package obvatia.bl.invgen.line;

import static obvatia.ServerTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.InvoiceLineType;
import obvatia.bl.billing.TaxGroup;
import obvatia.bl.invgen.InvoiceEntities;
import obvatia.bl.invgen.cust.AbstractCustomerInvoiceGenerator;
import obvatia.bl.invgen.cust.CustomerInvoiceGeneratorSalesOrder;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** The tax groups that the invoice lines of a customer's country are taxed with. */
class InvoiceLineTaxesTest {

  /**
   * A country with a high and a low tax group, the low one bound to wash lines (type 2): wash lines
   * take the low group, rent lines (type 1, unbound) the country's first one.
   */
  @Test
  void eachLineTypeTakesItsOwnTaxGroupOfTheCountry() throws Exception {
    long c = 112200;
    exec("insert into TAXGROUP (TAXGROUP_ID, CODE, COUNTRY_ID, TAXRATE) values (?, 'H112', ?, 21)", c + 1, c);
    exec("insert into TAXGROUP (TAXGROUP_ID, CODE, COUNTRY_ID, TAXRATE) values (?, 'L112', ?, 6)", c + 2, c);
    exec("insert into TAXGROUPINVOICELINESUBTYPE (TAXGROUP_ID, INVOICELINETYPE_ID, INVOICELINESUBTYPE) values (?, 2, 0)", c + 2);
    InvoiceEntities entities = new InvoiceEntities();
    for (int type = 1; type <= 2; type++) {
      InvoiceLineType ilt = new InvoiceLineType();
      ilt.setType(type);
      entities.getInvoiceLineTypes().put(type, ilt);
    }
    AbstractCustomerInvoiceGenerator<?> cig = new CustomerInvoiceGeneratorSalesOrder();
    java.lang.reflect.Field field = AbstractCustomerInvoiceGenerator.class.getDeclaredField("invoiceEntities");
    field.setAccessible(true);
    field.set(cig, entities);

    HashMap<Integer, TaxGroup> groups = ServerTestSupport.inTransaction(
        () -> ServerTestSupport.bean(InvoiceLineTaxes.class).getTaxGroupPerInvoiceLineType(cig, null, 0, c, false));
    assertEquals(c + 1, groups.get(1).getID());
    assertEquals(c + 2, groups.get(2).getID());
  }
}
