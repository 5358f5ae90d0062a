/*
 * Persistent image record that holds a code, a name and the raw picture bytes, optionally linked
 * to a WebServiceTransaction.
 */
package obvatia.bl.garment;

import obvatia.bl.webservice.WebServiceTransaction;
import obvatia.bl.PersistentObjectDesc;

/**
 * Data of a Image.
 */
public class Image extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;


	public Image() {
	}

	public Image(long id) {
		// Only the ID is set; all other fields stay null until loaded or set.
		setID(id);
	}

	public void fillDefaultValues() {
	}

	private WebServiceTransaction webServiceTransaction;
	public WebServiceTransaction getWebServiceTransaction() {
		return webServiceTransaction;
	}

	public void setWebServiceTransaction(WebServiceTransaction webServiceTransaction) {
		this.webServiceTransaction = webServiceTransaction;
	}

	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	private String imageName;

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * The getter and setter hand over the array itself, not a copy, so a caller's later changes to
	 * it show in this object.
	 */
	private byte[] image;

	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

}
