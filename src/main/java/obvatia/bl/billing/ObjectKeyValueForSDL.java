/*
 * Immutable pair of a size definition and a distribution point that serves as a hash key. equals
 * and hashCode compare the ids of the two objects, not the objects themselves.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.product.SizeDefinition;

import java.io.Serializable;
import java.util.Objects;

/**
 * Map key of wash lines based on soil: one size definition at one distribution point (equal when
 * both ids are equal).
 */
public class ObjectKeyValueForSDL implements Serializable {

  private static final long serialVersionUID = 1L;

  private final SizeDefinition sizeDefinition;
  private final DistributionPoint distributionPoint;

  public ObjectKeyValueForSDL(SizeDefinition sizeDefinition, DistributionPoint distributionPoint) {
    this.sizeDefinition = sizeDefinition;
    this.distributionPoint = distributionPoint;
  }

  public SizeDefinition getSizeDefinition() {
    return sizeDefinition;
  }

  public DistributionPoint getDistributionPoint() {
    return distributionPoint;
  }

  /**
   * A null member counts as id 0, so it matches a member whose id is 0. The cast throws
   * ClassCastException if a member is not a PersistentObject.
   */
  private static long id(Object po) {
    return po == null ? 0L : ((PersistentObject) po).getID();
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ObjectKeyValueForSDL)) {
      return false;
    }
    ObjectKeyValueForSDL k = (ObjectKeyValueForSDL) o;
    return id(sizeDefinition) == id(k.sizeDefinition) && id(distributionPoint) == id(k.distributionPoint);
  }

  @Override
  public int hashCode() {
    // Hashes the same two ids that equals compares, so equal keys share a hash; for example,
    // (null, point 7) and (definition with id 0, point 7) are equal.
    return Objects.hash(Long.valueOf(id(sizeDefinition)), Long.valueOf(id(distributionPoint)));
  }
}
