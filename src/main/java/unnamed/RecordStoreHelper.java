/*
 * Base for the stores. It wraps one MIDP record store, opened or created by name, and offers add,
 * update, delete and enumeration that report failure by return value instead of by exception.
 */
package unnamed;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public abstract class RecordStoreHelper {
	
	public RecordStore store = null;

	public RecordStoreHelper(String name) {
		try {
			// If opening fails, store stays null and every later call throws NullPointerException,
			// which RSSReader.destroyApp catches.
			store = RecordStore.openRecordStore(name, true);
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		}
	}
	
	public final void closeStore() throws RecordStoreNotOpenException, RecordStoreException {
		// An empty store is deleted rather than kept, so no zero-record store is left behind; the
		// name is read first because a closed store cannot report it.
		if (store.getNumRecords() == 0) {
			String n = store.getName();
			store.closeRecordStore();
			RecordStore.deleteRecordStore(n);
		} else {
			store.closeRecordStore();
		}
	}

	public final synchronized int addRecord(byte[] data) {
		// Stays -1 for null data or a failed add.
		int recID = -1;
		if (data != null) {
			try {
				recID = store.addRecord(data, 0, data.length);
			} catch (RecordStoreException re) {
				System.out.println(re);
				re.printStackTrace();
			}
		}
		return recID;
	}

	public final synchronized boolean updateRecord(int recID, byte[] data) {
		if (data == null)
			return false;
		try {
			store.setRecord(recID, data, 0, data.length);
			return true;
		} catch (RecordStoreException re) {
			System.out.println(re);
			re.printStackTrace();
			return false;
		}
	}
	
	public final synchronized boolean deleteRecord(int recordID) {
		try {
			store.deleteRecord(recordID);
			return true;
		} catch (RecordStoreException e) {
			return false;
		}
	}
	
	public final synchronized RecordEnumeration enumerateRecords(RecordFilter filter,
			RecordComparator comparator) throws RecordStoreNotOpenException {
		// keepUpdated is false, so the enumeration is a snapshot that does not follow later adds
		// or deletes.
		return store.enumerateRecords(filter, comparator, false);
	}
}
