package com.freedompay.types;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.EndpointReference;
import javax.xml.ws.handler.Handler;

/**
 * STAND-IN (stubs/): binding type of the outside FreedomPay Freeway SOAP service, written from ABS's calls; no gateway is reached.
 * The service built from the WSDL URL (setting CREDITCARDHOST). This stand-in reaches no gateway:
 * its port answers every request REJECT (reason code 102, declined). Only a test's own call of
 * {@link #setStandInDecision(String, int)} may make it answer otherwise.
 */
public class FreewayService {
	private static volatile String standInDecision = "REJECT";
	private static volatile int standInReasonCode = 102;

	private final URL wsdlLocation;

	public FreewayService(URL wsdlLocation) {
		this.wsdlLocation = wsdlLocation;
	}

	/** For tests only: the decision the stand-in port answers from now on. */
	public static void setStandInDecision(String decision, int reasonCode) {
		standInDecision = decision;
		standInReasonCode = reasonCode;
	}

	public FreewayServiceSoap getFreewayServiceSoap() {
		return new StandInPort(wsdlLocation);
	}

	/** The stand-in port: a binding provider with its own handler chain, answering the set decision. */
	private static final class StandInPort implements FreewayServiceSoap, BindingProvider {
		private final Map<String, Object> requestContext = new ConcurrentHashMap<>();
		private final Map<String, Object> responseContext = new ConcurrentHashMap<>();
		@SuppressWarnings("rawtypes")
		private List<Handler> handlerChain = new ArrayList<>();
		private final Binding binding = new Binding() {
			@SuppressWarnings("rawtypes")
			public List<Handler> getHandlerChain() {
				return new ArrayList<>(handlerChain);
			}
			@SuppressWarnings("rawtypes")
			public void setHandlerChain(List<Handler> chain) {
				handlerChain = new ArrayList<>(chain);
			}
			public String getBindingID() {
				return "http://schemas.xmlsoap.org/wsdl/soap/http";
			}
		};

		StandInPort(URL wsdlLocation) {
			requestContext.put(ENDPOINT_ADDRESS_PROPERTY, String.valueOf(wsdlLocation));
		}

		/**
		 * Makes no call: answers the stored decision and echoes the reference code, where the real
		 * port sends the request to the gateway.
		 */
		public ReplyMessage submit(RequestMessage requestMessage) {
			ReplyMessage reply = new ReplyMessage();
			reply.setDecision(standInDecision);
			reply.setReasonCode(standInReasonCode);
			reply.setMerchantReferenceCode(requestMessage != null ? requestMessage.getMerchantReferenceCode() : null);
			return reply;
		}

		public Map<String, Object> getRequestContext() {
			return requestContext;
		}
		public Map<String, Object> getResponseContext() {
			return responseContext;
		}
		public Binding getBinding() {
			return binding;
		}
		public EndpointReference getEndpointReference() {
			throw new UnsupportedOperationException("stand-in port");
		}
		public <T extends EndpointReference> T getEndpointReference(Class<T> clazz) {
			throw new UnsupportedOperationException("stand-in port");
		}
	}
}
