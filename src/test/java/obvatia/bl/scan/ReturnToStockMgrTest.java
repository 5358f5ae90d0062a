package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Date;
import java.time.LocalDate;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dto.scan.DTOUniqueItemReturnToStock;

import org.junit.jupiter.api.Test;

/**
 * Returning a garment to stock determines its age in weeks (days in circulation before the last issue plus
 * the days since) and keeps its stored residual value when the customer has no product list line for it.
 */
class ReturnToStockMgrTest {

  @Test
  void ageAndResidualValueOfAReturnedGarment() throws Exception {
    UniqueItemFixedInfo fixedInfo = new UniqueItemFixedInfo();
    // Issued 14 days ago after 7 earlier days in circulation: 7 + 14 = 21 days, which comes back
    // as 3 weeks.
    fixedInfo.setLastIssueDate(Date.valueOf(LocalDate.now().minusDays(14)));
    fixedInfo.setDaysInCircPrevIssue(7);
    UniqueItemPool ui = new UniqueItemPool(9601);
    ui.setCustomer(new Customer(9602));
    ui.setProduct(new Product(9603));
    ui.setSizeDefinition(new SizeDefinition(9604));
    ui.setUniqueItemFixedInfo(fixedInfo);
    ui.setResidualValue(40);
    DTOUniqueItemReturnToStock dto = new DTOUniqueItemReturnToStock();
    dto.setUniqueItem(ui);

    DTOUniqueItemReturnToStock filled = ServerTestSupport.remote(IReturnToStockMgr.class).fillDeterminedValues(dto);
    assertEquals(3, filled.getAgeInWeeks());
    // The customer has no product list line for the product, so there is no residual line and no
    // replacement price; the stored residual value 40 is returned as the percentage.
    assertNull(filled.getResidualPlpc());
    assertEquals(0.0, filled.getReplacementPrice(), 0.001);
    assertEquals(40.0, filled.getResidualValuePercentage(), 0.001);
  }
}
