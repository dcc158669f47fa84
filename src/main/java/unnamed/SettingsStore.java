/*
 * Keeps numbered text settings in memory and in a record store where each setting's number is also
 * its record ID. On first run initDefaults fills an empty store with ten placeholder records and
 * overwrites eight of them with default settings; load then parses every record longer than four
 * bytes. getValue and setValue work only on the in-memory vector, and nothing reaches storage
 * until save rewrites each entry into the record named by its number.
 */
package unnamed;

import de.quatevio.rssreader.RSSReader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * Persistent storage for various application settings.
 */
public final class SettingsStore extends RecordStoreHelper {

	private Vector settings;

	private final RSSReader app;

	public SettingsStore(String fileName, RSSReader app) {
		super(fileName);
		this.app = app;
		settings = new Vector();
		load();
	}

	/**
	 * Loads all stored settings.
	 */
	private final void load() {
		RecordEnumeration vEnum;
		byte[] rec;

		try {
			vEnum = enumerateRecords(null, null);
			// An empty store means first run; a new enumeration is taken after initDefaults so the
			// records it just wrote are read.
			if (vEnum.numRecords() == 0) {
				initDefaults();
				vEnum = enumerateRecords(null, null);
			}
			while (vEnum.hasNextElement()) {
				rec = vEnum.nextRecord();
				// A one-byte placeholder is skipped, while a real setting takes at least six
				// bytes: a four-byte int plus the two-byte UTF length.
				if (rec.length > 4) {
					try {
						settings.addElement(parseSetting(rec));
					} catch (Exception ignore) {
					}
				}
			}
		} catch (RecordStoreException e) {
			System.out.println(e);
			e.printStackTrace();
		}
	}

	/**
	 * Stores all current settings.
	 */
	public final void save() {
		for (int i = 0; i < settings.size(); i++) {
			IndexedText item = (IndexedText) settings.elementAt(i);
			updateRecord(item.number, item.toBytes());
		}
	}

	/**
	 * Extracts an element from a byte array.
	 */
	private final IndexedText parseSetting(byte[] data) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			DataInputStream in = new DataInputStream(bis);
			int number = in.readInt();
			String text = in.readUTF();
			in.close();
			return new IndexedText(number, text);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Get the value of a specific setting.
	 */
	public final String getValue(int settingNumber) {
		IndexedText item;

		for (int i = 0; i < settings.size(); i++) {
			item = (IndexedText) settings.elementAt(i);
			if (item.number == settingNumber)
				return item.text;
		}
		return null;
	}

	/**
	 * Set the value for a specific setting.
	 */
	public final void setValue(int settingNumber, String value) {
		IndexedText item;

		for (int i = 0; i < settings.size(); i++) {
			item = (IndexedText) settings.elementAt(i);
			if (item.number == settingNumber) {
				// The entry is removed and a new one appended, so the vector order changes, but
				// save still writes each entry to the record named by its number.
				settings.removeElementAt(i);
			}
		}
		settings.addElement(new IndexedText(settingNumber, value));
	}

	/**
	 * Initializes default settings.
	 */
	private final void initDefaults() {
		for (int i = 0; i < 10; i++) {
			// In a new store these ten additions take record IDs 1 to 10, which lets the updates
			// below address settings by record ID; records 9 and 10 stay as placeholders.
			addRecord(" ".getBytes());
		}
		// determine language
		String lang = null;
		try {
			lang = System.getProperty("microedition.locale");
		} catch (Exception e) {
			lang = "en";
		}
		if (lang == null)
			lang = "en";
		// The locale prefix picks the index into the Strings arrays: de gives 1, es gives 2,
		// anything else 0.
		if (lang.startsWith("de"))
			RSSReader.languageIndex = 1;
		else if (lang.startsWith("es"))
			RSSReader.languageIndex = 2;
		else if (lang.startsWith("cz"))
			RSSReader.languageIndex = 0;
		else
			RSSReader.languageIndex = 0;

		// store values to persistent stores
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeInt(7);
			out.writeUTF("");
			out.flush();
			updateRecord(7, bos.toByteArray());
			// Resetting after each record keeps the previous setting's bytes out of the next
			// record.
			bos.reset();

			out.writeInt(8);
			out.writeUTF("");
			out.flush();
			updateRecord(8, bos.toByteArray());
			bos.reset();

			out.writeInt(2);
			out.writeUTF("3");
			out.flush();
			updateRecord(2, bos.toByteArray());
			bos.reset();

			// language
			out.writeInt(3);
			out.writeUTF(String.valueOf(RSSReader.languageIndex));
			out.flush();
			updateRecord(3, bos.toByteArray());
			bos.reset();

			// e-mail address
			out.writeInt(5);
			out.writeUTF("");
			out.flush();
			updateRecord(5, bos.toByteArray());
			bos.reset();

			// registration key
			out.writeInt(6);
			out.writeUTF("");
			out.flush();
			updateRecord(6, bos.toByteArray());
			bos.reset();

			out.writeInt(4);
			out.writeUTF("true");
			out.flush();
			updateRecord(4, bos.toByteArray());
			bos.reset();

			// version
			out.writeInt(1);
			out.writeUTF("V 1.2.2");
			out.flush();
			updateRecord(1, bos.toByteArray());
			bos.reset();

			out.close();
		} catch (IOException e) {
		}
	}

}
