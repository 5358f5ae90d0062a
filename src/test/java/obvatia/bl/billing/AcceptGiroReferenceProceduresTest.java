package obvatia.bl.billing;

import static obvatia.ServerTestSupport.exec;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The AcceptGiro reference calculation, as the client starts it through BillingMgr: AcceptGiro format 1 for a debtor without banks: the reference is the zero bank code, the
 * debtor and invoice numbers zero padded and a check digit; the code line starts with 01 (plant
 * currency), the amount in cents and its check digit, then the reference.
 */
class AcceptGiroReferenceProceduresTest {

  @Test
  void format1ReferenceAndCodeLine() throws Exception {
    // AcceptGiro format 1 in plant 1, whose country pays in currency 1
    exec("delete from SYSTEMSETTING where NAME = 'ACCEPTGIROFORMAT' and PLANT_ID = 1");
    exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('ACCEPTGIROFORMAT', 1, '1', 'I', 'Y')");
    // The server reads settings from its cache, so the cache is rebuilt after the insert.
    AppServer.getInstance().buildSystemSettingsList();
    exec("merge into COUNTRY (COUNTRY_ID, CODE, DEFAULTCURRENCY_ID) key (COUNTRY_ID) values (9803, 'NL', 1)");
    exec("update PLANT set COUNTRY_ID = 9803 where PLANT_ID = 1");
    ArrayList result = ServerTestSupport.remote(IBillingMgr.class).fillAcceptGiroFields(9801, 12.34, 42, 4711, 1, Date.valueOf("2026-12-01"));
    String reference = (String) result.get(0);
    String codeLine = (String) result.get(1);
    // The reference has 27 digits: 16 zeros, debtor 42, invoice 4711 padded to 00004711, then
    // check digit 9.
    assertEquals("000000000000000042000047119", reference);
    // The line is 01, then 12.34 as 1234 cents padded to 0000001234, its check digit 5, ">" and
    // the reference.
    assertTrue(codeLine.startsWith("0100000012345>" + reference + "+ "), codeLine);
  }
}
