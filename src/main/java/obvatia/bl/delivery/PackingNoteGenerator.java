package obvatia.bl.delivery;

import java.sql.Date;
import obvatia.bl.billing.RouteControl;

/**
 * Generates packing notes (delivery notes) for the route controls of standard deliveries.
 */
public class PackingNoteGenerator {

  public RouteControl createNewRouteControl(Route route, Date date, Object object, int value, boolean flag) {
    throw new UnsupportedOperationException("PackingNoteGenerator.createNewRouteControl is not written yet");
  }

  /**
   * One day of the generation period: its date and its ABS day of the week (1 = Monday), with the
   * packing date that belongs to it.
   */
  public static class HelperDay implements java.io.Serializable {

    private static final long serialVersionUID = 1L;

    private Date date;
    private int dayOfWeek;
    private Date packingDate;

    public HelperDay() {
    }

    public HelperDay(Date date, int dayOfWeek) {
      this.date = date;
      this.dayOfWeek = dayOfWeek;
    }

    public Date getDate() {
      return date;
    }

    public void setDate(Date date) {
      this.date = date;
    }

    public int getDayOfWeek() {
      return dayOfWeek;
    }

    public void setDayOfWeek(int dayOfWeek) {
      this.dayOfWeek = dayOfWeek;
    }

    public Date getPackingDate() {
      return packingDate;
    }

    public void setPackingDate(Date packingDate) {
      this.packingDate = packingDate;
    }
  }
}
