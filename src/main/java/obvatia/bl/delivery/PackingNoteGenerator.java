package obvatia.bl.delivery;

import java.sql.Date;
import obvatia.bl.billing.RouteControl;
import obvatia.bl.plant.Plant;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.delivery.IPDRoute;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Generates packing notes (delivery notes) for the route controls of standard deliveries.
 */
@Service
@Scope("prototype")
public class PackingNoteGenerator {

  /**
   * Prototype scope gives each lookup a new generator, so these fields are not shared between
   * callers.
   */
  private IPDRoute pdRoute;
  private IPDRouteControl pdRouteControl;

  /**
   * Creates the route control of the route on the driving date (the ROUTECONTROLCREATION option that
   * asks for it, 2 or 4, makes a route control of the route and date alone, without stops): in the
   * plant given, else in the route's plant, with every status 0; commit commits it at once.
   */
  public RouteControl createNewRouteControl(Route route, Date drivingDate, Plant plant, int routeControlCreation, boolean commit)
      throws ServerArchipelException {
    // loadInfo runs before getPlant so the plant is read after the route's data is loaded. A plant
    // given by the caller skips that load.
    if (plant == null) {
      pdRoute.loadInfo(route);
      plant = route.getPlant();
    }
    RouteControl rc = new RouteControl();
    rc.setRoute(route);
    rc.setPlant(plant);
    rc.setDrivingDate(drivingDate);
    // Driving date and original driving date start equal, so a later move of the driving date
    // keeps the first one.
    rc.setOriginalDrivingDate(drivingDate);
    pdRouteControl.create(rc);
    // Without commit, the new route control stays in the caller's open transaction.
    if (commit) {
      Transaction.commit();
    }
    return rc;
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

    /**
     * The packing date stays null until set.
     */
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
