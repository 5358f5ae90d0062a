package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;

/**
 * GENERATED-DRAFT
 */
public class ExchangeCartSchedule extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Date day;

  public ExchangeCartSchedule() {
  }

  public ExchangeCartSchedule(long id) {
    setID(id);
  }

  public Date getDay() {
    return day;
  }

  public void setDay(Date day) {
    this.day = day;
  }
}
