package obvatia.bl.webservice;

import java.io.Serializable;

/**
 * The answer of a web-service call: the response header XML (ABSServiceResponse) and the response
 * body (an XML string, or the ABSServiceResponse object itself when the call failed before any XML
 * was made).
 */
public class WebServiceResponse implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable; changing it breaks deserializing them.
	 */
	private static final long serialVersionUID = 1L;

	private Object webServiceHeaderResponse;
	/**
	 * Callers must check the type: this is either a String of XML or an ABSServiceResponse.
	 */
	private Object webServiceResponse;

	public Object getWebServiceHeaderResponse() {
		return webServiceHeaderResponse;
	}

	public void setWebServiceHeaderResponse(Object webServiceHeaderResponse) {
		this.webServiceHeaderResponse = webServiceHeaderResponse;
	}

	public Object getWebServiceResponse() {
		return webServiceResponse;
	}

	public void setWebServiceResponse(Object webServiceResponse) {
		this.webServiceResponse = webServiceResponse;
	}
}
