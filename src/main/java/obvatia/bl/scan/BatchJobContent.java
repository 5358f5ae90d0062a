package obvatia.bl.scan;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Department;

/**
 * The content of a batch job (BATCHJOBCONTENT): the garments of a customer's department to be delivered on the planned date; status 0 is a new batch.
 */
public class BatchJobContent extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Department department;
  private Date plannedDeliveryDate;
  /**
   * Starts at 0, which the class comment calls a new batch, so fresh content counts as new until
   * setStatus changes it.
   */
  private int status;
  /**
   * The link runs from content to its BatchJob only. BatchJob holds no list of its contents.
   */
  private BatchJob batchJob;

  public BatchJobContent() {
  }

  public BatchJobContent(long id) {
    setID(id);
  }

  public Department getDepartment() {
    return department;
  }

  public Date getPlannedDeliveryDate() {
    return plannedDeliveryDate;
  }

  public void setDepartment(Department department) {
    this.department = department;
  }

  public void setPlannedDeliveryDate(Date plannedDeliveryDate) {
    this.plannedDeliveryDate = plannedDeliveryDate;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setBatchJob(BatchJob batchJob) {
    this.batchJob = batchJob;
  }

  public int getStatus() {
    return status;
  }

  public BatchJob getBatchJob() {
    return batchJob;
  }
}
