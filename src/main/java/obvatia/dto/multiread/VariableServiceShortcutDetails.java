/*
 * Holds one shortcut's ID, code, description, label info text and a quantity. The quantity is a
 * double, so fractional counts such as 2.5 are kept as given, and the ID reads 0 until it is set.
 */
package obvatia.dto.multiread;


/**
 * A variable service shortcut (button) of a multi-read batch: the service, its label options and the counted quantity.
 */
public class VariableServiceShortcutDetails implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String code;
	private String description;
	private String labelInfo;
	/**
	 * As a double, sums of fractions are not always exact; adding 0.1 ten times need not give
	 * exactly 1.0.
	 */
	private double quantity;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLabelInfo() {
		return labelInfo;
	}

	public void setLabelInfo(String labelInfo) {
		this.labelInfo = labelInfo;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

}
