/*
 * Holds one batch job as a plain persistent record with a code, the workstation it is assigned to,
 * a creation date and an integer status. Each getter and setter reads or writes one field without
 * checks.
 */
package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.Workstation;

/**
 * A batch job of the plant (BATCHJOB): a batch of garments processed together at a workstation.
 */
public class BatchJob extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private String code;
  private Workstation useAtWorkstation;
  private Date creationDate;
  /**
   * Reads 0 until set, and this class enforces no range on the value.
   */
  private int status;

  public BatchJob() {
  }

  /**
   * Sets the inherited ID so the object can stand for an existing record before its other fields
   * are filled.
   */
  public BatchJob(long id) {
    setID(id);
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public Workstation getUseAtWorkstation() {
    return useAtWorkstation;
  }

  public void setUseAtWorkstation(Workstation useAtWorkstation) {
    this.useAtWorkstation = useAtWorkstation;
  }

  public Date getCreationDate() {
    return creationDate;
  }

  public void setCreationDate(Date creationDate) {
    this.creationDate = creationDate;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }
}
