/*
 * Persistent record that ties one unique item link to a stock transfer header and line. It also
 * holds an acceptance flag, a processing date, a primary id string and two user profiles, one as
 * processing user and one as system user. References are kept as the objects passed in, and
 * setters store them without checks, so callers must keep header, line and item consistent.
 * fillDefaultValues is empty, so a new instance starts with false, null references and no date.
 */
package obvatia.bl.garment;

import obvatia.bl.applicationaccess.SysUserProfile;
import java.sql.Date;
import obvatia.bl.PersistentObject;
import obvatia.bl.scan.UniqueItemLink;

/**
 * Data of a StockTransferUniqueItem.
 */
public class StockTransferUniqueItem extends PersistentObject {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept apart from StockTransferHeader.accepted; nothing here keeps the two flags in step.
	 */
	private boolean accepted;
	private Date dateProcessed;
	private String primaryId;
	private SysUserProfile processingUser;
	private StockTransferHeader stockTransferHeader;
	private StockTransferLine stockTransferLine;
	private SysUserProfile systemUser;
	private UniqueItemLink uniqueItemLink;

	public StockTransferUniqueItem() {
	}

	public StockTransferUniqueItem(long id) {
		setID(id);
	}

	public void fillDefaultValues() {
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}

	public Date getDateProcessed() {
		return dateProcessed;
	}

	public void setDateProcessed(Date dateProcessed) {
		this.dateProcessed = dateProcessed;
	}

	public String getPrimaryId() {
		return primaryId;
	}

	public void setPrimaryId(String primaryId) {
		this.primaryId = primaryId;
	}

	public SysUserProfile getProcessingUser() {
		return processingUser;
	}

	public void setProcessingUser(SysUserProfile processingUser) {
		this.processingUser = processingUser;
	}

	public StockTransferHeader getStockTransferHeader() {
		return stockTransferHeader;
	}

	public void setStockTransferHeader(StockTransferHeader stockTransferHeader) {
		this.stockTransferHeader = stockTransferHeader;
	}

	public StockTransferLine getStockTransferLine() {
		return stockTransferLine;
	}

	public void setStockTransferLine(StockTransferLine stockTransferLine) {
		this.stockTransferLine = stockTransferLine;
	}

	public SysUserProfile getSystemUser() {
		return systemUser;
	}

	public void setSystemUser(SysUserProfile systemUser) {
		this.systemUser = systemUser;
	}

	public UniqueItemLink getUniqueItemLink() {
		return uniqueItemLink;
	}

	public void setUniqueItemLink(UniqueItemLink uniqueItemLink) {
		this.uniqueItemLink = uniqueItemLink;
	}

}
