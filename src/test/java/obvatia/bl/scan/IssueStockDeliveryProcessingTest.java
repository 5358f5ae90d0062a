package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** SC9: issuing stock without ID codes for a work-order line raises the line's filled quantity by the quantity issued. */
class IssueStockDeliveryProcessingTest {

  @Test
  void issuingNonUniqueStockFillsTheWorkOrderLine() throws Exception {
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9703, 'ISD')");
    ServerTestSupport.exec("insert into REASONCODE (REASONCODE_ID, CODE) values (9704, 'ISD')");
    ServerTestSupport.exec("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE) values (9705, 'A')");
    ServerTestSupport.exec("insert into WORKORDER (WORKORDER_ID, WORKORDERNUMBER, BUSINESSUNIT_ID, STATUS_ID) values (9701, 9701, 1, 3001)");
    ServerTestSupport.exec("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, PRODUCT_ID, QUALITYGRADE_ID, QUANTITYORDERED, QUANTITYFILLED)"
        + " values (9702, 9701, 9703, 9705, 5, 1)");
    ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(IssueStockDeliveryProcessing.class)
        .issueStockDelivery(9702, 9701, 9704, 9705, null, 3, false, null, null, false, 0, 0, null, 0, null));
    assertEquals(4, ServerTestSupport.number("select QUANTITYFILLED from WORKORDERLINE where WORKORDERLINE_ID = 9702"));
  }
}
