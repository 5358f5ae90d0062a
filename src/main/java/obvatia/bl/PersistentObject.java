package obvatia.bl;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of every persistent object: the row id, the user and timestamp of the last change (used for
 * optimistic checks) and the change flag ('I' insert, 'U' update, 'D' delete) that child
 * collections carry to PDPOChild.storeAll.
 */
public class PersistentObject implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;

	private long ID;
	private Timestamp timestamp;
	private long systemUserID;
	/**
	 * ' ' until set: none of the flags 'I', 'U', 'D'.
	 */
	private char dbFlag = ' ';

	public PersistentObject() {
	}

	public PersistentObject(long id) {
		this.ID = id;
	}

	public long getID() {
		return ID;
	}

	public void setID(long id) {
		this.ID = id;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Timestamp timestamp) {
		this.timestamp = timestamp;
	}

	public long getSystemUserID() {
		return systemUserID;
	}

	public void setSystemUserID(long systemUserID) {
		this.systemUserID = systemUserID;
	}

	public char getDbFlag() {
		return dbFlag;
	}

	public void setDbFlag(char dbFlag) {
		this.dbFlag = dbFlag;
	}

	/** Objects of one class are the same row when they have the same ID; an object without ID (not stored yet) only equals itself. */
	@Override
	public boolean equals(Object obj) {
		// A negative id counts as not stored too, since only ids above 0 compare by value.
		return this == obj || obj != null && obj.getClass() == getClass() && getID() > 0 && getID() == ((PersistentObject) obj).getID();
	}

	@Override
	public int hashCode() {
		// Matches equals: ids above 0 hash by value, others by identity. An object whose ID
		// changes while in a hash set is no longer found there.
		return getID() > 0 ? Long.hashCode(getID()) : System.identityHashCode(this);
	}

	/**
	 * Returns a new list with the objects of first followed by those of second whose id is not
	 * already in it; either list may be null.
	 */
	public static <T> List<T> union(List<T> first, List<T> second) {
		List<T> result = new ArrayList<T>();
		if (first != null) {
			result.addAll(first);
		}
		if (second != null) {
			for (T o : second) {
				// Duplicates within second are dropped as well, since result grows as they are
				// added.
				if (!containsID(result, o)) {
					result.add(o);
				}
			}
		}
		return result;
	}

	/**
	 * Unlike equals, any non-zero id matches here, negative ones too; an object with id 0 only
	 * matches itself. Example: [A#5] and [A#5 copy, A#0] give [A#5, A#0].
	 */
	private static boolean containsID(List<?> list, Object o) {
		for (Object e : list) {
			if (e == o) {
				return true;
			}
			if (e instanceof PersistentObject && o instanceof PersistentObject
					&& e.getClass() == o.getClass()
					&& ((PersistentObject) e).getID() != 0
					&& ((PersistentObject) e).getID() == ((PersistentObject) o).getID()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sets the default values of a new object; nothing here, the subclasses that have defaults
	 * override it.
	 */
	public void fillDefaultValues() {
	}

	/**
	 * A shallow copy of this object (fields copied, referenced objects shared).
	 */
	public PersistentObject makeCopy() {
		try {
			// Every subclass inherits Cloneable, so Object.clone does not throw here.
			return (PersistentObject) clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + ID + "]";
	}
}
