package obvatia.bl.delivery;

import java.util.ArrayList;
import obvatia.bl.session.Session;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;

/**
 * GENERATED-DRAFT
 */
public class InterfaceBOSWebSrvCustomer {

  private Object aBSServerResponse;
  private Object settingConsignmentNoteLevel;

  public Object getABSServerResponse() {
    return aBSServerResponse;
  }

  public Object getSettingConsignmentNoteLevel() {
    return settingConsignmentNoteLevel;
  }

  public void processCustomer(Session session, ArrayList custList, ABSServiceHeader msgHeader) {
    // TODO-GEN
  }
}
