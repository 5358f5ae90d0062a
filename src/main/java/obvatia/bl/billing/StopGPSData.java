/*
 * Records one GPS event tied to a stop: the event type, latitude and longitude, a timestamp, the
 * employee and mobile device involved, and two distances, one allowed and one calculated. Both
 * distances are stored as given; the class does not compute or compare them.
 */
package obvatia.bl.billing;

import obvatia.bl.IPOChild;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Employee;

/**
 * StopGPSData.
 */
public class StopGPSData extends PersistentObject implements IPOChild {

  private static final long serialVersionUID = 1L;

  private double allowedDistance;
  private double calculatedDistance;
  private Employee employee;
  private int eventType;
  /**
   * Coordinates are kept as text; no number conversion or range check happens here.
   */
  private String gpsLatitude;
  private String gpsLongitude;
  /**
   * Timestamp is mutable, and the same instance goes in and out through the accessors, so a caller
   * that changes it changes this record.
   */
  private Timestamp gpsTimestamp;
  private MobileDevice mobileDevice;
  /**
   * Back-reference to the owning stop. Setting it does not add this record to the stop's GPS list,
   * so the two sides are linked separately.
   */
  private Stop stop;

  public StopGPSData() {
    super();
  }

  public StopGPSData(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

  public double getAllowedDistance() {
    return allowedDistance;
  }

  public void setAllowedDistance(double allowedDistance) {
    this.allowedDistance = allowedDistance;
  }

  public double getCalculatedDistance() {
    return calculatedDistance;
  }

  public void setCalculatedDistance(double calculatedDistance) {
    this.calculatedDistance = calculatedDistance;
  }

  public Employee getEmployee() {
    return employee;
  }

  public void setEmployee(Employee employee) {
    this.employee = employee;
  }

  public int getEventType() {
    return eventType;
  }

  public void setEventType(int eventType) {
    this.eventType = eventType;
  }

  public String getGpsLatitude() {
    return gpsLatitude;
  }

  public void setGpsLatitude(String gpsLatitude) {
    this.gpsLatitude = gpsLatitude;
  }

  public String getGpsLongitude() {
    return gpsLongitude;
  }

  public void setGpsLongitude(String gpsLongitude) {
    this.gpsLongitude = gpsLongitude;
  }

  public Timestamp getGpsTimestamp() {
    return gpsTimestamp;
  }

  public void setGpsTimestamp(Timestamp gpsTimestamp) {
    this.gpsTimestamp = gpsTimestamp;
  }

  public MobileDevice getMobileDevice() {
    return mobileDevice;
  }

  public void setMobileDevice(MobileDevice mobileDevice) {
    this.mobileDevice = mobileDevice;
  }

  public Stop getStop() {
    return stop;
  }

  public void setStop(Stop stop) {
    this.stop = stop;
  }

}
