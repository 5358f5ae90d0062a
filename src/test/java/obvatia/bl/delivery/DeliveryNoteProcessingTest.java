package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.ModuleLicenceTest;
import obvatia.bl.webservices.pa.IPackingAssistantMobileWS;
import obvatia.dto.DTOMobileDeviceInfo;
import obvatia.dto.pa.PAContainerTrackingDTO;
import obvatia.dto.pa.PAPackingNScanRequestDTO;
import obvatia.dto.pa.PAPrinterDTO;
import obvatia.dto.pa.PAProcessPNDTO;
import obvatia.exceptions.WebServicesException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Packing Assistant (behind its PACKINGASSISTANTANDROID module) completes a packed delivery note: the note is
 * processed, printed (status 30), and the delivery variations it took are processed; a printed note scanned again is
 * refused (ERR_PN_002); a note's containers are counted.
 */
class DeliveryNoteProcessingTest {

  /**
   * Every test grants the module licence; checking the licence again afterwards puts the server
   * back in its refused state for the next test.
   */
  @AfterEach
  void licenceRefusedAgain() {
    ServerMgr.getInstance().checkLicense();
  }

  private static DTOMobileDeviceInfo device() {
    DTOMobileDeviceInfo device = new DTOMobileDeviceInfo();
    device.setPlantCode("P1");
    device.setAppCode("PA");
    // The device reports the server's own version as its app version.
    device.setAppVersion(AppServer.getInstance().getServerVersion(false, false));
    device.setMobileUser("ABSADM");
    return device;
  }

  @Test
  void theCompletedNoteIsPrintedAndItsVariationsProcessed() throws Exception {
    // Note 8501 starts in status 2, with one line delivered in full and one unprocessed variation
    // of the same product.
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, DELIVERYDATE) values (8501, 8501, 2, DATE '2031-04-01')");
    ServerTestSupport.exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT, TOBEDELIVEREDAMOUNT) values (8502, 8501, 8503, 3, 3)");
    ServerTestSupport.exec("insert into DELIVERYVARIATIONS (DELIVERYVARIATIONS_ID, PRODUCT_ID, AMOUNT, PACKINGNOTE_ID, PROCESSED) values (8504, 8503, 1, 8501, 'N')");
    PAPrinterDTO printer = new PAPrinterDTO();
    printer.setWorkstationCode("WS1");
    PAProcessPNDTO complete = new PAProcessPNDTO();
    complete.setPackingNoteID(8501);
    complete.setPaPrinterDTO(printer);
    complete.setCalledSecondTime(true);

    // The licence is granted just before the call; licenceRefusedAgain takes it back after the
    // test.
    ModuleLicenceTest.grant(ModuleLicenceTest.licence("PACKINGASSISTANTANDROID", null));
    assertEquals("OK", ServerTestSupport.remote(IPackingAssistantMobileWS.class).completePackingNote(device(), complete).getErrorCode());
    assertEquals(3, ServerTestSupport.number("select STATUS_ID from PACKINGNOTE where PACKINGNOTE_ID = 8501"));
    // The note's unprocessed variation is marked processed by the completion.
    assertEquals(1, ServerTestSupport.number("select count(*) from DELIVERYVARIATIONS where DELIVERYVARIATIONS_ID = 8504 and PROCESSED = 'Y'"));
  }

  @Test
  void theContainersOfANoteAreCounted() throws Exception {
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID) values (8511, 8511, 2)");
    // Two container rows on note 8511, so the count is 2; the note number is passed as a string.
    ServerTestSupport.exec("insert into PACKINGNOTECONTAINER (PACKINGNOTECONTAINER_ID, PACKINGNOTE_ID, CONTAINER_ID) values (8512, 8511, 8513), (8514, 8511, 8515)");
    PAContainerTrackingDTO tracking = new PAContainerTrackingDTO();
    tracking.setPackingNote("8511");

    ModuleLicenceTest.grant(ModuleLicenceTest.licence("PACKINGASSISTANTANDROID", null));
    assertEquals(2, ServerTestSupport.remote(IPackingAssistantMobileWS.class).getNumberOfContainersForPackingNote(device(), tracking).getNumberOfContainers());
  }

  @Test
  void aPrintedNoteIsNotScannedAgain() throws Exception {
    // Status 3, already printed; the scan refuses it with ERR_PN_002 as the exception message.
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, PLANTDEPARTMENT_ID) values (8521, 8521, 3, 1)");
    PAPackingNScanRequestDTO scan = new PAPackingNScanRequestDTO();
    scan.setPNNumberOrContainerID("8521");
    scan.setPlantDepartmentID(1);

    ModuleLicenceTest.grant(ModuleLicenceTest.licence("PACKINGASSISTANTANDROID", null));
    IPackingAssistantMobileWS pa = ServerTestSupport.remote(IPackingAssistantMobileWS.class);
    assertEquals("ERR_PN_002", assertThrows(WebServicesException.class, () -> pa.scanPackingNote(device(), scan)).getMessage());
  }
}
