/*
 * Checks the FreedomPay test-card call in a plant session, first under the REJECT 102 decision the
 * call meets at the start and then under an ACCEPT 100 decision set for the test. Both calls share
 * one card object, so the declined call must come first. It leaves the token dates alone, and the
 * accepted call then renews them.
 */
package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCreditCard;
import obvatia.bl.session.AppServer;
import obvatia.dto.ws.freedompay.BillToCustomerDTO;
import obvatia.dto.ws.freedompay.ResponseDTO;

import com.freedompay.types.FreewayService;

import java.sql.Date;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/**
 * FreedomPay card test (token refresh): an accepted test renews the token from today for the
 * validity it had; a declined one leaves the card and reports the decision.
 */
class ProcessCreditCardTransactionFreedomPayTest {

  @Test
  void acceptedTestRenewsTokenDeclinedReports() throws Exception {
    ServerTestSupport.start();
    // The CREDITCARDHOST row is deleted before the insert so exactly one exists, whatever an
    // earlier test left. The settings list is then rebuilt so the call reads this host.
    exec("delete from SYSTEMSETTING where NAME = 'CREDITCARDHOST'");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('CREDITCARDHOST', 1, "
        + "'http://localhost:1/Freeway/Service.asmx?wsdl', 'S', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    CustomerCreditCard card = new CustomerCreditCard(9851);
    // The token was made 30 days ago and expires in 335 days, a validity of 30 + 335 = 365 days.
    // The accepted call must carry that validity over from today.
    card.setTokenCreateDate(Date.valueOf(LocalDate.now().minusDays(30)));
    card.setTokenExpiryDate(Date.valueOf(LocalDate.now().plusDays(335)));
    BillToCustomerDTO billTo = new BillToCustomerDTO(new Customer(9851));

    try {
      ResponseDTO declined = ServerTestSupport.inPlantSession(
          () -> ServerTestSupport.bean(ProcessCreditCardTransactionFreedomPay.class).processTestCard(billTo, card));
      assertEquals("REJECT (102)", declined.getProcStatusMessage());
      // A declined test keeps the old expiry date on the card.
      assertEquals(Date.valueOf(LocalDate.now().plusDays(335)), card.getTokenExpiryDate());

      FreewayService.setStandInDecision("ACCEPT", 100);
      ResponseDTO accepted = ServerTestSupport.inPlantSession(
          () -> ServerTestSupport.bean(ProcessCreditCardTransactionFreedomPay.class).processTestCard(billTo, card));
      assertEquals("", accepted.getProcStatusMessage());
      assertEquals(Date.valueOf(LocalDate.now()), accepted.getCustomerCreditCard().getTokenCreateDate());
      assertEquals(Date.valueOf(LocalDate.now().plusDays(365)), accepted.getCustomerCreditCard().getTokenExpiryDate());
    } finally {
      // Puts back REJECT 102, the decision the first call met, so later tests meet it too.
      FreewayService.setStandInDecision("REJECT", 102);
    }
  }
}
