/*
 * Loads a packing-note line and its note inside a transaction and gives them, with a reservation
 * and stock location built in memory, to the remote issueNonUniqueSalesItems. It then reads back
 * the stock quantity, stock transactions, delivered amount and note status. Two cases are run:
 * stock that covers the ordered 5, and stock of only 3.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;

import obvatia.ServerTestSupport;
import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoomLocation;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDPackingNoteLine;

import org.junit.jupiter.api.Test;

/** Non-unique sales items reserved on a stock location are issued to a delivery-note line: stock goes down, a stock transaction is booked and the note is in progress. */
class IssueNonUniqueSalesItemsJobTest {

  @Test
  void theReservedItemsAreIssuedToTheLine() throws Exception {
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID) values (9551, 99201, 1)");
    // TOBEDELIVEREDAMOUNT 5 matches the ordered quantity of the reservation below. DELIVEREDAMOUNT
    // starts at 0, so the asserted value is exactly what was issued.
    ServerTestSupport.exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT, SYSTEMUSER_ID,"
        + " TIMESTAMP) values (9552, 9551, 10, 5, 0, 1, current_timestamp)");
    // The STOCKQUANTITY row joins reservation 9554 and location 9555, the same ids built in memory
    // below, with 8 on stock.
    ServerTestSupport.exec("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (9553, 9554, 9555, 8)");

    // The line and its note are loaded inside the transaction, returned, and used after it has
    // ended.
    PackingNoteLine pnl = ServerTestSupport.inTransaction(() -> {
      PackingNoteLine line = new PackingNoteLine(9552);
      ServerTestSupport.bean(IPDPackingNoteLine.class).loadInfo(line);
      PackingNote pn = new PackingNote(9551);
      ServerTestSupport.bean(IPDPackingNote.class).loadInfo(pn);
      // The note's status is set in memory only, to the one looked up with "PN" and "10". The
      // table row still holds STATUS_ID 1 when the call is made.
      pn.setStatus(ServerTestSupport.bean(DeliveryService.class).getStatus("PN", "10"));
      line.setPackingNote(pn);
      return line;
    });
    // The reservation and location are not loaded from the database; only the fields set here are
    // passed along.
    StockReservationPerGrade reservation = new StockReservationPerGrade(9554);
    reservation.setQtyNonUniqueOrdered(5);
    reservation.setQtyNonUnique(8);
    StockRoomLocation location = new StockRoomLocation(9555);
    location.setRowCode("R1");
    location.setLocationCode("L1");
    reservation.setFirstLocation(location);
    ArrayList<StockReservationPerGrade> reservations = new ArrayList<>();
    reservations.add(reservation);

    ServerTestSupport.remote(IDeliveryMgr.class).issueNonUniqueSalesItems(null, reservation, reservations, pnl);

    // 8 on stock minus the 5 issued leaves 3.
    assertEquals(3, ServerTestSupport.number("select QTYNONUNIQUE from STOCKQUANTITY where STOCKQUANTITY_ID = 9553"));
    // The issue is booked as -5, both in STOCKTRANSACTION and in the note's own stock-transaction
    // row.
    assertEquals(-5, ServerTestSupport.number("select QUANTITY from STOCKTRANSACTION where STOCKRESERVATIONPERGRADE_ID = 9554"));
    assertEquals(-5, ServerTestSupport.number("select QUANTITY from PACKINGNOTESTOCKTRANS where PACKINGNOTELINE_ID = 9552"));
    assertEquals(5, ServerTestSupport.number("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTELINE_ID = 9552"));
    // The note's STATUS_ID goes from the inserted 1 to 2.
    assertEquals(2, ServerTestSupport.number("select STATUS_ID from PACKINGNOTE where PACKINGNOTE_ID = 9551"));
  }

  /** With 5 ordered and 3 on stock, the line's delivered amount grows by the 3 issued. */
  @Test
  void theLineGetsOnlyTheItemsOnStock() throws Exception {
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID) values (95621, 99621, 1)");
    ServerTestSupport.exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT, SYSTEMUSER_ID,"
        + " TIMESTAMP) values (95622, 95621, 10, 5, 0, 1, current_timestamp)");
    // Only 3 are on stock at the location this time, against 5 to deliver.
    ServerTestSupport.exec("insert into STOCKQUANTITY (STOCKQUANTITY_ID, STOCKRESERVATIONPERGRADE_ID, STOCKROOMLOCATION_ID, QTYNONUNIQUE) values (95623, 95624, 95625, 3)");

    PackingNoteLine pnl = ServerTestSupport.inTransaction(() -> {
      PackingNoteLine line = new PackingNoteLine(95622);
      ServerTestSupport.bean(IPDPackingNoteLine.class).loadInfo(line);
      PackingNote pn = new PackingNote(95621);
      ServerTestSupport.bean(IPDPackingNote.class).loadInfo(pn);
      pn.setStatus(ServerTestSupport.bean(DeliveryService.class).getStatus("PN", "10"));
      line.setPackingNote(pn);
      return line;
    });
    StockReservationPerGrade reservation = new StockReservationPerGrade(95624);
    reservation.setQtyNonUniqueOrdered(5);
    reservation.setQtyNonUnique(3);
    StockRoomLocation location = new StockRoomLocation(95625);
    location.setRowCode("R1");
    location.setLocationCode("L1");
    reservation.setFirstLocation(location);
    ArrayList<StockReservationPerGrade> reservations = new ArrayList<>();
    reservations.add(reservation);

    ServerTestSupport.remote(IDeliveryMgr.class).issueNonUniqueSalesItems(null, reservation, reservations, pnl);

    // The issue is limited to the stock: the transaction is -3 and the delivered amount goes from
    // 0 to 3, still below the 5 to deliver.
    assertEquals(-3, ServerTestSupport.number("select QUANTITY from STOCKTRANSACTION where STOCKRESERVATIONPERGRADE_ID = 95624"));
    assertEquals(3, ServerTestSupport.number("select DELIVEREDAMOUNT from PACKINGNOTELINE where PACKINGNOTELINE_ID = 95622"));
  }
}
