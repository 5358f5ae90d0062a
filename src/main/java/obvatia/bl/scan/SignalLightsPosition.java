package obvatia.bl.scan;

/**
 * SignalLightsPosition of the delivery, scanning and plant part, written from its callers.
 */
public class SignalLightsPosition {

  /**
   * Component and position are only ever written here, through the setters below.
   */
  private String component;
  private int position;

  public void setComponent(String component) {
    this.component = component;
  }

  public void setPosition(int position) {
    this.position = position;
  }
}
