package obvatia.bl.webservice;

import java.io.Serializable;

/**
 * A web-service call as it reaches the server: the header XML (ABSServiceHeader) and the body XML,
 * each possibly zipped and Base64 encoded, the function code read from the header, and whether the
 * response XML must be zipped and encoded too.
 */
public class WebServiceRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Header XML as received, as a String, possibly zipped and Base64 encoded.
	 */
	private Object webServiceHeaderRequest;
	private Object webServiceRequest;
	/**
	 * Not set by either constructor. It stays null until setFunction is called with the code read
	 * from the header.
	 */
	private String function;
	/**
	 * True: the response XML goes back zipped and Base64 encoded as well.
	 */
	private boolean encodeXML;

	public WebServiceRequest() {
	}

	/**
	 * The function is left null here and is filled in separately.
	 */
	public WebServiceRequest(Object webServiceHeaderRequest, Object webServiceRequest, boolean encodeXML) {
		this.webServiceHeaderRequest = webServiceHeaderRequest;
		this.webServiceRequest = webServiceRequest;
		this.encodeXML = encodeXML;
	}

	public Object getWebServiceHeaderRequest() {
		return webServiceHeaderRequest;
	}

	public void setWebServiceHeaderRequest(Object webServiceHeaderRequest) {
		this.webServiceHeaderRequest = webServiceHeaderRequest;
	}

	public Object getWebServiceRequest() {
		return webServiceRequest;
	}

	public void setWebServiceRequest(Object webServiceRequest) {
		this.webServiceRequest = webServiceRequest;
	}

	public String getFunction() {
		return function;
	}

	public void setFunction(String function) {
		this.function = function;
	}

	public boolean getEncodeXML() {
		return encodeXML;
	}

	public void setEncodeXML(boolean encodeXML) {
		this.encodeXML = encodeXML;
	}
}
