/*
 * Holds the record of one uniquely identified curtain as a mutable bean with twenty fields. Each
 * field is read through a getter and written through a setter that assigns the argument without
 * checks. The fields cover links to other records (business unit, colour, fabric, washing process,
 * weighing category, department room, distribution point, stay), size and weight, and counters of
 * washes, rewashes and repairs with the timestamps of the last events. There are also a primary id
 * and a remark. No method updates a counter together with its timestamp, so a caller recording a
 * rewash or repair must set both itself.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import java.sql.Timestamp;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Stay;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Color;
import obvatia.bl.product.Fabric;
import obvatia.bl.product.WashingProcess;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.pwb.DepartmentRoom;

/**
 * UniqueCurtain of the delivery, scanning and plant part, written from its callers.
 */
public class UniqueCurtain extends PersistentObject implements Serializable {

  /**
   * Explicit so serialized curtains stay readable across recompiles; changing it breaks reading
   * older streams.
   */
  private static final long serialVersionUID = 1L;

  private BusinessUnit businessUnit;
  private Color color;
  private Timestamp creationTimestamp;
  private DepartmentRoom departmentRoom;
  private DistributionPoint distributionPoint;
  private Fabric fabric;
  /**
   * Timestamp fields are mutable and shared by reference through the accessors. All of them stay
   * null until set, including creationTimestamp, which neither constructor fills.
   */
  private Timestamp lastInscan;
  private Timestamp lastRepairTimestamp;
  private Timestamp lastRewashTimestamp;
  /**
   * length and width are ints and weight is a double. No unit is fixed here and nothing is derived
   * from them, so values such as an area are left to callers.
   */
  private int length;
  /**
   * The counters start at zero and change only through their setters. Adding one means a get
   * followed by a set, for example setNumberOfWashes(getNumberOfWashes() + 1) turns 4 into 5. That
   * pair of calls is not atomic if two threads update the same object.
   */
  private int numberOfRepairs;
  private int numberOfRewashes;
  private int numberOfWashes;
  /**
   * A string identity separate from the inherited numeric id; nothing here keeps it unique.
   */
  private String primaryID;
  private String remark;
  private Stay stay;
  private WashingProcess washingProcess;
  private WeighingCategory weighingCategory;
  /**
   * Stored as a double, so a value such as 1.2 carries binary rounding.
   */
  private double weight;
  private int width;

  public UniqueCurtain() {
  }

  public UniqueCurtain(long id) {
    setID(id);
  }

  public BusinessUnit getBusinessUnit() {
    return businessUnit;
  }

  public Color getColor() {
    return color;
  }

  public Timestamp getCreationTimestamp() {
    return creationTimestamp;
  }

  public DepartmentRoom getDepartmentRoom() {
    return departmentRoom;
  }

  public DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  public Fabric getFabric() {
    return fabric;
  }

  public Timestamp getLastInscan() {
    return lastInscan;
  }

  public Timestamp getLastRepairTimestamp() {
    return lastRepairTimestamp;
  }

  public Timestamp getLastRewashTimestamp() {
    return lastRewashTimestamp;
  }

  public int getLength() {
    return length;
  }

  public int getNumberOfRepairs() {
    return numberOfRepairs;
  }

  public int getNumberOfRewashes() {
    return numberOfRewashes;
  }

  public int getNumberOfWashes() {
    return numberOfWashes;
  }

  public String getPrimaryID() {
    return primaryID;
  }

  public String getRemark() {
    return remark;
  }

  public Stay getStay() {
    return stay;
  }

  public WashingProcess getWashingProcess() {
    return washingProcess;
  }

  public WeighingCategory getWeighingCategory() {
    return weighingCategory;
  }

  public double getWeight() {
    return weight;
  }

  public int getWidth() {
    return width;
  }

  public void setColor(Color color) {
    this.color = color;
  }

  public void setCreationTimestamp(Timestamp creationTimestamp) {
    this.creationTimestamp = creationTimestamp;
  }

  public void setDepartmentRoom(DepartmentRoom departmentRoom) {
    this.departmentRoom = departmentRoom;
  }

  public void setFabric(Fabric fabric) {
    this.fabric = fabric;
  }

  public void setLastInscan(Timestamp lastInscan) {
    this.lastInscan = lastInscan;
  }

  public void setLastRepairTimestamp(Timestamp lastRepairTimestamp) {
    this.lastRepairTimestamp = lastRepairTimestamp;
  }

  public void setLastRewashTimestamp(Timestamp lastRewashTimestamp) {
    this.lastRewashTimestamp = lastRewashTimestamp;
  }

  public void setLength(int length) {
    this.length = length;
  }

  public void setNumberOfRepairs(int numberOfRepairs) {
    this.numberOfRepairs = numberOfRepairs;
  }

  public void setNumberOfRewashes(int numberOfRewashes) {
    this.numberOfRewashes = numberOfRewashes;
  }

  public void setNumberOfWashes(int numberOfWashes) {
    this.numberOfWashes = numberOfWashes;
  }

  public void setPrimaryID(String primaryID) {
    this.primaryID = primaryID;
  }

  public void setRemark(String remark) {
    this.remark = remark;
  }

  public void setWashingProcess(WashingProcess washingProcess) {
    this.washingProcess = washingProcess;
  }

  public void setWeight(double weight) {
    this.weight = weight;
  }

  public void setWidth(int width) {
    this.width = width;
  }

  public void setBusinessUnit(BusinessUnit businessUnit) {
    this.businessUnit = businessUnit;
  }

  public void setDistributionPoint(DistributionPoint distributionPoint) {
    this.distributionPoint = distributionPoint;
  }

  public void setStay(Stay stay) {
    this.stay = stay;
  }

  public void setWeighingCategory(WeighingCategory weighingCategory) {
    this.weighingCategory = weighingCategory;
  }
}
