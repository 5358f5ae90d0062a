/*
 * Holds three integer codes for a carry unit (load status, usage and using application), each read
 * and written directly and 0 until set, plus an id constructor that calls the inherited setID.
 */
package obvatia.bl.delivery;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

/**
 * MatCarryUnit of the delivery, scanning and plant part, written from its callers.
 */
public class MatCarryUnit extends PersistentObject implements Serializable {

  private static final long serialVersionUID = 1L;

  private int loadStatus;
  private int usage;
  private int usedByApp;

  public MatCarryUnit() {
  }

  public MatCarryUnit(long id) {
    setID(id);
  }

  public int getLoadStatus() {
    return loadStatus;
  }

  public int getUsage() {
    return usage;
  }

  public int getUsedByApp() {
    return usedByApp;
  }

  public void setLoadStatus(int loadStatus) {
    this.loadStatus = loadStatus;
  }

  public void setUsage(int usage) {
    this.usage = usage;
  }

  public void setUsedByApp(int usedByApp) {
    this.usedByApp = usedByApp;
  }
}
