package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.Flag;

/**
 * A flag on one unique item: the flag definition, its start date and the item.
 */
public class UniqueItemFlag extends Flag implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  private Date startDate;
  private long uniqueItemID;

  public UniqueItemFlag() {
  }

  public UniqueItemFlag(long id) {
    setID(id);
  }

  /**
   * A flag put on a unique item: takes over the flag definition (id and code) and starts on
   * startDate; remark is kept with the flag row.
   */
  public UniqueItemFlag(Flag flag, Date startDate, String remark) {
    // flag must not be null. This object takes the definition's ID instead of having one of its
    // own.
    setID(flag.getID());
    setCode(flag.getCode());
    this.startDate = startDate;
    // uniqueItemID stays 0 until setUniqueItemID is called.
    this.remark = remark;
  }

  private String remark;

  public String getRemark() {
    return remark;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public Date getStartDate() {
    return startDate;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public void setUniqueItemID(long uniqueItemID) {
    this.uniqueItemID = uniqueItemID;
  }

  public long getUniqueItemID() {
    return uniqueItemID;
  }
}
