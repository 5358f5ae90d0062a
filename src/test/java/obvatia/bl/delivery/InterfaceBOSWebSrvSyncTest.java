package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** A web request switches a customer's web garment ordering on; the customer's internet options and a web-service log row are written. */
class InterfaceBOSWebSrvSyncTest {

  @Test
  void webOrderSettingsAreStoredAndLogged() throws Exception {
    // The web request names the customer by number 45311, which must match an active customer.
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMER_LINK_ID, CUSTOMERNUMBER, NAME, ACTIVE) values (9531, 9531, 45311, 'Care home', 'Y')");

    String responseCode = ServerTestSupport.inPlantSession(() -> {
      InterfaceBOSWebSrvSync sync = ServerTestSupport.bean(InterfaceBOSWebSrvSync.class);
      // Garments true and linen false must end up as ORDERGARMENTS 'Y' and ORDERLINEN 'N'.
      // MSG-9531 is the key of the log row checked below.
      sync.processUpdateCustomerWebOrderSettings(45311, true, false, "REF", "MSG-9531", "UpdateWebOrderSettings", "BOS", "45311", "web1");
      return sync.getABSServerResponse().getResponseCode();
    });

    assertEquals("OK", responseCode);
    assertEquals(1, ServerTestSupport.number("select count(*) from CUSTOMERINTERNETOPTIONS where CUSTOMER_ID = 9531 and ORDERGARMENTS = 'Y' and ORDERLINEN = 'N'"));
    assertEquals(1, ServerTestSupport.number("select count(*) from WEBSERVICELOG where MESSAGEID = 'MSG-9531' and RETURNCODE = 'OK'"));
  }
}
