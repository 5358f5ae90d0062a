/*
 * Represents an application-server message as a persistent description object that holds a factory
 * description and a raw int type code. The nested Type enum maps the codes 1 to 3 to LOGIN,
 * SHUTDOWN and MAINTENANCE, and getInt and fromInt convert in both directions.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.PersistentObjectDesc;

public class ApplicationServerMessage extends PersistentObjectDesc {

	private static final long serialVersionUID = 1L;

	/** Kinds of application-server message (column MESSAGETYPE). */
	public enum Type {
		LOGIN(1), SHUTDOWN(2), MAINTENANCE(3);

		private final int value;

		Type(int value) {
			this.value = value;
		}

		public int getInt() {
			return value;
		}

		/**
		 * Scans values() one by one. A code that matches no constant, such as 0 or 4, returns
		 * null, so callers must check for null before switching on the result.
		 */
		public static Type fromInt(int value) {
			for (Type t : values())
				if (t.value == value)
					return t;
			return null;
		}
	}

	private String factoryDescription;
	/**
	 * Kept as the raw int rather than as a Type, so getType returns whatever was set, including a
	 * code that fromInt cannot map.
	 */
	private int type;

	public ApplicationServerMessage() {
	}

	public ApplicationServerMessage(long id) {
		setID(id);
	}

	public String getFactoryDescription() {
		return factoryDescription;
	}

	public void setFactoryDescription(String factoryDescription) {
		this.factoryDescription = factoryDescription;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
