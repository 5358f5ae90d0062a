package obvatia.bl.webservices.mua;

import obvatia.bl.garment.MUAWearerProfile;
import obvatia.bl.session.AppServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.InternalImage;

import org.springframework.stereotype.Service;

/**
 * The bean behind IMyUniformAssistantMgr, which AppServer.getTarget hands to calls without a session
 * (the RemoteBridge target): the MyUniformAssistant's calls run in the server's own session
 * (AppServer.getMUAWearerProfile, getMUAProductImage).
 */
@Service
public class MyUniformAssistantMgr implements IMyUniformAssistantMgr {

	@Override
	public MUAWearerProfile getMUAWearerProfile(long wearerProfileId) throws ServerArchipelException {
		// There is no transaction marking and no session of the caller here; both calls go
		// straight to the AppServer singleton.
		return AppServer.getInstance().getMUAWearerProfile(wearerProfileId);
	}

	@Override
	public InternalImage getMUAProductImage(long productID) throws ServerArchipelException {
		return AppServer.getInstance().getMUAProductImage(productID);
	}
}
