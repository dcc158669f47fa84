/*
 * Pairs an integer with a text and serializes the pair for record storage.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/*
 * Container class für Strings mit Indexnummer
 */
public final class IndexedText {
	
	public int number;
	public String text;
	
	public IndexedText(int n, String t) {
		this.number = n;
		this.text = t;
	}
	
	public final String toString() {
		return number + " " + text;
	}
	
	/**
	 * The layout is a 4-byte int followed by writeUTF's length-prefixed modified UTF-8. A text
	 * that encodes to more than 65535 bytes fails and yields null, which
	 * RecordStoreHelper.addRecord turns into -1.
	 */
	public final byte[] toBytes() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(number);
			dos.writeUTF(text);
			dos.close();
			return bos.toByteArray();
		} catch (IOException e) { return null; }
	}
}
