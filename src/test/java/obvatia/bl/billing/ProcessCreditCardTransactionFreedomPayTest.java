package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerCreditCard;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.dto.ws.freedompay.BillToCustomerDTO;
import obvatia.dto.ws.freedompay.ResponseDTO;

import com.freedompay.types.FreewayService;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

/**
 * FreedomPay card test (token refresh, AA8): an accepted test renews the token from today for the
 * validity it had; a declined one leaves the card and reports the decision.
 */
class ProcessCreditCardTransactionFreedomPayTest {

  private static void exec(String sql, Object... params) throws Exception {
    try (Connection c = DriverManager.getConnection(System.getProperty("obvatia.DBUrl"), "obvatia", "obvatia");
        PreparedStatement s = c.prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        s.setObject(i + 1, params[i]);
      }
      s.executeUpdate();
    }
  }

  @Test
  void acceptedTestRenewsTokenDeclinedReports() throws Exception {
    ServerTestSupport.start();
    exec("delete from SYSTEMSETTING where NAME = 'CREDITCARDHOST'");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('CREDITCARDHOST', 1, "
        + "'http://localhost:1/Freeway/Service.asmx?wsdl', 'S', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    CustomerCreditCard card = new CustomerCreditCard(9851);
    card.setTokenCreateDate(Date.valueOf(LocalDate.now().minusDays(30)));
    card.setTokenExpiryDate(Date.valueOf(LocalDate.now().plusDays(335)));
    BillToCustomerDTO billTo = new BillToCustomerDTO(new Customer(9851));

    AppServer.startNestedSession(AppServer.getInstance().createDummySession(new Plant(1)));
    try {
      ProcessCreditCardTransactionFreedomPay freedomPay = ServerTestSupport.bean(ProcessCreditCardTransactionFreedomPay.class);
      ResponseDTO declined = freedomPay.processTestCard(billTo, card);
      assertEquals("REJECT (102)", declined.getProcStatusMessage());
      assertEquals(Date.valueOf(LocalDate.now().plusDays(335)), card.getTokenExpiryDate());

      FreewayService.setStandInDecision("ACCEPT", 100);
      ResponseDTO accepted = freedomPay.processTestCard(billTo, card);
      assertEquals("", accepted.getProcStatusMessage());
      assertEquals(Date.valueOf(LocalDate.now()), accepted.getCustomerCreditCard().getTokenCreateDate());
      assertEquals(Date.valueOf(LocalDate.now().plusDays(365)), accepted.getCustomerCreditCard().getTokenExpiryDate());
    } finally {
      FreewayService.setStandInDecision("REJECT", 102);
      AppServer.endNestedSession();
    }
  }
}
