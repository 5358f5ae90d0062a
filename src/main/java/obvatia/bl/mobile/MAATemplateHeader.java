package obvatia.bl.mobile;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * A mobile-app access template (MAATEMPLATEHEADER): a named set of allowed functions of the Route Assistant app (mobile app code RA), given to customers.
 */
public class MAATemplateHeader extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  private String description;
  /**
   * The app code is plain text; this class does not limit it to one app.
   */
  private String mobileAppCode;

  public MAATemplateHeader() {
  }

  /**
   * Sets only the ID; code, description and app code stay null.
   */
  public MAATemplateHeader(long id) {
    setID(id);
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getMobileAppCode() {
    return mobileAppCode;
  }

  public void setMobileAppCode(String mobileAppCode) {
    this.mobileAppCode = mobileAppCode;
  }
}
