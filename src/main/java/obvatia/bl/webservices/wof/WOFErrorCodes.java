package obvatia.bl.webservices.wof;

/**
 * Result codes that the work-order fulfilment (WOF) web service returns to its app: each constant carries
 * the code string sent in the response DTOs ({@code setErrorCode(String)}); "0" means the request was accepted.
 */
public enum WOFErrorCodes {

	/**
	 * The codes are fixed strings, not ordinals, so reordering or inserting constants does not
	 * change what the app receives.
	 */
	CODE_OK("0"),
	CODE_ITEM_NOT_ACCEPTED("1"),
	CODE_WORKORDER_NOT_FOUND("2"),
	CODE_STOCKROOM_NOT_REGISTERED_FOR_PICKING_FROM_STOCK("3"),
	CODE_STOCKROOM_NOT_REGISTERED_FOR_PICKING_WO("4"),
	CODE_WORKORDER_ORIGIN_NOT_ACCEPTED("5"),
	CODE_WORKORDER_NOT_DELIVERED_FROM_STOCK_OR_DIRECT_PO("6"),
	CODE_WORKORDER_PROCESSING_STOCKROOM_NOT_MANAGED_BY_CURRENT_BU("7"),
	CODE_WORKORDER_INCORRECT_STATUS("8"),
	CODE_WORKORDER_IN_PROGRESS_ANOTHER_WORKSTATION("9"),
	CODE_NO_LINE_TO_ISSUE("10"),
	CODE_WORKORDER_NO_EMLBLEM_LOCATION_DEFINED("11");

	/**
	 * This is the value sent in the response, for example "2" for CODE_WORKORDER_NOT_FOUND.
	 */
	private final String errorCode;

	WOFErrorCodes(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorCode() {
		return errorCode;
	}
}
