package unnamed;

import de.quatevio.rssreader.RSSReader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * <code>FeedStore</code> handles the storage of <code>Channel</code>s in the
 * RMS. It also loads the feed list and inserts default feeds when no feeds
 * are stored yet.
 * 
 */
public final class FeedStore extends RecordStoreHelper implements
        RecordComparator {

    /** Reference to root midlet */
    private final RSSReader reader;

    /**
     * Creates a new FeedStore with the record store name 'name'.
     * 
     * @param reader
     *            the midlet, used to delete the items of a removed feed.
     */
    public FeedStore(final String name, final RSSReader reader) {
        super(name);
        this.reader = reader;
    }

    /**
     * saves <code>feed</code> to the RMS.
     */
    public final boolean save(final Channel feed) {
        // assume it's a new record
        if (feed.id == -1) {
            try {
                // get the next id
                feed.id = store.getNextRecordID();
            }
            catch (RecordStoreException e) {
                return false;
            }
            if (addRecord(feed.serialize()) == -1) {
                feed.id = -1;
                return false;
            }
        }
        // already saved
        else {
            return updateRecord(feed.id, feed.serialize());
        }
        return true;
    }

    /**
     * Deletes <code>feed</code> and its items from the RMS.
     */
    public final boolean delete(final Channel feed) {
        // the feed was never saved before
        if (feed.id == -1) {
            return false;
        }

        // The feed's items are removed first, so they are gone even if deleting the feed record
        // then fails.
        reader.itemStore.deleteItemsOfChannel(feed.id);

        if (deleteRecord(feed.id)) {
            return true;
        }
        return false;
    }

    /**
     * Loads all feeds from the RMS.
     */
    public final Vector loadFeeds() {
        try {
            // No filter is used, so every record is returned, sorted by title through compare.
            RecordEnumeration re = enumerateRecords(null, this);
            boolean noElements = true;
            Vector feeds = new Vector();
            while (re.hasNextElement()) {
                noElements = false;
                feeds.addElement(readFeed(re.nextRecord()));
            }
            re.destroy();
            // if we got no feeds save default feeds
            if (noElements) {
                addDefaultFeeds();
                // Reload so the defaults come back sorted and with the ids they were saved under.
                return loadFeeds();
            }

            return feeds;
        }
        catch (RecordStoreException e) {
            System.out.println(e);
            e.printStackTrace();
        }
        // Callers get null, not an empty Vector, when the store cannot be read.
        return null;
    }

    /**
     * Loads a specific feed from the String <code>feedString</code>
     */
    public final Channel readFeed(byte[] feedString) {
        try {
            final ByteArrayInputStream bais = new ByteArrayInputStream(
                    feedString);
            final DataInputStream dis = new DataInputStream(bais);

            // The fields are read in a fixed order (int id, title, url, feedTitle, long lastUpdate),
            // so the bytes must have been written in exactly this order.
            final int id = dis.readInt();
            final String title = dis.readUTF();
            final String url = dis.readUTF();
            final String feedTitle = dis.readUTF();
            final long lastUpdate = dis.readLong();
            dis.close();
            return new Channel(id, title, url, feedTitle, lastUpdate);
        }
        catch (IOException e) {
            // unreadable record
        }
        return null;
    }

    /**
     * Comparator method for sorting feeds by name.
     */
    public final int compare(byte[] feed1, byte[] feed2) {
        // Titles are compared with String.compareTo, which is case-sensitive, so upper-case titles
        // sort before lower-case ones.
        String title1 = readFeed(feed1).title;
        String title2 = readFeed(feed2).title;

        if (title1.compareTo(title2) > 0) {
            return RecordComparator.FOLLOWS;
        }
        else if (title1.compareTo(title2) < 0) {
            return RecordComparator.PRECEDES;
        }
        return RecordComparator.EQUIVALENT;
    }

    /**
     * Adds default feeds
     */
    private final void addDefaultFeeds() {
        save(new Channel(-1, "BBC News",
                "http://news.bbc.co.uk/rss/newsonline_uk_edition/world/rss091.xml",
                "", 0L));
        save(new Channel(-1, "MacCentral",
                "http://www.macworld.com/news/rss.xml", "", 0L));
        save(new Channel(-1, "Example Author",
                "http://author.example/notebook/rss.jsp", "", 0L));
        save(new Channel(-1, "Example Weblog",
                "http://weblog.example/blog/rdf10_xml", "", 0L));
        save(new Channel(-1, "Tagesschau",
                "http://www.tagesschau.de/newsticker.rdf", "", 0L));
        save(new Channel(-1, "Yahoo World News",
                "http://rss.news.yahoo.com/rss/world", "", 0L));
    }

}
