package obvatia.bl.delivery;

/**
 * GENERATED-DRAFT
 */
public class ReferenceWeighingDetails {

  private ReferenceWeighing referenceWeighing;

  public void setReferenceWeighing(ReferenceWeighing referenceWeighing) {
    this.referenceWeighing = referenceWeighing;
  }
}
