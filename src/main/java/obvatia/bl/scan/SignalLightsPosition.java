package obvatia.bl.scan;

/**
 * GENERATED-DRAFT
 */
public class SignalLightsPosition {

  private String component;
  private int position;

  public void setComponent(String component) {
    this.component = component;
  }

  public void setPosition(int position) {
    this.position = position;
  }
}
