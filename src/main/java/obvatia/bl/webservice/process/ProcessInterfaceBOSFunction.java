package obvatia.bl.webservice.process;

import obvatia.bl.Main;
import obvatia.bl.session.Session;
import obvatia.bl.webservice.WebServiceRequest;
import obvatia.bl.webservice.WebServiceResponse;
import obvatia.bl.webservice.blweb.InterfaceBOSBasicWebSrv;
import obvatia.util.ProxyCallbackProgressListener;
import obvatia.webservice.generated.xmlbindings.absserviceheader.ABSServiceHeader;
import obvatia.webservice.generated.xmlbindings.absserviceresponse.ABSServiceResponse;

/**
 * The process of a function that one InterfaceBOS* bean serves: the request body is unmarshalled into the bean's
 * request type (the JAXB context of its binding package; a Map for a request of plain values), the bean (made in the web-service session) runs the
 * function, and its answer and its server response come back as XML.
 */
public class ProcessInterfaceBOSFunction<R, B extends InterfaceBOSBasicWebSrv> extends WebServiceProcess {

	/** The bean's entry of the function. */
	public interface Entry<R, B> {
		/**
		 * Returns the body XML of the answer; whatever it throws leaves doExecute without a header
		 * response.
		 */
		String process(B bean, Session session, R request, ABSServiceHeader header) throws Exception;
	}

	private final Class<R> requestClass;
	private final Class<B> beanClass;
	private final Entry<R, B> entry;

	public ProcessInterfaceBOSFunction(Class<R> requestClass, Class<B> beanClass, Entry<R, B> entry) {
		this.requestClass = requestClass;
		this.beanClass = beanClass;
		this.entry = entry;
	}

	@Override
	public WebServiceResponse doExecute(Session session, ProxyCallbackProgressListener proxyPL, WebServiceRequest webServiceRequest) throws Exception {
		// Map.class requests are read as plain values; any other request class is unmarshalled
		// with the JAXB context of its own package, so it must sit in its generated binding
		// package. The cast fails if the body unmarshals to another type.
		R request = requestClass.cast(requestClass == java.util.Map.class ? WebServiceXML.values((String) webServiceRequest.getWebServiceRequest())
				: getObjectBodyRequest(requestClass.getPackage().getName(), webServiceRequest));
		B bean = Main.getBean(beanClass);
		WebServiceResponse webServiceResponse = new WebServiceResponse();
		// The entry runs first, so the header built next reflects the server response the bean
		// recorded while processing.
		webServiceResponse.setWebServiceResponse(entry.process(bean, session, request, getHeader(webServiceRequest)));
		webServiceResponse.setWebServiceHeaderResponse(convertObjectToXML(ABSServiceResponse.class.getPackage().getName(), bean.getABSServerResponse()));
		return webServiceResponse;
	}
}
