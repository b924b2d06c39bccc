package org.microemu.util;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;

/**
 * Host stand-in: replaces MicroEmulator 2.0.4's in-memory record store manager ("--rms memory")
 * when this class comes first on the class path. MIDP counts the opens of a record store: it is
 * closed only when closeRecordStore has been called as often as openRecordStore, and only a
 * closed store can be deleted. The emulator's own manager closes a store at the first close,
 * which the program's tables (DBTable open/close pairs) do not expect. Stores live in memory.
 */
public class MemoryRecordStoreManager implements RecordStoreManager {
	private Hashtable stores = new Hashtable();
	private ExtendedRecordListener recordListener = null;

	/** A store that stays open until each open has been matched by a close. */
	static class CountedStore extends RecordStoreImpl {
		int opens = 0;

		CountedStore(RecordStoreManager manager, String name) {
			super(manager, name);
			// MIDP leaves the order of an enumeration without a comparator to the device; the
			// program expects ascending record ids (its indexes are built in file order).
			records = new Hashtable() {
				public synchronized Enumeration keys() {
					Vector ids = new Vector(keySet());
					Collections.sort(ids);
					return ids.elements();
				}
			};
		}

		public void closeRecordStore() throws RecordStoreNotOpenException, RecordStoreException {
			if (!isOpen()) throw new RecordStoreNotOpenException();
			if (--opens == 0) super.closeRecordStore();
		}
	}

	public void init(MicroEmulator emulator) {
	}

	public void init() {
		deleteStores();
	}

	public String getName() {
		return "Memory record store";
	}

	public synchronized void deleteRecordStore(String name) throws RecordStoreNotFoundException, RecordStoreException {
		CountedStore store = (CountedStore) stores.get(name);
		if (store == null) throw new RecordStoreNotFoundException(name);
		if (store.isOpen()) throw new RecordStoreException("Record store " + name + " is open");
		stores.remove(name);
		fireRecordStoreListener(ExtendedRecordListener.RECORDSTORE_DELETE, name);
	}

	public synchronized RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
		CountedStore store = (CountedStore) stores.get(name);
		if (store == null) {
			if (!create) throw new RecordStoreNotFoundException(name);
			store = new CountedStore(this, name);
			stores.put(name, store);
		}
		store.opens++;
		store.setOpen(true);
		if (recordListener != null) store.addRecordListener(recordListener);
		fireRecordStoreListener(ExtendedRecordListener.RECORDSTORE_OPEN, name);
		return store;
	}

	public synchronized String[] listRecordStores() {
		if (stores.isEmpty()) return null;
		String[] names = new String[stores.size()];
		int i = 0;
		for (Enumeration e = stores.keys(); e.hasMoreElements();) names[i++] = (String) e.nextElement();
		return names;
	}

	public void saveChanges(RecordStoreImpl store) {
	}

	public int getSizeAvailable(RecordStoreImpl store) {
		return (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().freeMemory());
	}

	public synchronized void deleteStores() {
		stores.clear();
	}

	public void setRecordListener(ExtendedRecordListener listener) {
		recordListener = listener;
	}

	public void fireRecordStoreListener(int type, String name) {
		if (recordListener != null) recordListener.recordStoreEvent(type, System.currentTimeMillis(), name);
	}
}
