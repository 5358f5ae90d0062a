package com.vertexinc.oseries.services.types90;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * STAND-IN (stubs/): binding type of the outside Vertex O Series web services (types90), written from
 * ABS's calls (only the members it calls); JAXB-bound so the local stand-in server can read it.
 * The message exchanged with Vertex: the login and one request or answer (quotation, tax area).
 */
@XmlRootElement(name = "VertexEnvelope")
@XmlAccessorType(XmlAccessType.FIELD)
public class VertexEnvelope {
	@XmlElement(name = "Login")
	protected LoginType login;
	@XmlElement(name = "QuotationRequest")
	protected QuotationRequestType quotationRequest;
	@XmlElement(name = "QuotationResponse")
	protected QuotationResponseType quotationResponse;
	@XmlElement(name = "TaxAreaRequest")
	protected TaxAreaRequestType taxAreaRequest;
	@XmlElement(name = "TaxAreaResponse")
	protected TaxAreaResponseType taxAreaResponse;

	public LoginType getLogin() {
		return login;
	}
	public void setLogin(LoginType login) {
		this.login = login;
	}
	public QuotationRequestType getQuotationRequest() {
		return quotationRequest;
	}
	public void setQuotationRequest(QuotationRequestType quotationRequest) {
		this.quotationRequest = quotationRequest;
	}
	public QuotationResponseType getQuotationResponse() {
		return quotationResponse;
	}
	public void setQuotationResponse(QuotationResponseType quotationResponse) {
		this.quotationResponse = quotationResponse;
	}
	public TaxAreaRequestType getTaxAreaRequest() {
		return taxAreaRequest;
	}
	public void setTaxAreaRequest(TaxAreaRequestType taxAreaRequest) {
		this.taxAreaRequest = taxAreaRequest;
	}
	public TaxAreaResponseType getTaxAreaResponse() {
		return taxAreaResponse;
	}
	public void setTaxAreaResponse(TaxAreaResponseType taxAreaResponse) {
		this.taxAreaResponse = taxAreaResponse;
	}
}
