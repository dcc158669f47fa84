package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Item {

	public int id;

	public String title;

	public String link;

	public String description;

	public int channelId;
	
	/**
	 * Defaults to empty so serialize always has a guid to write.
	 */
	public String guid = "";

	public Item(int id, int channelId, String title, String link,
			String description) {
		this.id = id;
		this.channelId = channelId;
		this.title = title;
		this.link = link;
		this.description = description;
	}

	/**
	 * Layout: int id, int channelId, then UTF title, link, description and guid;
	 * ItemStore.parseItem reads this order. Any failure, such as a null field, returns null.
	 */
	public final byte[] serialize() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeInt(id);
			out.writeInt(channelId);
			out.writeUTF(title);
			out.writeUTF(link);
			out.writeUTF(description);
			out.writeUTF(guid);
			out.close();
			return bos.toByteArray();
		} catch (IOException e) {
			return null;
		} catch (Exception e) {
			return null;
		}
	}
}
