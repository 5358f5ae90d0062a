package obvatia.bl.delivery;

import java.util.ArrayList;
import obvatia.bl.session.Session;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;

/**
 * InterfaceBOSWebSrvCustomer of the delivery, scanning and plant part, written from its callers.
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
    throw new UnsupportedOperationException("InterfaceBOSWebSrvCustomer.processCustomer is not written yet");
  }
}
