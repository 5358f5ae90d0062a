package obvatia.bl.webservices.ra;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import obvatia.bl.MethodObject;
import obvatia.bl.billing.BillingService;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.MobileDevice;
import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.dal.billing.IPDARTransaction;
import obvatia.dal.billing.IPDRouteControl;
import obvatia.dal.billing.IPDRouteTransaction;
import obvatia.dal.billing.IPDRouteTransactionType;
import obvatia.dal.billing.IPDStop;
import obvatia.dal.customer.IPDCustomer;
import obvatia.dal.delivery.IPDPackingNote;
import obvatia.dal.delivery.IPDRoute;
import obvatia.dal.garment.IPDQualityGrade;
import obvatia.dal.garment.IPDStay;
import obvatia.dal.garment.IPDWearer;
import obvatia.dal.garment.IPDWearerEmployment;
import obvatia.dal.garment.IPDWearerInventory;
import obvatia.dal.scan.IPDProofOfVisitHistory;
import obvatia.dal.scan.IPDScan;
import obvatia.dal.scan.IPDUniqueItem;
import obvatia.dal.scan.IPDUniqueItemNonPool;
import obvatia.dto.ra.CustomerDTO;
import obvatia.dto.ra.TransactionDTO;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSMobileUtils;
import obvatia.proxy.MobileAppCode;

/**
 * Common ground of the Route Assistant (RA/TLA) back-end services (RAMobile*): the mobile device and user the
 * call comes from, the plant and RA version, the data access beans, the RA settings, the date conversions of
 * the RA long format and the process log. A service is initialised once per call with
 * {@link #initialize(MobileDevice, String, String)}.
 */
public abstract class RouteAssistantMobileBasicWS implements MethodObject {

	/** Plant settings of the RA exports. */
	public static final String SS_SHOW_WO_FOR_LAST_X_DAYS = "RASHOWWOFORLASTXDAYS";
	/**
	 * The plant setting key of getMaxWearersPDA; both keys are read per plant through AppServer.
	 */
	public static final String SS_MAX_WEARERS_PDA = "RAMAXWEARERSPDA";

	/** The log's date and time of the route transactions' LocalDateTime values. */
	protected final DateTimeFormatter dateAndTimeFormat = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");

	/**
	 * This stays null when initialize found no current session; getSession then asks AppServer
	 * again.
	 */
	protected Session session;
	protected Plant plant;
	protected MobileDevice mobileDevice;
	protected String username;
	/** The RA version of the app, as the device sends it (e.g. "610"). */
	protected String versionPDA;

	protected BillingService billingService;
	protected IPDARTransaction pdARTransaction;
	protected IPDCustomer pdCustomer;
	protected IPDPackingNote pdPackingNote;
	protected IPDProofOfVisitHistory pdProofOfVisitHistory;
	protected IPDQualityGrade pdQualityGrade;
	protected IPDRoute pdRoute;
	protected IPDRouteControl pdRouteControl;
	protected IPDRouteTransaction pdRouteTransaction;
	protected IPDRouteTransactionType pdRouteTransactionType;
	protected IPDScan pdScan;
	protected IPDStay pdStay;
	protected IPDStop pdStop;
	protected IPDUniqueItem pdUniqueItem;
	protected IPDUniqueItemNonPool pdUniqueItemNonPool;
	protected IPDWearer pdWearer;
	protected IPDWearerEmployment pdWearerEmployment;
	protected IPDWearerInventory pdWearerInventory;

	/**
	 * Binds the service to the calling device and user: the current session, the plant of the session's business
	 * unit, and the RA version of the app (which decides the long date format of the device).
	 */
	public void initialize(MobileDevice mobileDevice, String username, String raVersion) {
		this.session = AppServer.getCurrentSession();
		this.mobileDevice = mobileDevice;
		this.username = username;
		this.versionPDA = raVersion;
		// The plant is null when there is no session or no current business unit. The setting
		// getters then query with a null plant.
		this.plant = session != null && session.getCurrentBusinessUnit() != null ? session.getCurrentBusinessUnit().getPlant() : null;
	}

	@Override
	public Session getSession() {
		// A service that was never initialised still answers with the session of the current call.
		return session != null ? session : AppServer.getCurrentSession();
	}

