package obvatia.dto.la;


/**
 * The link of a replenishment schedule to a consumption point, for the Linen Assistant.
 */
public class LAReplenishmentScheduleDeptDTO implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * One schedule and one point per object, so a point on two schedules needs two of these.
	 */
	private long replenishmentScheduleID;
	private long consumptionPointID;

	public long getReplenishmentScheduleID() {
		return replenishmentScheduleID;
	}

	public void setReplenishmentScheduleID(long replenishmentScheduleID) {
		this.replenishmentScheduleID = replenishmentScheduleID;
	}

	public long getConsumptionPointID() {
		return consumptionPointID;
	}

	public void setConsumptionPointID(long consumptionPointID) {
		this.consumptionPointID = consumptionPointID;
	}

}
