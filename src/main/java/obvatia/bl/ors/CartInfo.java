package obvatia.bl.ors;

/**
 * A cart as the sterilisation confirmation handles it: the cart with the information the client shows
 * about it (its status and last workstation come with the Cart).
 */
public class CartInfo extends Cart {

	/**
	 * Adds no fields; it only gives the cart its own type.
	 */
	private static final long serialVersionUID = 1L;

	public CartInfo() {
	}

	public CartInfo(long id) {
		super(id);
	}
}
