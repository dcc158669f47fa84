package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Item {

	public int id;

	public String title;

	public String description;

	public String link;

	public int channelId;
	
	/**
	 * Defaults to empty so serialize always has a guid to write.
	 */
	public String guid = "";

	public Item(int id, int channelId, String title, String description,
			String link) {
		this.id = id;
		this.channelId = channelId;
		this.title = title;
		this.description = description;
		this.link = link;
	}

	/**
	 * Layout: int id, int channelId, then UTF title, description, link and guid;
	 * ItemStore.parseItem reads this order. Any failure, such as a null field, returns null.
	 */
	public final byte[] serialize() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bos);
			out.writeInt(id);
			out.writeInt(channelId);
			out.writeUTF(title);
			out.writeUTF(description);
			out.writeUTF(link);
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
