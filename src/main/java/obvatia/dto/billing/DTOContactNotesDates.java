/*
 * Records, for one contact, the time it reached each status: new, in progress, reviewed, completed
 * and closed. The contact id is fixed at construction, while each date starts null and is set on
 * its own, so a null date means that status time was never stored on this object.
 */
package obvatia.dto.billing;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * The dates at which a contact reached each status (new, in progress, reviewed, completed, closed),
 * as PDContact.getDTOContactNotesDates reads them from the CONTACT row.
 */
public class DTOContactNotesDates implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Final and set only by the single constructor, so one instance belongs to exactly one contact
   * for its whole life; there is no no-arg constructor.
   */
  private final long contactID;
  /**
   * Kept as java.sql.Timestamp, which holds nanoseconds on top of the millisecond time; the setter
   * stores the given reference itself.
   */
  private Timestamp closedDate;
  private Timestamp completedDate;
  private Timestamp inProgressDate;
  private Timestamp newDate;
  private Timestamp reviewedDate;

  public DTOContactNotesDates(long contactID) {
    this.contactID = contactID;
  }

  public long getContactID() {
    return contactID;
  }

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
