/*
 * Drives the remote delivery manager's sticker and card printing and checks the print files it
 * leaves. Each test seeds its own rows, makes one print call, and then uses stickerFilesWith to
 * find the files in the print-jobs folder that hold a value unique to that test. It then asserts
 * on the text of those files. The container sticker tests also read back the colli count stored on
 * the note.
 */
package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import obvatia.ServerTestSupport;
import obvatia.bl.customer.Customer;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.scan.DeliveryScan;
import obvatia.util.ABSFolders;

import org.junit.jupiter.api.Test;

/**
 * Through DeliveryMgr: container stickers are written as a print file, one label per colli, and the colli count is
 * stored on the delivery note; the stickers of a delivery note carry the region of its processing business unit, the customer's
 * visit address and the note's department; the
 * Lavantex wagon stickers and the dispatch cards are print files too.
 */
class PrintASCIIContainerStickerLSTTest {

  /** The print files (in the print-jobs folder of the client session's plant) that hold the text. */
  private static List<String> stickerFilesWith(String text) throws IOException {
    // Files.walk descends into subfolders, and its stream keeps directory handles open until it is
    // closed, hence the try-with-resources.
    try (Stream<Path> walk = Files.walk(Path.of(ABSFolders.getInstance().getPrintJobsFolder(null)))) {
      List<Path> files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
      List<String> texts = new java.util.ArrayList<>();
      for (Path f : files) {
        // ISO-8859-1 maps every byte to a character, so files that are not valid UTF-8 can still
        // be read without a decoding error.
        String content = Files.readString(f, StandardCharsets.ISO_8859_1);
        // Only files containing the search text are kept, so print files left by other tests in
        // the same folder do not change the count.
        if (content.contains(text))
          texts.add(content);
      }
      return texts;
    }
  }

  @Test
  void oneLabelPerColliIsWrittenAndTheColliStored() throws Exception {
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, NUMBEROFCOLLI) values (9521, 99001, 1, 0)");
    ServerTestSupport.exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (9522, 9521, 10, 4)");

    ServerTestSupport.remote(IDeliveryMgr.class).printContainerStickers("N", 12, 3, "Hospital", null, 4711, "Main Street 1", "", "Gent", 7, 2, 9522);

