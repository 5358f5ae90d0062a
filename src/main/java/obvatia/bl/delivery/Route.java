/*
 * Describes a route as a serializable persistent object. It holds the route's plant, depot,
 * district plant, number, code and description, driver and route manager, driving and packing
 * days, instruction dates and text, service and travel minutes, a delivery point and an active
 * flag. It refers to other routes through two fields of its own type. Every member is a plain
 * accessor with no checks or derived values.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Day;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.plant.Depot;
import obvatia.bl.plant.DistrictPlant;
import obvatia.bl.plant.Employee;
import obvatia.bl.plant.Plant;

/**
 * Route of the delivery, scanning and plant part, written from its callers.
 */
public class Route extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private Depot depot;
  private String description;
  private Employee driver;
  /**
   * Driving day and packing day share one Day type; the packing day is only written with its full
   * package name.
   */
  private Day drivingDay;
  private obvatia.bl.customer.Day packingDay;
  /**
   * Typed as Object, so any value is accepted; readers must check its type before casting.
   */
  private Object packingDeadLine;
  private Plant plant;
  private int routeNumber;
  /**
   * false until setActive(true) is called.
   */
  private boolean active;
  private String codeOnLabel;
  /**
   * The two instruction dates are stored as given; nothing checks that the start falls before the
   * end.
   */
  private Date instructionsEndDate;
  private Date instructionsStartDate;
  /**
   * Also an Object, so it needs the same type check before casting as packingDeadLine.
   */
  private Object printOrderForm;
  /**
   * Both returnRoute and route point to other Route objects; either setter also accepts this same
   * object.
   */
  private Route returnRoute;
  private String routListInstructions;
  private Route route;
  /**
   * The route code and the code on the label are separate strings; neither is derived from the
   * other or from routeNumber.
   */
  private String routeCode;
  /**
   * Service and travel minutes are separate ints that are 0 until set; no total is kept.
   */
  private int serviceMinutes;
  private int travelMinutes;
  private DeliveryPoint deliveryPoint;
  private DistrictPlant districtPlant;
  private Employee routeManager;

  public Route() {
  }

  /**
   * Sets only the inherited id; every other field keeps its default until set.
   */
  public Route(long id) {
    setID(id);
  }

  public Depot getDepot() {
    return depot;
  }

  public String getDescription() {
    return description;
  }

  public Employee getDriver() {
    return driver;
  }

  public Day getDrivingDay() {
    return drivingDay;
  }

  public obvatia.bl.customer.Day getPackingDay() {
    return packingDay;
  }

  public Object getPackingDeadLine() {
    return packingDeadLine;
  }

  /**
   * Null until setPlant is called. PackingNoteGenerator.createNewRouteControl falls back to this
   * value, after loading the route, when it is given no plant.
   */
  public Plant getPlant() {
    return plant;
  }

  public int getRouteNumber() {
    return routeNumber;
  }

  public boolean isActive() {
    return active;
  }

  public void setPlant(Plant plant) {
    this.plant = plant;
  }

  public void setRouteNumber(int routeNumber) {
    this.routeNumber = routeNumber;
  }

  public String getCodeOnLabel() {
    return codeOnLabel;
  }

  public Date getInstructionsEndDate() {
    return instructionsEndDate;
  }

  public Date getInstructionsStartDate() {
    return instructionsStartDate;
  }

  public Object getPrintOrderForm() {
    return printOrderForm;
  }

  public Route getReturnRoute() {
    return returnRoute;
  }

  public String getRoutListInstructions() {
    return routListInstructions;
  }

  public Route getRoute() {
    return route;
  }

  public String getRouteCode() {
    return routeCode;
  }

  public int getServiceMinutes() {
    return serviceMinutes;
  }

  public int getTravelMinutes() {
    return travelMinutes;
  }

  public void setDeliveryPoint(DeliveryPoint deliveryPoint) {
    this.deliveryPoint = deliveryPoint;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setRouteCode(String routeCode) {
    this.routeCode = routeCode;
  }

  public DistrictPlant getDistrictPlant() {
    return districtPlant;
  }

  public Employee getRouteManager() {
    return routeManager;
  }

  public void setDistrictPlant(DistrictPlant districtPlant) {
    this.districtPlant = districtPlant;
  }

  public void setDriver(Employee driver) {
    this.driver = driver;
  }

  public void setDrivingDay(Day drivingDay) {
    this.drivingDay = drivingDay;
  }

  public void setRouteManager(Employee routeManager) {
    this.routeManager = routeManager;
  }

  public void setDepot(Depot depot) {
    this.depot = depot;
  }

  public void setPackingDay(obvatia.bl.customer.Day packingDay) {
    this.packingDay = packingDay;
  }

  public void setPackingDeadLine(Object packingDeadLine) {
    this.packingDeadLine = packingDeadLine;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setCodeOnLabel(String codeOnLabel) {
    this.codeOnLabel = codeOnLabel;
  }

  public void setInstructionsEndDate(Date instructionsEndDate) {
    this.instructionsEndDate = instructionsEndDate;
  }

  public void setInstructionsStartDate(Date instructionsStartDate) {
    this.instructionsStartDate = instructionsStartDate;
  }

  public void setPrintOrderForm(Object printOrderForm) {
    this.printOrderForm = printOrderForm;
  }

  public void setReturnRoute(Route returnRoute) {
    this.returnRoute = returnRoute;
  }

  public void setRoutListInstructions(String routListInstructions) {
    this.routListInstructions = routListInstructions;
  }

  public void setRoute(Route route) {
    this.route = route;
  }

  public void setServiceMinutes(int serviceMinutes) {
    this.serviceMinutes = serviceMinutes;
  }

  public void setTravelMinutes(int travelMinutes) {
    this.travelMinutes = travelMinutes;
  }

  public DeliveryPoint getDeliveryPoint() {
    return deliveryPoint;
  }
}
