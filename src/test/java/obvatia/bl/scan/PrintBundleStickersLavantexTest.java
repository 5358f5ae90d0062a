package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.customer.IPDLanguage;
import obvatia.dal.plant.IPDPlant;
import obvatia.util.ABSFolders;

import org.junit.jupiter.api.Test;

/**
 * The bundle stickers are written to the plant's print-jobs folder, one record per bundle found at the business
 * unit, with the product and product group in the plant's language and the product in Italian; a bundle whose ID code
 * is longer than 8 characters is skipped.
 */
class PrintBundleStickersLavantexTest {

  @Test
  void writesOneStickerPerPrintableBundle() throws Exception {
    ServerTestSupport.exec("update PLANT set LANGUAGE_ID = 1 where PLANT_ID = 1");
    ServerTestSupport.exec("insert into LANGUAGE (LANGUAGE_ID, CODE, DESCRIPTION) values (9420, 'IT_IT', 'Italiano')");
    ServerTestSupport.exec("insert into PRODUCTGROUP (PRODUCTGROUP_ID, CODE) values (9420, 'PG')");
    ServerTestSupport.exec("insert into PRODUCTGROUP_DESC (PRODUCTGROUP_ID, LANGUAGE_ID, DESCRIPTION) values (9420, 1, 'Garments and linen')");
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE, PRODUCTGROUP_ID) values (9420, 'SHIRT', 9420)");
    // The product has a description in language 1, the plant's, and one in the Italian language
    // 9420.
    ServerTestSupport.exec("insert into PRODUCT_DESC (PRODUCT_ID, LANGUAGE_ID, DESCRIPTION) values (9420, 1, 'Shirt'), (9420, 9420, 'Camicia')");
    ServerTestSupport.exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9420, 'FOLD')");
    ServerTestSupport.exec("insert into UNIQUEBUNDLE (UNIQUEBUNDLE_ID, PRIMARYID, BUSINESSUNIT_ID, PRODUCT_ID, FINISHINGMETHOD_ID, QUANTITY, SYSTEMUSER_ID, TIMESTAMP)"
        + " values (9420, '123', 1, 9420, 9420, 5, 1, TIMESTAMP '2026-03-04 14:30:00'), (9421, '123456789', 1, 9420, 9420, 5, 1, TIMESTAMP '2026-03-04 14:30:00')");
    File folder = new File(ABSFolders.getInstance().getPrintJobsFolder("P1"));
    // Stickers are written to the print-jobs folder of plant P1, which must exist before the run.
    folder.mkdirs();

    IScanMgr mgr = ServerTestSupport.remote(IScanMgr.class);
    ServerTestSupport.inTransaction(() -> {
      // the server's language cache is refreshed after a language is added; a client's session has its plant loaded
      ServerTestSupport.bean(IPDLanguage.class).refreshLanguageCache();
      for (Session session : AppServer.getInstance().getAllSessions())
        if (session.getCurrentBusinessUnit() != null && session.getCurrentBusinessUnit().getPlant() != null)
          ServerTestSupport.bean(IPDPlant.class).load(session.getCurrentBusinessUnit().getPlant());
      return null;
    });
    // Stickers from earlier runs are removed, so the one file found afterwards is this run's.
    Arrays.stream(folder.listFiles((d, n) -> n.startsWith("BundleSticker"))).forEach(File::delete);
    // Only "123" is printed. "123456789" has 9 characters, over the limit of 8, and "404" names no
    // bundle.
    mgr.printBundleStickers(null, new ArrayList<>(Arrays.asList("123", "123456789", "404")), 1);
    File[] written = folder.listFiles((d, n) -> n.startsWith("BundleSticker"));
    String sticker = new String(Files.readAllBytes(written[0].toPath()));

    // The ID code is padded to 8 digits (123 becomes 00000123) and 14:30 prints as 02:30. The user
    // name is cut to 3 characters and the group description to 15 ("Garments and li"). Every line,
    // the last one included, ends in CRLF.
    assertEquals(String.join("\r\n", "FR\"LAVA5\"", "?", "SHIRT", "Shirt", "00000123", "5", "04/03-2026", "02:30",
        AppServer.getInstance().getSysUserName(1).substring(0, 3), "Garments and li", "Camicia", "FOLD", "P1", ""), sticker);
  }
}
