/*
 * A plain persistent bean that ties one template header to one attribute with a string value; it
 * holds no logic, and nothing here checks the pair or the value.
 */
package obvatia.bl.mobile;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * The value of one attribute in an access template (MAATEMPLATEDETAIL), e.g. Y to allow the function.
 */
public class MAATemplateDetail extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private MAATemplateHeader maaTemplateHeader;
  private MAATemplateAttribute maaTemplateAttribute;
  /**
   * Free text, not checked here.
   */
  private String value;

  public MAATemplateDetail() {
  }

  /**
   * Only the id is set here; header, attribute and value stay null until their setters run.
   */
  public MAATemplateDetail(long id) {
    setID(id);
  }

  public MAATemplateHeader getMaaTemplateHeader() {
    return maaTemplateHeader;
  }

  public void setMaaTemplateHeader(MAATemplateHeader maaTemplateHeader) {
    this.maaTemplateHeader = maaTemplateHeader;
  }

  public MAATemplateAttribute getMaaTemplateAttribute() {
    return maaTemplateAttribute;
  }

  public void setMaaTemplateAttribute(MAATemplateAttribute maaTemplateAttribute) {
    this.maaTemplateAttribute = maaTemplateAttribute;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
