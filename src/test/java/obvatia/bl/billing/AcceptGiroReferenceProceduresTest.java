package obvatia.bl.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Currency;

import java.sql.Date;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * BI18: AcceptGiro format 1 for a debtor without banks: the reference is the zero bank code, the
 * debtor and invoice numbers zero padded and a check digit; the code line starts with 01 (plant
 * currency), the amount in cents and its check digit, then the reference.
 */
class AcceptGiroReferenceProceduresTest {

  @Test
  void format1ReferenceAndCodeLine() throws Exception {
    ArrayList result = ServerTestSupport.inTransaction(() -> ServerTestSupport.bean(AcceptGiroReferenceProcedures.class).fillAcceptGiroFields(
        null, 1, null, null, new Currency(1), 9801, 12.34, 42, 4711, 1, Date.valueOf("2026-12-01")));
    String reference = (String) result.get(0);
    String codeLine = (String) result.get(1);
    assertEquals("000000000000000042000047119", reference);
    assertTrue(codeLine.startsWith("0100000012345>" + reference + "+ "), codeLine);
  }
}
