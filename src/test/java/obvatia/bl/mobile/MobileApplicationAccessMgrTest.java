/*
 * Tests the mobile access manager through its remote interface. A template header and its detail
 * lines are stored in one call, which returns the header's id, and are read back by that id. A
 * second call, with that id on the header, replaces the stored details rather than adding to them.
 * The attributes offered for the Route Assistant app depend on the module codes passed in.
 */
package obvatia.bl.mobile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import obvatia.ServerTestSupport;

import org.junit.jupiter.api.Test;

/** Access templates of the Route Assistant app are stored with their attribute values, as the client calls the manager. */
class MobileApplicationAccessMgrTest {

  private static MAATemplateDetail detail(long attributeID, String value) {
    MAATemplateDetail d = new MAATemplateDetail();
    d.setMaaTemplateAttribute(new MAATemplateAttribute(attributeID));
    d.setValue(value);
    return d;
  }

  @Test
  void storingATemplateTwiceReplacesItsDetails() throws Exception {
    IMobileApplicationAccessMgr mgr = ServerTestSupport.remote(IMobileApplicationAccessMgr.class);
    MAATemplateHeader header = new MAATemplateHeader();
    header.setCode("DRIVERS");
    header.setDescription("Drivers");
    header.setMobileAppCode("RA");
    long id = mgr.processMobileAccessTemplateLines(header, Arrays.asList(detail(1, "Y"), detail(2, "N")));
    assertTrue(id > 0);
    assertEquals(2, mgr.getCurrentTemplateDescriptionDetailsList(id).size());

    // With the returned id on the header, the second call acts on the same template, so the
    // read-back shows the single new detail.
    header.setID(id);
    mgr.processMobileAccessTemplateLines(header, Arrays.asList(detail(3, "Y")));
    List<MAATemplateDetail> details = mgr.getCurrentTemplateDescriptionDetailsList(id);
    assertEquals(1, details.size());
    assertEquals("PROOFOFVISIT", details.get(0).getMaaTemplateAttribute().getCode());
  }

  @Test
  void attributesOfAModuleAreOfferedOnlyWithThatModule() throws Exception {
    IMobileApplicationAccessMgr mgr = ServerTestSupport.remote(IMobileApplicationAccessMgr.class);
    // The list has 3 attributes without the module and 4 with SMARTBARCODE, so one attribute is
    // offered only with that module.
    assertEquals(3, mgr.getAllRAMobileAppAccessAttributes(Arrays.asList("OTHER")).size());
    assertEquals(4, mgr.getAllRAMobileAppAccessAttributes(Arrays.asList("SMARTBARCODE")).size());
  }
}
