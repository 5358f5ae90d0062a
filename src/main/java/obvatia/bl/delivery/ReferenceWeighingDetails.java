package obvatia.bl.delivery;

/**
 * ReferenceWeighingDetails of the delivery, scanning and plant part, written from its callers.
 */
public class ReferenceWeighingDetails {

  private ReferenceWeighing referenceWeighing;

  public void setReferenceWeighing(ReferenceWeighing referenceWeighing) {
    this.referenceWeighing = referenceWeighing;
  }
}
