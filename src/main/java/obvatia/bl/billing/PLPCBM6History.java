package obvatia.bl.billing;

import obvatia.bl.PersistentObject;

/**
 * PLPCBM6History.
 */
public class PLPCBM6History extends PersistentObject {

  private static final long serialVersionUID = 1L;


  public PLPCBM6History() {
    super();
  }

  public PLPCBM6History(long id) {
    super(id);
  }

  public void fillDefaultValues() {
  }

}
