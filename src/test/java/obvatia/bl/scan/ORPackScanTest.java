package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.ors.CartInfo;
import obvatia.bl.ors.IOrsMgr;

import org.junit.jupiter.api.Test;

/** A sterilisation rejected for resterilisation scans each pack of the cart (631) with the charge and the reason. */
class ORPackScanTest {

  @Test
  void aPackRejectedForResterilisationGetsItsScan() throws Exception {
    ServerTestSupport.exec("insert into CART (CART_ID) values (9481)");
    // The pack is found through its cart, so the scan is written for 9482 although only the cart
    // is passed.
    ServerTestSupport.exec("insert into UNIQUEORPACK (UNIQUEITEM_ID, CART_ID) values (9482, 9481)");
    // as the client starts it: the ORS manager over RemoteBridge with a session
    ServerTestSupport.remote(IOrsMgr.class).rejectSterilizationResterilize(new ArrayList<>(List.of(new CartInfo(9481))), -1, "CH-9481", -1, 88, 77);
    // The charge number and reason 77 given in the call are both recorded on the scan.
    assertEquals(1L, ServerTestSupport.number("select count(*) from SCAN where UNIQUEITEMLINK_ID = 9482 and TRANSACTIONTYPE_ID = 631"
        + " and BATCHNUMBER = 'CH-9481' and REASONCODE_ID = 77"));
  }
}