	public Plant getPlant() {
		return plant;
	}

	/** The RA version as a number (0 when the device sent none or no number). */
	public double getRAVersion() {
		try {
			// The value is trimmed first, so " 610 " gives 610.0. "6.1a" fails to parse and gives
			// 0, as does a missing version.
			return versionPDA == null ? 0 : Double.parseDouble(versionPDA.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Imports the service transactions (TransactionDTO) of the service's kind that the device uploaded; the
	 * services that import such transactions override it, the others import none.
	 */
	protected void processAllServiceTransactions(List<TransactionDTO> serviceTransactionList) {
	}

	/** Plant setting: work orders of how many past days the RA shows with the wearers (0 = none). */
	public int getShowWoForLastXDays() throws ServerArchipelException {
		return AppServer.getInstance().getIntSettingValue(plant, SS_SHOW_WO_FOR_LAST_X_DAYS);
	}

	/** Plant setting: the number of active permanent wearers above which a customer's wearers are not sent. */
	public int getMaxWearersPDA() throws ServerArchipelException {
		return AppServer.getInstance().getIntSettingValue(plant, SS_MAX_WEARERS_PDA);
	}

	/** A timestamp sent by the RA (a long in the format of its version). */
	public Timestamp fromLongToTimestampForRA(long timestampLong) {
		// The RA version decides how the long is decoded. With no usable version, 0 is passed.
		return ABSMobileUtils.fromLongToTimestampForMobile(timestampLong, MobileAppCode.RA, getRAVersion());
	}

	/**
	 * The opening hours of the given delivery point, or with null of all delivery points of the customer, as
	 * "DELIVERYPOINT_ID;HH:mm;HH:mm" lines (delivery point, opening, closing).
	 */
	public List<String> exportAllBusinessHoursData(DeliveryPoint deliveryPoint, CustomerDTO customerDTO) throws ServerArchipelException {
		// The single ? is the delivery point id, or else the customer id. The sort keeps each
		// delivery point's lines together, with its opening times rising.
		String sql = "select OH.DELIVERYPOINT_ID, OH.OPENINGHOURS, OH.CLOSINGHOURS from DELIVERYPOINTOPENINGHOUR OH"
				+ (deliveryPoint != null ? " where OH.DELIVERYPOINT_ID = ?"
						: " where OH.DELIVERYPOINT_ID in (select DP.DELIVERYPOINT_ID from DELIVERYPOINT DP where DP.CUSTOMER_ID = ?)")
				+ " order by OH.DELIVERYPOINT_ID, OH.OPENINGHOURS";
		List<String> hours = new ArrayList<>();
		// A new formatter is made on each call, because SimpleDateFormat keeps state and must not
		// be shared between threads.
		SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
		Connection con = Transaction.getConnection();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = con.prepareStatement(sql);
			// customerDTO must not be null when deliveryPoint is null.
			stmt.setLong(1, deliveryPoint != null ? deliveryPoint.getID() : customerDTO.getId());
			rs = stmt.executeQuery();
			while (rs.next()) {
				java.sql.Time open = rs.getTime(2);
				java.sql.Time close = rs.getTime(3);
				// A missing opening or closing time leaves its field empty, e.g. "12;08:00;".
				hours.add(rs.getLong(1) + ";" + (open != null ? hhmm.format(open) : "") + ";" + (close != null ? hhmm.format(close) : ""));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			// Only the result set and statement are closed here; the connection from
			// Transaction.getConnection is left open.
			DbUtils.close(rs, stmt);
		}
		return hours;
	}

	protected void writeMessage(String message) {
		// Messages without a level are logged at level 3.
		writeMessage(message, 3);
	}

	/** A line in the server log (level 1 = most important .. 5). */
	protected void writeMessage(String message, int level) {
		ExceptionHandlerServer.addToLog(prefix() + message, level);
	}

	/** Logs the error with its cause; the RA processing goes on with the next transaction. */
	protected void writeError(String message, Exception ex) {
		ExceptionHandlerServer.handleWithLogOnly(ex, prefix() + message);
	}

	private String prefix() {
		// For a device code "T12" with no user, this gives "RA T12: ".
		return "RA " + (mobileDevice != null ? mobileDevice.getCode() : "") + (username != null ? " " + username : "") + ": ";
	}
}
