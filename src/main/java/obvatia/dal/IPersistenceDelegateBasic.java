package obvatia.dal;

/**
 * Marker interface for persistence delegates.
 *
 */
public interface IPersistenceDelegateBasic  {

}