    // The quoted customer number 4711 identifies the file this test wrote.
    List<String> files = stickerFilesWith("\"4711\"");
    assertEquals(1, files.size());
    assertTrue(files.get(0).contains("\"1/2\"") && files.get(0).contains("\"2/2\""), files.get(0));
    assertEquals(2, ServerTestSupport.number("select NUMBEROFCOLLI from PACKINGNOTE where PACKINGNOTE_ID = 9521"));
  }

  @Test
  void theStickersOfANoteCarryTheRegionOfItsBusinessUnit() throws Exception {
    ServerTestSupport.exec("insert into REGION (REGION_ID, CODE) values (9622, 'RGN')");
    // Business unit 9621 points at region RGN. The note below names it as its processing business
    // unit, so the sticker must print that region code.
    ServerTestSupport.exec("insert into BUSINESSUNIT (BUSINESSUNIT_ID, CODE, PLANT_ID, REGION_ID) values (9621, 'BU96', 1, 9622)");
    ServerTestSupport.exec("insert into ADDRESS (ADDRESS_ID, STREET, CITY) values (9626, 'Quay 5', 'Antwerp')");
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, VISITADDRESS_ID) values (9623, 4712, 'Region customer', 9626)");
    ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9624, 9623, 3)");
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, NUMBEROFCOLLI, CUSTOMER_ID, DEPARTMENT_ID, PROCESSBUSINESSUNIT_ID)"
        + " values (9625, 99002, 1, 0, 9623, 9624, 9621)");

    // One colli for note 9625 means a single label and a stored count of 1.
    ServerTestSupport.remote(IDeliveryMgr.class).printContainerStickers(9625, 1);

    List<String> files = stickerFilesWith("\"4712\"");
    assertEquals(1, files.size());
    assertTrue(files.get(0).contains("RGN"), files.get(0));
    // the customer's visit address and the note's department number
    assertTrue(files.get(0).contains("Quay 5, Antwerp") && files.get(0).contains("A220,400,1,5,1,1,N,\"3\""), files.get(0));
    assertEquals(1, ServerTestSupport.number("select NUMBEROFCOLLI from PACKINGNOTE where PACKINGNOTE_ID = 9625"));
  }

  @Test
  void lavantexWritesOneWagonStickerPerContainer() throws Exception {
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME) values (9005, 4713, 'Lavantex customer')");
    ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9006, 9005, 1)");
    ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER) values (9007, 9006, 1)");
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, CUSTOMER_ID, DISTRIBUTIONPOINT_ID, DELIVERYDATE)"
        + " values (9008, 99003, 1, 9005, 9007, DATE '2026-03-02')");

    // Two wagons for note 9008 give the labels "1 von 2" and "2 von 2". The note's delivery date
    // must be printed day first, separated by slashes.
    ServerTestSupport.remote(IDeliveryMgr.class).printContainerStickersLavantex(9008, 2);

    List<String> files = stickerFilesWith("Kunde#:4713");
    assertEquals(1, files.size());
    assertTrue(files.get(0).contains("Wagen:  1 von 2") && files.get(0).contains("Wagen:  2 von 2") && files.get(0).contains("02/03/2026"), files.get(0));
  }

  @Test
  void dispatchCardsArePrintedPerScanWithTheRouteOfTheRouteControl() throws Exception {
    ServerTestSupport.exec("insert into ADDRESS (ADDRESS_ID, STREET, CITY, ZIPCODE) values (9642, 'Dock 1', 'Brugge', '8000')");
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, VISITADDRESS_ID) values (9641, 4714, 'Dispatch customer', 9642)");
    ServerTestSupport.exec("insert into DAY (DAY_ID, DAYNUMBER) values (9644, 1)");
    // A description row is inserted for every language, so the day code MON is found whatever
    // language the session uses.
    ServerTestSupport.exec("insert into DAY_DESC (DAY_ID, LANGUAGE_ID, CODE, DESCRIPTION) select 9644, LANGUAGE_ID, 'MON', 'Monday' from LANGUAGE");
    ServerTestSupport.exec("insert into ROUTE (ROUTE_ID, ROUTENUMBER, DRIVINGDAY_ID) values (9643, 77, 9644)");
    ServerTestSupport.exec("insert into ROUTECONTROL (ROUTECONTROL_ID, ROUTE_ID) values (9645, 9643)");
    CustomerLink customer = new CustomerLink(9641);
    customer.setCustomer(new Customer(9641));
    customer.setCustomerNumber(4714);
    customer.setName("Dispatch customer");
    DeliveryScan scan = new DeliveryScan();
    scan.setCustomerLink(customer);
    // Two dispatch cards for one scan, so the customer name must appear twice in the single file.
    scan.setNumberOfDispatchCards(2);

    ServerTestSupport.remote(IDeliveryMgr.class).printDispatchCards(null, Date.valueOf("2026-03-02"), new ArrayList<>(List.of(scan)), 9645);

    List<String> files = stickerFilesWith("Dispatch customer");
    assertEquals(1, files.size());
    String card = files.get(0);
    // Splitting with limit -1 keeps trailing empty parts, so n occurrences give n + 1 parts. Two
    // cards give three parts, and length - 1 equals 2.
    assertEquals(2, card.split("Dispatch customer", -1).length - 1, card);
    // The day code comes from the route's driving day and the route number 77 from route control
    // 9645, which is passed last. The date is printed day-month-year with dashes, and the city and
    // postcode come from the visit address.
    assertTrue(card.contains("MON") && card.contains("77") && card.contains("02-03-2026") && card.contains("Brugge 8000"), card);
  }
}
