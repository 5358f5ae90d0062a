package obvatia.dal.plant;

import obvatia.bl.plant.PlantPaymentCredentials;
import obvatia.dal.IPersistenceDelegate;

/**
 * Persistence of the card payment gateway credentials per plant (PLANTPAYMENTCREDENTIALS).
 */
public interface IPDPlantPaymentCredentials extends IPersistenceDelegate<PlantPaymentCredentials> {
}
