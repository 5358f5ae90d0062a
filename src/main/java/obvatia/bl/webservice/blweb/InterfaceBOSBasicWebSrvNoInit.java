package obvatia.bl.webservice.blweb;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The basic web-service interface without a function of its own: ProcessRequestHelper uses it to
 * write the log and the response header of a request refused before any function ran.
 */
@Service
@Scope("prototype")
public class InterfaceBOSBasicWebSrvNoInit extends InterfaceBOSBasicWebSrv {

	public InterfaceBOSBasicWebSrvNoInit() {
		// Reissue is off, so a refused request is never answered from the log.
		setReissue(false);
	}
}
