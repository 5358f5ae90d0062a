package obvatia.bl.scan;

/**
 * MultiReadExchangeCartSoilInscans of the delivery, scanning and plant part, written from its callers.
 */
public class MultiReadExchangeCartSoilInscans {

}
