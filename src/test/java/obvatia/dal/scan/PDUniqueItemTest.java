/*
 * Seeds a customer, a product, a non-pool item and its fixed info. It then calls the rent
 * recalculation through the scan manager's remote interface, outside any test transaction. A query
 * checks the resulting end date.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import obvatia.ServerTestSupport;
import obvatia.bl.scan.IScanMgr;
import obvatia.util.ABSFolders;

import org.junit.jupiter.api.Test;

/** The end of full rent is recalculated for a non-pool garment that has no size or finishing method too. */
class PDUniqueItemTest {

  @Test
  void theEndOfFullRentOfAGarmentWithoutSizeOrFinishingMethodIsRecalculated() throws Exception {
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (102030, 102030, 'Rent')");
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (102030, 'P102030')");
    // The item row sets no size or finishing method, and its lease runs 10 weeks.
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, CUSTOMER_ID, PRODUCT_ID, LEASEWEEKS) values (102030, 'E102030', 2, 102030, 102030, 10)");
    // The stored end of full rent lies far in the future, so a recalculated value stands out.
    ServerTestSupport.exec("insert into UNIQUEITEMFIXEDINFO (UNIQUEITEMFIXEDINFO_ID, UNIQUEITEM_ID, LASTISSUEDATE, ENDDATEFULLRENT) values (102030, 102030, DATE '2026-01-05', DATE '2099-12-31')");

    // Creates the processes subfolder of the log folder before the call; mkdirs leaves an existing
    // folder as it is.
    new File(ABSFolders.getInstance().getLogFolder(), "processes").mkdirs();
    ServerTestSupport.remote(IScanMgr.class).recalculateEndDateForRent(null, 102030, 102030, null, null, null, null, null, null, false, -1);

    // The expected end is 70 days, the 10 lease weeks, after the last issue date.
    assertEquals(1, ServerTestSupport.number("select count(*) from UNIQUEITEMFIXEDINFO where UNIQUEITEM_ID = 102030 and ENDDATEFULLRENT = DATE '2026-03-16'"));
  }
}
