/*
 * Bundles an id and three boolean switches for loading standard delivery lines. The class only
 * stores them and leaves their meaning to the loading code.
 */
package obvatia.dto.delivery;

/**
 * DTOStandardDeliveryLineLoadParameters of the delivery, scanning and plant part, written from its callers.
 */
public class DTOStandardDeliveryLineLoadParameters {

  /**
   * There is no constructor that takes values, so each field is set on its own; unset switches
   * read false and the id reads 0.
   */
  private long id;
  private boolean line;
  private boolean loadAditional;
  private boolean onlyActiveSDL;

  public void setId(long id) {
    this.id = id;
  }

  public void setLine(boolean line) {
    this.line = line;
  }

  public void setLoadAditional(boolean loadAditional) {
    this.loadAditional = loadAditional;
  }

  public void setOnlyActiveSDL(boolean onlyActiveSDL) {
    this.onlyActiveSDL = onlyActiveSDL;
  }

  public long getId() {
    return id;
  }

  public boolean isLine() {
    return line;
  }

  public boolean isLoadAditional() {
    return loadAditional;
  }

  public boolean isOnlyActiveSDL() {
    return onlyActiveSDL;
  }
}
