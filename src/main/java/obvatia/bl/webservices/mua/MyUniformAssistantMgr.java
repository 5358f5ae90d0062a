package obvatia.bl.webservices.mua;

import org.springframework.stereotype.Service;

/**
 * The bean behind IMyUniformAssistantMgr, which AppServer.getTarget hands to calls without a session
 * (the RemoteBridge target); the interface declares no operations.
 */
@Service
public class MyUniformAssistantMgr implements IMyUniformAssistantMgr {
}
