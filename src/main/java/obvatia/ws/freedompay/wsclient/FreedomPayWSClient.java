/*
 * Submits a request message to a SOAP service whose WSDL location is read from the CREDITCARDHOST
 * setting. callFreewayService builds the service from that URL, obtains its port, and attaches a
 * logging handler that carries the caller's logging data. It then calls submit and returns the
 * reply.
 */
package obvatia.ws.freedompay.wsclient;

import obvatia.bl.Main;
import obvatia.bl.MethodObject;
import obvatia.bl.session.AppServer;
import obvatia.dto.ws.freedompay.LoggingDataDTO;
import obvatia.exceptions.ServerArchipelException;
import obvatia.ws.util.SOAPLoggingHandler;

import com.freedompay.types.FreewayService;
import com.freedompay.types.FreewayServiceSoap;
import com.freedompay.types.ReplyMessage;
import com.freedompay.types.RequestMessage;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;

public class FreedomPayWSClient implements MethodObject {

	public ReplyMessage callFreewayService(RequestMessage requestMessage, LoggingDataDTO loggingDataDTO)
			throws ServerArchipelException, MalformedURLException {
		String urlWsdl = AppServer.getStringSettingValue("CREDITCARDHOST");
		// An invalid CREDITCARDHOST value makes new URL throw MalformedURLException, which
		// propagates to the caller before any request is sent.
		FreewayService freewayService = new FreewayService(new URL(urlWsdl));

		FreewayServiceSoap freewayServiceSoap = freewayService.getFreewayServiceSoap();
		// The handler must be attached before submit so that the outgoing request and its reply
		// both pass through it.
		addLoggingHandler(loggingDataDTO, freewayServiceSoap);

		return freewayServiceSoap.submit(requestMessage);
	}

	@SuppressWarnings({ "rawtypes" })
	private void addLoggingHandler(LoggingDataDTO loggingDataDTO, FreewayServiceSoap freewayServiceSoap)
			throws ServerArchipelException {
		// JAX-WS getHandlerChain returns a copy of the chain, so adding to it has no effect until
		// the list is passed back through setHandlerChain below.
		List<Handler> handlerChain = ((BindingProvider) freewayServiceSoap).getBinding().getHandlerChain();
		SOAPLoggingHandler soapLoggingHandler = Main.getBean(SOAPLoggingHandler.class);
		// The logging data is set on the handler before it joins the chain, so the messages on
		// this port are logged with the caller's data.
		soapLoggingHandler.setLoggingDataDTO(loggingDataDTO);
		handlerChain.add(soapLoggingHandler);
		((BindingProvider) freewayServiceSoap).getBinding().setHandlerChain(handlerChain);
	}
}
