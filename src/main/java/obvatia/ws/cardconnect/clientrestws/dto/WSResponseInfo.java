package obvatia.ws.cardconnect.clientrestws.dto;

/**
 * Result of one CardConnect authorization as the billing process reads it: response status
 * (2 approved, 3 declined/retry/failed), approval status (1 approved, 2 retry, 0 declined),
 * retrieval reference, authorization code, response text and code, and the amount answered.
 */
public class WSResponseInfo {
	private int responseStatus;
	private int approvalStatus;
	private String retref;
	private String authorisationCode;
	private String responseMessage;
	private String respCode;
	private double amount;

	/** The answer of a gateway other than CardConnect: approved (status 2, approval 1) or declined (status 3, approval 0). */
	public static WSResponseInfo of(boolean approved, String retref, String authorisationCode, String responseMessage, String respCode, double amount) {
		WSResponseInfo info = new WSResponseInfo();
		info.setResponseStatus(approved ? 2 : 3);
		info.setApprovalStatus(approved ? 1 : 0);
		info.setRetref(retref);
		info.setAuthorisationCode(authorisationCode);
		info.setResponseMessage(responseMessage);
		info.setRespCode(respCode);
		info.setAmount(amount);
		return info;
	}

	public int getResponseStatus() {
		return responseStatus;
	}
	public void setResponseStatus(int responseStatus) {
		this.responseStatus = responseStatus;
	}
	public int getApprovalStatus() {
		return approvalStatus;
	}
	public void setApprovalStatus(int approvalStatus) {
		this.approvalStatus = approvalStatus;
	}
	public String getRetref() {
		return retref;
	}
	public void setRetref(String retref) {
		this.retref = retref;
	}
	public String getAuthorisationCode() {
		return authorisationCode;
	}
	public void setAuthorisationCode(String authorisationCode) {
		this.authorisationCode = authorisationCode;
	}
	public String getResponseMessage() {
		return responseMessage;
	}
	public void setResponseMessage(String responseMessage) {
		this.responseMessage = responseMessage;
	}
	public String getRespCode() {
		return respCode;
	}
	public void setRespCode(String respCode) {
		this.respCode = respCode;
	}
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
}
