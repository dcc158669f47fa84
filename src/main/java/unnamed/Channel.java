package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * A feed channel; lastFetched is in milliseconds and 0 means never fetched.
 */
public final class Channel extends Vector {

	public String title;

	public String url;

	public int id;

	public String feedTitle;

	public long lastFetched;

	public Channel(int id, String title, String url, String feedTitle, long lastFetched) {
		this.id = id;
		this.title = title;
		this.url = url;
		this.feedTitle = feedTitle;
		this.lastFetched = lastFetched;
	}

	/**
	 * Layout: int id, UTF title, url and feedTitle, long lastFetched; readers must use this order.
	 * Returns null on IOException, while a null string makes writeUTF throw.
	 */
	public final byte[] serialize() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeInt(id);
			out.writeUTF(title);
			out.writeUTF(url);
			out.writeUTF(feedTitle);
			out.writeLong(lastFetched);
			out.close();
			return bos.toByteArray();
		} catch (IOException e) { }
		return null;
	}
}
