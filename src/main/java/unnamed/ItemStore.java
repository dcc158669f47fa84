/*
 * Persists feed items in a record store, one serialized Item per record. saveItem adds or updates
 * depending on the -1 id marker, itemsForChannel filters records by parsing each one and sorts
 * them through compare, and deleteItemsOfChannel removes what that query returns.
 */
package unnamed;

import de.quatevio.rssreader.RSSReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStoreException;

public final class ItemStore extends RecordStoreHelper implements RecordComparator {

	public ItemStore(String name, RSSReader app) {
		super(name);
	}

	public final boolean saveItem(Item item) {
		if (item.id == -1) {
			try {
				// The next record ID is taken before adding, so the id serialized inside the
				// record matches the ID the record is stored under, which updateRecord and
				// deleteRecord later use.
				item.id = store.getNextRecordID();
			} catch (RecordStoreException e) {
				return false;
			}
			if (addRecord(item.serialize()) == -1) {
				// On a failed add the id goes back to -1 so a later save tries adding again.
				item.id = -1;
				return false;
			}
		} else {
			return updateRecord(item.id, item.serialize());
		}
		return true;
	}

	public final boolean deleteItem(Item item) {
		if (item.id == -1)
			return false;
		else if (deleteRecord(item.id))
			return true;
		else
			return false;
	}

	public final void deleteItemsOfChannel(int channelid) {
		Vector items = itemsForChannel(channelid);
		for (int i = 0; i < items.size(); i++)
			deleteItem((Item) items.elementAt(i));
	}

	public final Vector itemsForChannel(final int channelid) {
		final Vector vResult = new Vector();
		RecordFilter vFilter = new RecordFilter() {
			public boolean matches(byte[] rec1) {
				if ((parseItem(rec1)).channelId == channelid)
					return true;
				else
					return false;
			}
		};
		try {
			RecordEnumeration vEnum = enumerateRecords(vFilter, this);
			while (vEnum.hasNextElement())
				vResult.addElement(parseItem(vEnum.nextRecord()));
			vEnum.destroy();
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
			return null;
		}
		return vResult;
	}

	/**
	 * Reads the layout Item.serialize writes; the guid is read only to advance the stream and is
	 * not put into the result, so a returned Item has an empty guid.
	 */
	public final Item parseItem(byte[] data) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(bis);
			int id = in.readInt();
			int channelid = in.readInt();
			String title = in.readUTF();
			String description = in.readUTF();
			String link = in.readUTF();
			in.readUTF(); // guid
			in.close();
			return new Item(id, channelid, title, description, link);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Sorts enumerated items by stored id, ascending, so items come back in the order they were
	 * first added.
	 */
	public final int compare(byte[] rec0, byte[] rec1) {
		int id0 = (parseItem(rec0)).id;
		int id1 = (parseItem(rec1)).id;
		if (id0 > id1)
			return RecordComparator.FOLLOWS;
		else if (id0 < id1)
			return RecordComparator.PRECEDES;
		return RecordComparator.EQUIVALENT;
	}

}
