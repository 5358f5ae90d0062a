package obvatia.dto.billing;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * DTOContactNotesDates.
 */
public class DTOContactNotesDates implements Serializable {

  private static final long serialVersionUID = 1L;

  private Timestamp closedDate;
  private Timestamp completedDate;
  private Timestamp inProgressDate;
  private Timestamp newDate;
  private Timestamp reviewedDate;

  public Timestamp getClosedDate() {
    return closedDate;
  }

  public void setClosedDate(Timestamp closedDate) {
    this.closedDate = closedDate;
  }

  public Timestamp getCompletedDate() {
    return completedDate;
  }

  public void setCompletedDate(Timestamp completedDate) {
    this.completedDate = completedDate;
  }

  public Timestamp getInProgressDate() {
    return inProgressDate;
  }

  public void setInProgressDate(Timestamp inProgressDate) {
    this.inProgressDate = inProgressDate;
  }

  public Timestamp getNewDate() {
    return newDate;
  }

  public void setNewDate(Timestamp newDate) {
    this.newDate = newDate;
  }

  public Timestamp getReviewedDate() {
    return reviewedDate;
  }

  public void setReviewedDate(Timestamp reviewedDate) {
    this.reviewedDate = reviewedDate;
  }

}
