package obvatia.bl.delivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.Test;

/**
 * DE12 through DeliveryMgr: a delivery note of a customer that exports its delivery notes is written to a CSV file in
 * EXPDIRDELNOTEINFO, one row per line with the note's header.
 */
class ExportDeliveryNoteToCSVTest {

  @Test
  void theNoteIsWrittenToACsvFileRowPerLine() throws Exception {
    File dir = Files.createTempDirectory("delnoteinfo").toFile();
    ServerTestSupport.exec("delete from SYSTEMSETTING where NAME in ('EXPDIRDELNOTEINFO', 'EXPFILENAMEDELNOTEINFO', 'CSVGRIDEXPORTSEPARATOR') and PLANT_ID = 1");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPDIRDELNOTEINFO', 1, ?, 'S', 'Y')", dir.getPath());
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('EXPFILENAMEDELNOTEINFO', 1, '0', 'I', 'Y')");
    ServerTestSupport.exec("insert into SYSTEMSETTING (NAME, PLANT_ID, VALUE, TYPEOFVALUE, ACTIVE) values ('CSVGRIDEXPORTSEPARATOR', 1, '1', 'I', 'Y')");
    AppServer.getInstance().buildSystemSettingsList();
    ServerTestSupport.exec("insert into CUSTOMER (CUSTOMER_ID, CUSTOMERNUMBER, NAME, EXPORTDELNOTESTOCSV) values (9601, 9601, 'CSV customer', 1)");
    ServerTestSupport.exec("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID, DEPARTMENTNUMBER) values (9602, 9601, 4)");
    ServerTestSupport.exec("insert into COSTCENTER (COSTCENTER_ID, CODE) values (9603, 'CC7')");
    ServerTestSupport.exec("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID, DISTRIBUTIONPOINTNUMBER, COSTCENTER_ID) values (9604, 9602, 2, 9603)");
    ServerTestSupport.exec("insert into DELIVERYPOINT (DELIVERYPOINT_ID, CUSTOMER_ID, CODE) values (9605, 9601, 'DPC')");
    ServerTestSupport.exec("insert into TRANSPORTARTICLE (TRANSPORTARTICLE_ID, CODE) values (9606, 'CART')");
    ServerTestSupport.exec("insert into PRODUCT (PRODUCT_ID, CODE) values (9607, 'TOWELC')");
    ServerTestSupport.exec("insert into SIZEDEFINITION (SIZEDEFINITION_ID, CODE) values (9610, 'XL')");
    ServerTestSupport.exec("insert into FINISHINGMETHOD (FINISHINGMETHOD_ID, CODE) values (9611, 'ROLL')");
    ServerTestSupport.exec("insert into PACKINGNOTE (PACKINGNOTE_ID, NOTENUMBER, STATUS_ID, CUSTOMER_ID, DEPARTMENT_ID, DISTRIBUTIONPOINT_ID, DELIVERYPOINT_ID,"
        + " PLANTDEPARTMENT_ID, TRANSPORTARTICLE_ID, PROCESSBUSINESSUNIT_ID, INVOICEBUSINESSUNIT_ID, DELIVERYDATE)"
        + " values (9608, 96008, 3, 9601, 9602, 9604, 9605, 1, 9606, 1, 1, date '2026-03-02')");
    ServerTestSupport.exec("insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID, DELIVEREDAMOUNT)"
        + " values (9609, 9608, 9607, 9610, 9611, 12)");

    ServerTestSupport.remote(IDeliveryMgr.class).exportDeliveryNotesToCSV(List.of(9608L), null);

    File[] files = dir.listFiles((d, name) -> name.startsWith("96008_BU1_"));
    assertEquals(1, files.length);
    String text = Files.readString(files[0].toPath(), StandardCharsets.ISO_8859_1);
    assertTrue(text.startsWith("\"96008\"") && text.contains("\"9601\"") && text.contains("\"CC7\"") && text.contains("\"TOWELC\"")
        && text.contains("\"12\""), text);
  }
}
