package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;

/**
 * A status of a kind of record (STATUS): the status type (e.g. PN delivery note, UI unique item, CN consignment note) and the status code, with per-language descriptions.
 */
public class Status extends PersistentObjectDesc implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * code and statusType are set separately, and neither setter checks its value.
   */
  private String code;
  private String statusType;
  /**
   * description and factoryDescription are single strings, each set on its own.
   */
  private String description;
  private String factoryDescription;

  /**
   * Fields start null. The id form sets only the id.
   */
  public Status() {
  }

  public Status(long id) {
    setID(id);
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setStatusType(String statusType) {
    this.statusType = statusType;
  }


  public String getCode() {
    return code;
  }

  public String getDescription() {
    return description;
  }

  public String getFactoryDescription() {
    return factoryDescription;
  }

  public String getStatusType() {
    return statusType;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setFactoryDescription(String factoryDescription) {
    this.factoryDescription = factoryDescription;
  }
}
