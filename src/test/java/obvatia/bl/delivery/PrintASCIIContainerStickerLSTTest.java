package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;
import obvatia.util.ABSFolders;

import org.junit.jupiter.api.Test;

/** DE13: container stickers are written as a print file, one label per colli, and the colli count is stored on the delivery note. */
class PrintASCIIContainerStickerLSTTest {

  @Test
  void oneLabelPerColliIsWrittenAndTheColliStored() throws Exception {
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, NUMBEROFCOLLI) values (9521, 99001, 1, 0)");
    ServerTestSupport.exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, DELIVEREDAMOUNT) values (9522, 9521, 10, 4)");

    String plantCode = ServerTestSupport.inTransaction(() -> {
      PrintASCIIContainerStickerLST printer = ServerTestSupport.bean(PrintASCIIContainerStickerLST.class);
      printer.printStickers("N", 12, 3, "Hospital", null, 4711, "Main Street 1", "", "Gent", 7, 2, 9522);
      return AppServer.getCurrentSession().getCurrentBusinessUnit().getPlant().getCode();
    });

    File[] files = new File(ABSFolders.getInstance().getPrintJobsFolder(plantCode)).listFiles((d, name) -> name.startsWith("Sticker_"));
    assertEquals(1, files.length);
    String text = Files.readString(files[0].toPath(), StandardCharsets.ISO_8859_1);
    assertTrue(text.contains("\"1/2\"") && text.contains("\"2/2\"") && text.contains("\"4711\""), text);
    assertEquals(2, ServerTestSupport.number("select NUMBEROFCOLLI from PACKINGNOTE where PACKINGNOTE_ID = 9521"));
  }
}
