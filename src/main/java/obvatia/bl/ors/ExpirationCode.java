package obvatia.bl.ors;

import java.sql.Date;
import java.time.LocalDate;

import obvatia.bl.PersistentObjectDesc;

/**
 * An expiration code of sterile OR packs: how many days a pack stays usable after sterilisation
 * (expiration date) and how long it may be kept in stock (stock expiration date).
 */
public class ExpirationCode extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	private String code;
	private int expirationDays;
	private int stockExpirationDays;

	public ExpirationCode() {
	}

	public ExpirationCode(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getExpirationDays() {
		return expirationDays;
	}

	public void setExpirationDays(int expirationDays) {
		this.expirationDays = expirationDays;
	}

	public int getStockExpirationDays() {
		return stockExpirationDays;
	}

	public void setStockExpirationDays(int stockExpirationDays) {
		this.stockExpirationDays = stockExpirationDays;
	}

	/** The date a pack sterilised on the given date expires. */
	public Date getExpirationDate(Date from) {
		return plusDays(from, expirationDays);
	}

	/** The last date a pack sterilised on the given date may stay in stock. */
	public Date getStockExpirationDate(Date from) {
		return plusDays(from, stockExpirationDays);
	}

	/**
	 * Day arithmetic goes through LocalDate, so month and year ends come out right; a negative
	 * count gives an earlier date.
	 */
	private static Date plusDays(Date from, int days) {
		// A null start means today by the JVM clock and default time zone. Example: expirationDays
		// 30 gives today plus 30 days.
		LocalDate d = (from == null ? new Date(System.currentTimeMillis()) : from).toLocalDate();
		return Date.valueOf(d.plusDays(days));
	}
}
