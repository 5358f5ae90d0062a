/*
 * Checks that synchronizing an Item Dispense request with one flag taken from the mandatory list
 * writes a SCANFLAG row that ties the flag to one of the garment's scans. The web user, flag, pool
 * item and three scans are inserted directly. The ITEMDISPENSE module licence is granted only
 * around the remote synchronizeData call, and the chosen SCAN_ID is then read back.
 */
package obvatia.bl.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import obvatia.ServerTestSupport;
import obvatia.bl.ServerMgr;
import obvatia.bl.session.ModuleLicenceTest;
import obvatia.bl.webservices.id.IItemDispenseMobileWS;
import obvatia.dto.id.ItemDispenseSyncronizeRequestDTO;
import obvatia.dto.id.ItemDispenseUIFlagDTO;
import obvatia.util.ABSCripto;
import obvatia.util.ABSEncryptionFactory;

import org.junit.jupiter.api.Test;

/** A flag that the Item Dispense app raises from the mandatory list goes with the garment's last soiled collection scan on site. */
class ItemDispenseSoilFlagTest {

  @Test
  void aMandatoryFlagIsPutOnTheLastOnSiteSoilScan() throws Exception {
    // The stored password is encrypted with the current scheme and keyed by the user's ID 9791.
    // The request sends the same plain text through ABSCripto.encryptPassword.
    ServerTestSupport.exec("insert into WEBUSER (WEBUSER_ID, LOGINNAME, ENCRYPTEDPASSWORD, PASSWORDENCRYPTION, ACTIVE, READONLY, PLANT_ID, LANGUAGE_ID,"
        + " ITEMDISPENSEINUSE, ITEMDISPENSESIZERULE, ITEMDISPENSEOVERISSUERULE) values (9791, 'IDA9791', ?, ?, 1, 0, 1, 1, 1, 'EXACT', 'NONE')",
        new ABSEncryptionFactory().getABSEncryption(ABSEncryptionFactory.CURRENT).encrypt("ida-secret", 9791), ABSEncryptionFactory.CURRENT);
    ServerTestSupport.exec("insert into FLAG (FLAG_ID, CODE, DESCRIPTION, FLAGTYPE) values (9792, 'STAIN', 'Stain', 1)");
    ServerTestSupport.exec("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM) values (9793, 'IDA9793', 1)");
    // Two type-75 scans a day apart and a newer type-71 scan. The assertion expects 9795, the
    // later type-75 scan, so scan 9796 is passed over despite its later timestamp.
    ServerTestSupport.exec("insert into SCAN (SCAN_ID, UNIQUEITEMLINK_ID, TRANSACTIONTYPE_ID, SCANTIMESTAMP) values (9794, 9793, 75, TIMESTAMP '2031-01-01 08:00:00'),"
        + " (9795, 9793, 75, TIMESTAMP '2031-01-02 08:00:00'), (9796, 9793, 71, TIMESTAMP '2031-01-03 08:00:00')");
    ItemDispenseUIFlagDTO flag = new ItemDispenseUIFlagDTO();
    flag.setUniqueItemId(9793);
    flag.setFlagId(9792);
    flag.setAssignedFromMandatoryFlags(true);
    flag.setRaisedDate(System.currentTimeMillis());
    ItemDispenseSyncronizeRequestDTO request = new ItemDispenseSyncronizeRequestDTO();
    request.setWebUserLoginName("IDA9791");
    request.setWebUserPassword(ABSCripto.encryptPassword("ida-secret"));
    // List.of is immutable; the copy hands the setter a plain ArrayList.
    request.setUniqueItemFlagList(new ArrayList<>(List.of(flag)));

    ModuleLicenceTest.grant(ModuleLicenceTest.licence("ITEMDISPENSE", null));
    try {
      ServerTestSupport.remote(IItemDispenseMobileWS.class).synchronizeData(request);
    } finally {
      // Sits in finally so it runs whether or not synchronizeData throws.
      ServerMgr.getInstance().checkLicense();
    }

    assertEquals(9795, ServerTestSupport.number("select SCAN_ID from SCANFLAG where FLAG_ID = 9792"));
  }
}
