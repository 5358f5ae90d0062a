/*
 * Pairs an old and a new product identity. Each side is made of three ID-and-code pairs, for Fm,
 * Prod and Size, and the DTO adds a markedAsInactive flag and an ID. All members are plain
 * accessors. The class never keeps a code in step with its ID, and never copies anything between
 * the old and new sides. Unset longs read 0 and unset codes read null.
 */
package obvatia.dto.product;

import java.io.Serializable;

/**
 * Data of a DTOOldNewProduct.
 */
public class DTOOldNewProduct implements Serializable {

	/**
	 * Java serialization compares this value between writer and reader. With equal values, fields
	 * are matched by name, and fields missing on one side are left at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false until setMarkedAsInactive(true) is called.
	 */
	private boolean markedAsInactive;
	private String newFmCode;
	private long newFmId;
	private String newProdCode;
	private long newProdId;
	private String newSizeCode;
	private long newSizeId;
	/**
	 * Each old... field has a new... counterpart of the same type declared above. The two sets are
	 * stored separately.
	 */
	private String oldFmCode;
	private long oldFmId;
	private String oldProdCode;
	private long oldProdId;
	private String oldSizeCode;
	private long oldSizeId;

	public boolean isMarkedAsInactive() {
		return markedAsInactive;
	}

	public void setMarkedAsInactive(boolean markedAsInactive) {
		this.markedAsInactive = markedAsInactive;
	}

	public String getNewFmCode() {
		return newFmCode;
	}

	public void setNewFmCode(String newFmCode) {
		this.newFmCode = newFmCode;
	}

	public long getNewFmId() {
		return newFmId;
	}

	public void setNewFmId(long newFmId) {
		this.newFmId = newFmId;
	}

	public String getNewProdCode() {
		return newProdCode;
	}

	public void setNewProdCode(String newProdCode) {
		this.newProdCode = newProdCode;
	}

	public long getNewProdId() {
		return newProdId;
	}

	public void setNewProdId(long newProdId) {
		this.newProdId = newProdId;
	}

	public String getNewSizeCode() {
		return newSizeCode;
	}

	public void setNewSizeCode(String newSizeCode) {
		this.newSizeCode = newSizeCode;
	}

	public long getNewSizeId() {
		return newSizeId;
	}

	public void setNewSizeId(long newSizeId) {
		this.newSizeId = newSizeId;
	}

	public String getOldFmCode() {
		return oldFmCode;
	}

	public void setOldFmCode(String oldFmCode) {
		this.oldFmCode = oldFmCode;
	}

	public long getOldFmId() {
		return oldFmId;
	}

	public void setOldFmId(long oldFmId) {
		this.oldFmId = oldFmId;
	}

	public String getOldProdCode() {
		return oldProdCode;
	}

	public void setOldProdCode(String oldProdCode) {
		this.oldProdCode = oldProdCode;
	}

	public long getOldProdId() {
		return oldProdId;
	}

	public void setOldProdId(long oldProdId) {
		this.oldProdId = oldProdId;
	}

	public String getOldSizeCode() {
		return oldSizeCode;
	}

	public void setOldSizeCode(String oldSizeCode) {
		this.oldSizeCode = oldSizeCode;
	}

	public long getOldSizeId() {
		return oldSizeId;
	}

	public void setOldSizeId(long oldSizeId) {
		this.oldSizeId = oldSizeId;
	}

	/**
	 * Declared after the accessors but still an ordinary field. It defaults to 0 and is
	 * independent of the six old and new IDs.
	 */
	private long iD;

	public long getID() {
		return iD;
	}

	public void setID(long iD) {
		this.iD = iD;
	}
}
