package obvatia.bl.webservices.mua;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import obvatia.ServerTestSupport;
import obvatia.bl.session.AppServer;

import org.junit.jupiter.api.Test;

/** MW14: the server hands the My-Uniform-Assistant manager to a remote call without a session. */
class MyUniformAssistantMgrTest {

	@Test
	void reachableWithoutSession() {
		ServerTestSupport.start();
		assertNotNull(AppServer.getInstance().getTarget(IMyUniformAssistantMgr.class));
	}
}
