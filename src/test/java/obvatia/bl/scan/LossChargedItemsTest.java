package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.ServerTestSupport;
import obvatia.bl.billing.IBillingMgr;
import obvatia.bl.garment.GarmentTestData;
import obvatia.dto.billing.DTOLossChargesMonitor;

import org.junit.jupiter.api.Test;

/**
 * Through BillingMgr: the loss-charges monitor marks the garments of a loss-charged wearer inventory as charged
 * for loss: only those flagged by the invoice date while the inventory is active, all of them once it ended before.
 */
class LossChargedItemsTest {

  @Test
  void theGarmentsOfALossChargedWearerInventoryAreMarked() throws Exception {
    ServerTestSupport.start();
    ServerTestSupport.exec("insert into INVOICEHEADER (INVOICEHEADER_ID, INVOICEDATE) values (9460, DATE '2026-02-01')");
    ServerTestSupport.exec("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID) values (9460, 9460)");
    ServerTestSupport.exec("insert into FLAG (FLAG_ID, CODE, DESCRIPTION, FLAGTYPE) values (9460, 'L9460', 'Lost', 1)");
    // an active wearer inventory: the garments flagged by the invoice date
    ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID) values (9461)");
    for (long id = 9461; id <= 9463; id++)
      ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, WEARERINVENTORY_ID) values (?, ?, 2, 9461)", id, "L" + id);
    // The invoice date is 2026-02-01. 9461, flagged 2026-01-05, is marked; 9462, flagged
    // 2026-03-01, and 9463, never flagged, are not.
    ServerTestSupport.exec("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (9461, 9460, DATE '2026-01-05')");
    ServerTestSupport.exec("insert into UNIQUEITEMFLAG (UNIQUEITEM_ID, FLAG_ID, STARTDATE) values (9462, 9460, DATE '2026-03-01')");
    // Non-unique 9464 is flagged by the invoice date and is marked. 9465 has no flag and is not.
    ServerTestSupport.exec("insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID, FLAG_ID, FLAGSTARTDATE) values (9464, 9461, 9460, DATE '2026-01-05')");
    ServerTestSupport.exec("insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID) values (9465, 9461)");
    // a wearer inventory ended before the invoice date: all its garments
    ServerTestSupport.exec("insert into WEARERINVENTORY (WEARERINVENTORY_ID, DATEINACTIVE) values (9466, DATE '2026-01-10')");
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, WEARERINVENTORY_ID) values (9467, 'L9467', 2, 9466)");
    ServerTestSupport.exec("insert into NONUNIQUEITEM (NONUNIQUEITEM_ID, WEARERINVENTORY_ID) values (9468, 9466)");

    IBillingMgr billingMgr = ServerTestSupport.remote(IBillingMgr.class);
    for (long wearerInvID : new long[] { 9461, 9466 }) {
      DTOLossChargesMonitor monitor = new DTOLossChargesMonitor();
      monitor.setID(wearerInvID);
      monitor.setInvoiceLineID(9460);
      billingMgr.markItemsChargedForLoss(monitor);
    }

    assertEquals("9461 9467", GarmentTestData.string("select listagg(UNIQUEITEM_ID, ' ') within group (order by UNIQUEITEM_ID) from UNIQUEITEM"
        + " where UNIQUEITEM_ID between 9461 and 9467 and CHARGEDFORLOSS = 'Y'"));
    assertEquals("9464 9468", GarmentTestData.string("select listagg(NONUNIQUEITEM_ID, ' ') within group (order by NONUNIQUEITEM_ID) from NONUNIQUEITEM"
        + " where NONUNIQUEITEM_ID between 9464 and 9468 and CHARGEDFORLOSS = 'Y'"));
  }
}
