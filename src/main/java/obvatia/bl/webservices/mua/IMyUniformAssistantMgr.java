package obvatia.bl.webservices.mua;

import obvatia.bl.garment.MUAWearerProfile;
import obvatia.util.InternalImage;
import obvatia.exceptions.ServerArchipelException;

/**
 * Remote interface of the MyUniformAssistant (wearer self-service) back end; RemoteBridge lets it be called
 * without a session (AppServer.invoke). Its wearer data is served through AppServer.getMUAWearerProfile and
 * getMUAProductImage.
 */
public interface IMyUniformAssistantMgr {

	/** The wearer's self-service profile. */
	MUAWearerProfile getMUAWearerProfile(long wearerProfileId) throws ServerArchipelException;

	/** The image of the product; null when the product has none. */
	InternalImage getMUAProductImage(long productID) throws ServerArchipelException;
}
