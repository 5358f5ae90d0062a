package obvatia.bl.scan;

import obvatia.bl.product.Activity;
import java.io.Serializable;
import obvatia.bl.DescriptionObject;
import obvatia.bl.IPOChild;
import obvatia.bl.PersistentObjectDesc;

/**
 * RepairTypesPerBU of the delivery, scanning and plant part, written from its callers.
 */
public class RepairTypesPerBU extends PersistentObjectDesc implements Serializable, IPOChild {

  private static final long serialVersionUID = 1L;

  private Activity activity;
  private boolean active;
  private boolean autoAddRepairScan;
  private int category;
  private String code;
  private int defaultFor;
  private int defaultTime;
  private String legacyCode;
  private int selectableFor;

  public RepairTypesPerBU() {
  }

  public RepairTypesPerBU(long id) {
    setID(id);
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public void setAutoAddRepairScan(boolean autoAddRepairScan) {
    this.autoAddRepairScan = autoAddRepairScan;
  }

  public void setCategory(int category) {
    this.category = category;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public void setDefaultFor(int defaultFor) {
    this.defaultFor = defaultFor;
  }

  public void setDefaultTime(int defaultTime) {
    this.defaultTime = defaultTime;
  }

  public void setLegacyCode(String legacyCode) {
    this.legacyCode = legacyCode;
  }

  public void setSelectableFor(int selectableFor) {
    this.selectableFor = selectableFor;
  }


  public boolean isActive() {
    return active;
  }

  public boolean isAutoAddRepairScan() {
    return autoAddRepairScan;
  }

  public int getCategory() {
    return category;
  }

  public String getCode() {
    return code;
  }

  public int getDefaultFor() {
    return defaultFor;
  }

  public int getDefaultTime() {
    return defaultTime;
  }

  public String getLegacyCode() {
    return legacyCode;
  }

  public int getSelectableFor() {
    return selectableFor;
  }

  public Activity getActivity() {
    return activity;
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }
}
