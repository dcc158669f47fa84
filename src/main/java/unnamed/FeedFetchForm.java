/*
 * Fetches the selected feed over HTTP on a background thread, shows progress and status on this
 * form, and turns the response into stored items. startFetch copies the feed URL and starts a
 * FetchTask. Its run method reads the body into content and always ends in closeStreams, whose
 * finally block decides what comes next: return to the previous screen when cancelled, parse and
 * store items when a body arrived with a code below 300, follow one 301 or 302 redirect, or show
 * an error alert. parseFeed finds titles and descriptions by plain string search and passes each
 * through stripCdata and decodeText, which uses decodeEntities and stripTags. The format flags and
 * the redirect flag are fields shared across these calls.
 */
package unnamed;

import de.quatevio.rssreader.RSSReader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

/**
 * The form is its own command listener, so any command on it, here only Cancel, reaches
 * commandAction.
 */
public final class FeedFetchForm extends Form implements CommandListener
{
    
    /**
     * These are the break tags that stripTags turns into newlines. They are matched exactly, so
     * "<BR>" or "<br/ >" count as ordinary tags and are dropped.
     */
    private final static String BR = "<br>";
    private final static String BR_CLOSED = "<br/>";
    private final static String BR_CLOSED_SPACE = "<br />";
    
    private final RSSReader reader;
    
    private final Command cancelCommand;
    
    private StringItem statusItem;
    private Gauge progressGauge;
    
    /**
     * Holds the response body after character decoding. It is set to "" at the start of each run
     * and to null on any exception, and closeStreams reads null as failure.
     */
    private String content;
    /**
     * run connects to this copy, which startFetch takes from the selected feed. A redirect keeps
     * it in redirectUrl.
     */
    private String feedUrl;

    /**
     * Holds the HTTP status from the connection, or a code set here: -3 for
     * ConnectionNotFoundException, -2 for I/O errors, -1 for a null pointer or an unclosed title,
     * -9 for any other exception, 0 after a successful parse, and 3010 or 3020 after a redirect
     * that could not be followed.
     */
    public int responseCode;
    public String responseMessage;

    private Alert alert = null;
    
    /**
     * parseFeed sets these from the first 300 characters and clears them when it ends. decodeText
     * reads the two RSS flags, so they must be set before any title is decoded.
     */
    private boolean isRss1 = false;
    private boolean isRss2 = false;
    private boolean isAtom = false;
    
    /**
     * Allows one redirect: set when a redirect fetch is started, cleared when a fetch ends in
     * anything but a newly started redirect.
     */
    private boolean redirecting = false;
    /**
     * Holds the URL the first redirect came from. It is put back into the selected feed when the
     * redirected fetch redirects again.
     */
    private String redirectUrl;
    
    /**
     * Maps the whole entity text, from '&' through ';', to its replacement for decodeEntities.
     */
    private Hashtable entities;
    
    /**
     * Each startFetch replaces this task, and commandAction marks the current one as cancelled.
     */
    public FetchTask fetchTask;
    
    public FeedFetchForm(RSSReader reader)
    {
        super("Connection");
        
        this.reader = reader;
        
        cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        // A non-interactive gauge with maximum 85 that starts at 10. run moves it to 25, 60, 65,
        // 72 and 75 as its steps finish.
        progressGauge = new Gauge(Strings.sendingText[RSSReader.languageIndex], false, 85, 10);
        
        addCommand(cancelCommand);
        setCommandListener(this);
        
        statusItem = new StringItem(Strings.detailsLabel[RSSReader.languageIndex], "");
        append(progressGauge);
        append(statusItem);
        
        // Typographic quotes, dashes and the ellipsis become ASCII, "&#13;" is removed and
        // "&nbsp;" becomes a plain space. Numeric keys match only in exactly this decimal form, so
        // "&#34;" is not found because the table holds "&#034;".
        entities = new Hashtable();
        entities.put("&lt;", "<");
        entities.put("&gt;", ">");
        entities.put("&apos;", "'");
        entities.put("&auml;", "\u00e4");
        entities.put("&Auml;", "\u00c4");
        entities.put("&ouml;", "\u00f6");
        entities.put("&Ouml;", "\u00d6");
        entities.put("&uuml;", "\u00fc");
        entities.put("&Uuml;", "\u00dc");
        entities.put("&szlig;", "\u00df");
        entities.put("&copy;", "\u00a9");
        entities.put("&amp;", "&");
        entities.put("&quot;", "\"");
        entities.put("&circ;", "^");
        entities.put("&tilde;", "~");
        entities.put("&euro;", "\u20ac");
        entities.put("&nbsp;", " ");
        
        entities.put("&cent;", "\u00a2");
        entities.put("&pound;", "\u00a3");
        entities.put("&yen;", "\u00a5");
        entities.put("&reg;", "\u00ae");
        entities.put("&deg;", "\u00b0");
        entities.put("&sup2;", "\u00b2");
        entities.put("&sup3;", "\u00b3");
        entities.put("&sect;", "\u00a7");
        entities.put("&acute;", "\u00b4");
        entities.put("&iquest;", "\u00bf");
        entities.put("&agrave;", "\u00e0");
        entities.put("&Agrave;", "\u00c0");
        entities.put("&aacute;", "\u00e1");
        entities.put("&Aacute;", "\u00c1");
        entities.put("&acirc;", "\u00e2");
        entities.put("&Acirc;", "\u00c2");
        entities.put("&egrave;", "\u00e8");
        entities.put("&Egrave;", "\u00c8");
        entities.put("&eacute;", "\u00e9");
        entities.put("&Eacute;", "\u00c9");
        entities.put("&ecirc;", "\u00ea");
        entities.put("&Ecirc;", "\u00ca");
        entities.put("&igrave;", "\u00ec");
        entities.put("&Igrave;", "\u00cc");
        entities.put("&iacute;", "\u00ed");
        entities.put("&Iacute;", "\u00cd");
        entities.put("&icirc;", "\u00ee");
        entities.put("&Icirc;", "\u00ce");
        entities.put("&ograve;", "\u00f2");
        entities.put("&Ograve;", "\u00d2");
        entities.put("&oacute;", "\u00f3");
        entities.put("&Oacute;", "\u00d3");
        entities.put("&ocirc;", "\u00f4");
        entities.put("&Ocirc;", "\u00d4");
        entities.put("&ugrave;", "\u00f9");
        entities.put("&Ugrave;", "\u00d9");
        entities.put("&uacute;", "\u00fa");
        entities.put("&Uacute;", "\u00da");
        entities.put("&ucirc;", "\u00fb");
        entities.put("&Ucirc;", "\u00db");
        entities.put("&ntilde;", "\u00f1");
        entities.put("&ccedil;", "\u00e7");
        entities.put("&Ccedil;", "\u00c7");
        
        entities.put("&rsquo;", "'");
        entities.put("&ldquo;", "'");

        entities.put("&#034;", "\"");
        entities.put("&#039;", "'");
        entities.put("&#146;", "'");
        entities.put("&#151;", "-");
        entities.put("&#183;", "\u00b7");
        entities.put("&#187;", "\u00bb");
        entities.put("&#171;", "\u00ab");
        entities.put("&#192;", "\u00c0");
        entities.put("&#196;", "\u00c4");
        entities.put("&#201;", "\u00c9");
        entities.put("&#205;", "\u00cd");
        entities.put("&#214;", "\u00d6");
        entities.put("&#220;", "\u00dc");
        entities.put("&#223;", "\u00df");
        entities.put("&#224;", "\u00e0");
        entities.put("&#225;", "\u00e1");
        entities.put("&#228;", "\u00e4");
        entities.put("&#231;", "\u00e7");
        entities.put("&#232;", "\u00e8");
        entities.put("&#233;", "\u00e9");
        entities.put("&#237;", "\u00ed");
        entities.put("&#239;", "\u00ef");
        entities.put("&#241;", "\u00f1");
        entities.put("&#242;", "\u00f2");
        entities.put("&#243;", "\u00f3");
        entities.put("&#246;", "\u00f6");
        entities.put("&#250;", "\u00fa");
        entities.put("&#252;", "\u00fc");
        entities.put("&#10;", "\n");
        entities.put("&#13;", "");
        entities.put("&#8217;", "'");
        entities.put("&#8230;", "...");
        entities.put("&#8211;", "-");
        entities.put("&#8212;", "-");
        entities.put("&#8220;", "\"");
        entities.put("&#8222;", "\u201e");
        entities.put("&#8364;", "\u20ac");
    }
    
    /**
     * Takes the URL at call time, so a new target such as a redirect needs another call. The
     * screen switch happens before the thread starts, and every later screen change comes from the
     * task's thread.
     */
    public final void startFetch()
    {
        feedUrl = reader.selectedFeed.url;
        
        statusItem.setText("");
        fetchTask = new FetchTask();
        Thread t = new Thread(fetchTask);
        reader.showScreen(7);
        t.start();
        
    } // startFetch()
    
    
    
    /**
     * Any command cancels, and the status line is added only on the first cancel of a task. The
     * task reads the flag only at its checkCancelled calls and in closeStreams, so the fetch stops
     * at the next check, not at once.
     */
    public final void commandAction(Command c, Displayable d)
    {
        // fetch task to be cancelled
        if (fetchTask != null)
        {
            if (!fetchTask.cancelled) appendStatus("Cancelled, please wait...");
            fetchTask.cancelled = true;
        }
        
    } // commandAction
    
    
    /**
     * Adds a line to the status item, inserting a newline only when text is already there, so the
     * first line has no leading break.
     */
    private final void appendStatus(String info)
    {
        String currText = statusItem.getText();
        StringBuffer buffer = new StringBuffer();
        buffer.append(currText);
        if (currText.length() > 0) buffer.append('\n');
        buffer.append(info);
        statusItem.setText(buffer.toString());
        
    } // appendStatus
    
    
    /**
     * Detects the format, stores the decoded channel title, then saves one Item for each entry or
     * item found. It runs after the channel's old items are deleted, because every entry found is
     * saved anew. It fails only when no closing title tag follows the first title. An entry
     * without a title or description is still saved, with the no-title text or an empty
     * description.
     */
    private final FetchResult parseFeed()
    {
        // Only these 300 characters are searched for format markers. A marker placed further in is
        // missed, and the feed is then read as plain items with a single decoding pass.
        String beginOfContent = content.substring(0, Math.min(300, content.length()));
        if (beginOfContent.indexOf("<rdf") != -1) isRss1 = true;
        // The single- or double-quoted attribute sets isRss2. Together with isRss1 it decides
        // whether decodeText decodes twice.
        if (beginOfContent.indexOf("rss version='2.0'") != -1) isRss2 = true;
        if (beginOfContent.indexOf("rss version=\"2.0\"") != -1) isRss2 = true;
        if (beginOfContent.indexOf("xmlns=\"http://purl.org/atom") != -1) isAtom = true;
        
        // With no "<title" at all, indexOf from -1 searches from the start, so titleStart lands
        // just past the first '>' in the document. titleStart is never below 0.
        int titleIndex = content.indexOf("<title");
        int titleStart = content.indexOf(">", titleIndex) + 1;
        int titleEnd = content.indexOf("</title>", titleStart);
        if (titleEnd == -1 && (titleStart != -1))
        {
            responseMessage = "Possible connection problem.";
            responseCode = -1;
            // The format flags are cleared here too, so the next fetch detects its format afresh.
            isAtom = false;
            isRss1 = false;
            isRss2 = false;
            return new FetchResult(false, responseMessage, responseCode);
        }
        String channelTitle = content.substring(titleStart, titleEnd);
        // The decoded channel title is kept as feedTitle, the ticker of the item list.
        reader.selectedFeed.feedTitle = decodeText(channelTitle);
        
        // if Atom feed
        if (isAtom)
        {
            int currEntryPos = 0;
            String title = null;
            String description = null;
            // Searching from currEntryPos + 1 moves past the entry just found. If an entry has no
            // closing tag, endEntry is -1 and every inside-the-entry test fails, so the entry is
            // saved with the no-title text and an empty description.
            while ((currEntryPos = content.indexOf("<entry", currEntryPos + 1)) != -1)
            {
                int endEntry = content.indexOf("</entry>", currEntryPos);

                // extract title
                int titleIndexEntry = content.indexOf("<title", currEntryPos);
                int titleStartEntry = content.indexOf(">", titleIndexEntry) + 1;
                int titleEndEntry = content.indexOf("</title>", titleStartEntry);
                // The title only counts when it starts before this entry's closing tag and is
                // closed. Otherwise the title of a later entry would be taken.
                if (titleStartEntry < endEntry && titleEndEntry != -1)
                {
                    String titleCurrEntry = content.substring(titleStartEntry, titleEndEntry);
                    title = decodeText(stripCdata(titleCurrEntry));
                }
                else
                {
                    title = Strings.noTitleText[RSSReader.languageIndex];
                }

                // a div element is used as the description, otherwise the content element
                boolean contentIsOK = false;
                // The first div after the entry start is taken, and its text ends at the first
                // "</div>" that follows.
                int divIndex = content.indexOf("<div", currEntryPos);
                if (divIndex != -1)
                {
                    int divBegin = content.indexOf(">", divIndex) + 1;
                    int divEnd = content.indexOf("</div>", divBegin);
                    if (divBegin < endEntry && divEnd != -1)
                    {
                        description = content.substring(divBegin, divEnd);
                        contentIsOK = true;
                        description = decodeText(stripCdata(description));
                    }
                    else
                    {
                        description = "";
                    }

                }
                if (!contentIsOK)
                {
                    int contentIndex = content.indexOf("<content", currEntryPos);
                    // The content element must lie strictly inside the current entry and be closed.
                    if (contentIndex < endEntry && contentIndex > currEntryPos && content.indexOf("</content", contentIndex) != -1)
                    {
                        int contentStart = content.indexOf(">", contentIndex) + 1;
                        int contentEnd = content.indexOf("</content", contentStart);
                        description = content.substring(contentStart, contentEnd);
                        // Trimming before stripCdata lets a CDATA section that follows a newline
                        // still be unwrapped.
                        description = trimText(description);
                        description = decodeText(stripCdata(description));
                        contentIsOK = true;
                    }
                    else
                    {
                        description = "";
                    } // if branch, else branch
                }

                reader.itemStore.saveItem(new Item(-1, reader.selectedFeed.id, trimText(title), trimText(description), ""));

            }
        }
        else // if RSS 1.0, 2.0 or anything else
        {
            // ignore RDF at the beginning and skip to the items (RSS 1.0)
            int currItemPos = 0;
            String title = null;
            String description = null;
            // In RSS 1.0 the channel lists its items inside an <items> element, which the "<item"
            // search would also match, so the search starts after "</channel>". If "</channel>" is
            // missing, -1 makes the search start at 0.
            if (isRss1)
            {
                currItemPos = content.indexOf("</channel>");
            }
            while ((currItemPos = content.indexOf("<item", currItemPos + 1)) != -1)
            {
                int endOfItem = content.indexOf("</item>", currItemPos);

                // extract title
                int titleIndexOfItem = content.indexOf("<title>", currItemPos);
                // 7 is the length of "<title>", so only a title tag without attributes is found
                // here. When it is missing, the start is 6, which fails the > currItemPos test for
                // any item after position 6.
                int titleStartOfItem = titleIndexOfItem + 7;
                int titleEndOfItem = content.indexOf("</title>", titleStartOfItem);
                if (titleStartOfItem < endOfItem && titleStartOfItem > currItemPos && titleEndOfItem != -1)
                {
                    String titleCurrItem = content.substring(titleStartOfItem, titleEndOfItem);
                    title = decodeText(stripCdata(titleCurrItem));
                }
                else
                {
                    title = Strings.noTitleText[RSSReader.languageIndex];
                }

                // extract description
                int descIndexOfItem = content.indexOf("<description>", currItemPos);
                // 13 is the length of "<description>", and the range checks work as they do for
                // the title.
                int descStartOfItem = descIndexOfItem + 13;
                int descEndOfItem = content.indexOf("</description>", descStartOfItem);
                if (descStartOfItem < endOfItem && descStartOfItem > currItemPos && descEndOfItem != -1)
                {
                    String descCurrItem = content.substring(descStartOfItem, descEndOfItem);
                    description = decodeText(stripCdata(descCurrItem));
                }
                else
                {
                    description = "";
                }
                // a content element replaces the description
                int contentIndex = content.indexOf("<content", currItemPos);
                // "<content" also matches prefixed names such as "<content:encoded". When it lies
                // inside the item and is closed, its text replaces the description.
                if (contentIndex < endOfItem && contentIndex > currItemPos && content.indexOf("</content", contentIndex) != -1)
                {
                    int contentStart = content.indexOf(">", contentIndex) + 1;
                    int contentEnd = content.indexOf("</content", contentStart);
                    description = content.substring(contentStart, contentEnd);
                    description = decodeText(stripCdata(description));
                }

                reader.itemStore.saveItem(new Item(-1, reader.selectedFeed.id, trimText(title), trimText(description), ""));

            } // while items
        }

        // clearing variables
        isAtom = false;
        isRss1 = false;
        isRss2 = false;

        responseMessage = "success";
        responseCode = 0;
        return new FetchResult(true, responseMessage, responseCode);
    }
    
    
    // convert HTML entities (twice for RSS 1.0 and 2.0) and strip tags
    
    private final String decodeText(String text)
    {
        String decoded = decodeEntities(text);
        // Decoding twice resolves doubly encoded markup, e.g. "&amp;lt;b&amp;gt;" becomes
        // "&lt;b&gt;", then "<b>", which stripTags then removes.
        if (isRss1 || isRss2) decoded = decodeEntities(decoded);
        decoded = stripTags(decoded);
        
        return decoded;
        
    } // decodeText
    
    
    
    /**
     * Copies the text up to each '&', replaces a known entity and keeps an unknown one as written,
     * so "AT&amp;T &hellip;" becomes "AT&T &hellip;". Scanning resumes after each handled entity,
     * so a replacement is never decoded again within one call; "&amp;lt;" gives "&lt;", which is
     * why decodeText may call this twice.
     */
    private final String decodeEntities(String content)
    {
        if (content == null) return null;
        
        StringBuffer sb = new StringBuffer(content.length());
        int idx = 0;
        int entityEnd;
        int lastIdx = 0;
        String currentEntity;
        String correspondingString;
        
        while ((idx = content.indexOf("&", lastIdx)) != -1)
        {
            sb.append(content.substring(lastIdx, idx));
            entityEnd = content.indexOf(";", idx);
            
            // Only a ';' within seven characters after the '&' counts, so the looked-up text is at
            // most eight characters long, as the longest keys, e.g. "&eacute;" or "&iquest;".
            if (entityEnd != -1 && (entityEnd - idx) < 8)
            {
                currentEntity = content.substring(idx, entityEnd + 1);
                correspondingString = (String) entities.get(currentEntity);
                
                if (correspondingString != null)
                {
                    sb.append(correspondingString);
                }
                else
                {
                    sb.append(content.substring(idx, entityEnd + 1));    
                }
                lastIdx = entityEnd + 1;
            } // if semicolon exists
            else
            {
                // With no ';' close enough, the '&' is copied as it is: "a & b" stays "a & b".
                sb.append('&');
                lastIdx = idx + 1;
            } // if semicolon not found
        } // while
        
        // The tail after the last handled '&' is copied, so text with no '&' comes back unchanged.
        sb.append(content.substring(lastIdx));
        return sb.toString();
        
    } // decodeEntities
    
    
    
    /**
     * Removes every '<'...'>' span and keeps the text between them, turning break and paragraph
     * tags into newlines, at most two in a row. brCount counts such tags since the last other tag.
     * For example, "<p></p><br>" gives two newlines, and "</p><img><p>" also gives two because the
     * img tag resets the count.
     */
    private final String stripTags(String description)
    {
        StringBuffer sb = new StringBuffer(description.length());
        String tagName;
        int idx = 0;
        int lastIdx = 0;
        int brCount = 0;
        int tagEnd = 0;
        
        while ((idx = description.indexOf("<", lastIdx)) != -1)
        {
            sb.append(description.substring(lastIdx, idx));
            tagEnd = description.indexOf(">", idx);
            // A '<' with no later '>' is kept together with all the text after it, so "a < b"
            // stays as it is.
            if (tagEnd == -1)
            {
                sb.append(description.substring(idx));
                lastIdx = description.length();
                break;
            }
            
            lastIdx = tagEnd + 1;
            // The tag text includes brackets and attributes, so "<p class=x>" is not one of the
            // five break tags and adds no newline.
            tagName = description.substring(idx, tagEnd + 1);
            
            if (!(tagName.equals(BR)) && (!tagName.equals(BR_CLOSED)) && (!tagName.equals(BR_CLOSED_SPACE)) && (!tagName.equals("<p>"))  && (!tagName.equals("</p>")) )
            {
                brCount = 0;
            }
            else
            {
                // a line break tag was found, append a newline, but at most two in a row
                if (brCount < 2)
                {
                    sb.append("\n");
                    brCount++;
                } 
            } // if not br

        } // while
        
        sb.append(description.substring(lastIdx));
        return sb.toString();
        
    } // stripTags
    
    
    /**
     * Removes spaces, "\n" and "\r" from both ends one character at a time. Tabs stay, and an
     * all-blank string becomes empty.
     */
    private final String trimText(String text)
    {
        while (text.startsWith("\n") || text.startsWith(" ") || text.startsWith("\r"))
        {
            text = text.substring(1);
        }
        while (text.endsWith("\n") || text.endsWith(" ") || text.endsWith("\r"))
        {
            text  = text.substring(0, text.length() - 1);
        }
        return text;
        
    } // trimText
    
    
    // extracts the contents of the first href attribute; the attribute name is matched case-insensitively
    
    private final String extractLink(String tag)
    {
        String link = null;
        String lowerTag = tag.toLowerCase();
        // indexOf returns -1 when there is no href, so attributeBegin is 5 exactly in that case.
        // The lowercase copy is searched so that HREF is found, and its indices are applied to the
        // original text to keep the URL's case.
        int attributeBegin = lowerTag.indexOf("href=\"") + 6;
        // without an href attribute there is no link
        if (attributeBegin == 5) return null;
        // The search for the closing quote starts one past the start. When there is no closing
        // quote, attributeEnd is -1, substring throws, and the result is null.
        int attributeEnd = lowerTag.indexOf("\"", attributeBegin + 1);
        try
        {
            link = tag.substring(attributeBegin, attributeEnd);
        }
        catch (StringIndexOutOfBoundsException e)
        {
            return null;
        }
        if (link == null || link.length() <= 11) return null;
        return link;
        
    } // extractLink
    
    /**
     * Unwraps a CDATA section only when the text starts exactly with its 9-character opener. The
     * 3-character closer is removed only if it ends the text, so "<![CDATA[x]]> " becomes "x]]> ".
     */
    private final String stripCdata(String text)
    {
        if (text.startsWith("<![CDATA["))
        {
            text = text.substring(9);
            if (text.endsWith("]]>"))
            {
                text = text.substring(0, text.length() - 3);
            }
        }
        return text;
        
    } // stripCdata
    
    
    
    /**
     * Runs one download on its own thread. Its public fields are shared with the form:
     * commandAction sets cancelled, and closeStreams uses the stream and connection references to
     * release whatever is not null.
     */
    public class FetchTask implements Runnable
    {
        
        public boolean cancelled = false;
        
        public HttpConnection connection = null;
        
        public DataInputStream input = null;
        public DataOutputStream output = null;
        
        /**
         * Reads the whole body before any parsing. Every exit, including exceptions and
         * cancellation, goes through closeStreams in finally, which then parses the body or
         * reports an error.
         */
        public final void run()
        {
            StringBuffer buffer = new StringBuffer();
            content = "";
            checkCancelled();
            
            try
            {
                // ConnectionNotFoundException is a subclass of IOException and is caught first
                // below, so it keeps its own code -3 instead of the I/O code -2.
                connection = (HttpConnection) Connector.open(feedUrl);
                
                checkCancelled();
                connection.setRequestMethod(HttpConnection.GET);
                checkCancelled();
                connection.setRequestProperty("User-Agent", "RSS Orbit/1.2 (J2ME/MIDP-1.0/CLDC-1.0)");
                checkCancelled();
                
                appendStatus("Connecting...");
                progressGauge.setValue(25);
                checkCancelled();
                input = connection.openDataInputStream();
                checkCancelled();
                // The body of a 301 or 302 is read like any other, because closeStreams looks for
                // the redirect target in it.
                responseCode = connection.getResponseCode();
                responseMessage = connection.getResponseMessage();
                progressGauge.setValue(60);
                
                appendStatus("Reading response...");
                checkCancelled();
                
                progressGauge.setValue(65);
                int rawByte;
                // Each byte first becomes one char with the same value 0 to 255. XML is UTF-8 unless
                // its declaration names another encoding; only such a feed keeps one char per byte.
                while ((rawByte = input.read()) != -1)
                {
                    checkCancelled();
                    buffer.append((char) rawByte);
                }
                progressGauge.setValue(72);
                String text = buffer.toString();
                // Only a body starting with "<?xml" has its declaration checked. For any other
                // body the declaration is "", so the body is treated as UTF-8.
                int declarationEnd = text.startsWith("<?xml") ? text.indexOf("?>") : -1;
                String declaration = text.substring(0, Math.max(declarationEnd, 0)).toLowerCase();
                if (declaration.indexOf("encoding") == -1 || declaration.indexOf("utf-8") != -1)
                {
                    // Each char holds one byte value, so encoding with ISO-8859-1 gives back the
                    // original bytes, which are then decoded as UTF-8; the two bytes C3 A4, for
                    // example, become one "ä".
                    text = new String(text.getBytes("ISO-8859-1"), "UTF-8");
                }
                content = text;
                
                checkCancelled();
                appendStatus("Formatting contents...");
                progressGauge.setValue(75);
            }
            catch (ConnectionNotFoundException cnfe)
            {
                responseCode = -3;
                content = null;
                
            }
            catch (IOException ioe)
            {
                responseCode = -2;
                content = null;
            }
            catch (NullPointerException nullEx)
            {
                responseCode = -1;
                content = null;
            }
            catch (Exception e)
            {
                responseCode = -9;
                content = null;
            }
            finally
            {
                // closeStreams is also the result handler, so it runs on this thread on every
                // exit, after content and responseCode have their final values.
                closeStreams();
            }
            
        }
        
        
        /**
         * Once cancel is set, this closes the streams, and closeStreams' finally block returns to
         * the previous screen. It does not leave run itself; run carries on with its next
         * statement.
         */
        private final void checkCancelled()
        {
            if (cancelled) closeStreams();
        }
        
        
        /**
         * Closes output, input and connection in that order and ignores an IOException. Its
         * finally block then acts on the outcome: a cancel takes priority over any result, a body
         * with a code below 300 is parsed, and any other case picks an alert by responseCode.
         */
        private final void closeStreams()
        {
            try
            {
                if (output != null) output.close();
                if (input != null) input.close();
                if (connection != null) connection.close();
            }
            catch (IOException e)
            {
            }
            finally
            {
                if (cancelled)
                {
                    redirecting = false;
                    // cancelled: go back to the previous screen
                    reader.showDisplayable(reader.previousScreen);
                }
                else if (content != null && responseCode < 300)
                {
                    redirecting = false;
                    // Old items are deleted before parsing, so the channel ends up holding only
                    // this fetch's items. A parse failure leaves the channel empty, since
                    // parseFeed fails before saving any item.
                    reader.itemStore.deleteItemsOfChannel(reader.selectedFeed.id);
                    FetchResult fetchResult = parseFeed();
                    if (fetchResult.success)
                    {
                        reader.itemListScreen.reload();
                        reader.showScreen(4);
                        reader.selectedFeed.lastFetched = System.currentTimeMillis();
                    }
                    else
                    {
                        // parsing failed - show an error dialog
                        alert = new Alert(Strings.errorTitle[RSSReader.languageIndex], Strings.connectionErrorPrefix[RSSReader.languageIndex] + responseMessage, null, AlertType.ERROR);
                        alert.setTimeout(Alert.FOREVER);
                        reader.showAlert(alert, 8);
                    }
                }
                else
                {
                    // error occurred - define an alert for the warning and show a warning dialog
                    switch (responseCode)
                    {
                        case -9:
                        case -1:
                            alert = new Alert(Strings.errorTitle[RSSReader.languageIndex], Strings.networkErrorText[RSSReader.languageIndex], null, AlertType.ERROR);
                            break;
                        
                        case -2:
                            alert = new Alert(Strings.errorTitle[RSSReader.languageIndex], Strings.fileNotFoundText[RSSReader.languageIndex], null, AlertType.ERROR);
                            break;
                        
                        case -3:
                            alert = new Alert(Strings.errorTitle[RSSReader.languageIndex], Strings.hostNotFoundText[RSSReader.languageIndex], null, AlertType.ERROR);
                            break;
                        
                        // The target comes from the first href attribute in the response body. For
                        // example, if feed A answers 301 with a body linking B, redirectUrl
                        // becomes A, the feed's URL becomes B, redirecting is set and a new task
                        // fetches B. If B answers 301 or 302 too, the else branch restores A and
                        // shows the alert; if B succeeds, B stays as the feed's URL.
                        case 301:
                            
                            // follow only one redirect; a second one shows an error
                            if (!redirecting)
                            {
                                redirectUrl = feedUrl;
                                // resolve the link to the redirection target
                                String newLocation = extractLink(content);
                                // check whether the redirect target has been found
                                if (newLocation != null)
                                {
                                    // use the same command to fetch it again, knowing that it is now a redirection
                                    reader.selectedFeed.url = newLocation;
                                    redirecting = true;
                                    // startFetch runs inside this finally block on the old task's
                                    // thread and starts a new thread. No alert is built on this
                                    // path.
                                    startFetch();
                                }
                                else
                                {
                                    // redirect failed, show error
                                    alert = new Alert(Strings.errorTitle[RSSReader.languageIndex], Strings.connectionErrorPrefix[RSSReader.languageIndex] + responseMessage, null, AlertType.ERROR);
                                    // Changing the code from 301 makes the check after the switch
                                    // show this alert.
                                    responseCode = 3010;
                                }
                            }
                            else
                            {
                                // redirected again -- restore the url and show alert
                                reader.selectedFeed.url = redirectUrl; // url was not found anyway, reset
                                alert = new Alert(Strings.errorTitle[RSSReader.languageIndex], Strings.connectionErrorPrefix[RSSReader.languageIndex] + responseMessage, null, AlertType.ERROR);
                                responseCode = 3010;
                            }
                            break;
                            
                        case 302:
                            
                            // 302 is handled the same way as 301, except that a failed first
                            // redirect gets code 3020.
                            if (!redirecting)
                            {
                                redirectUrl = feedUrl;
                                // resolve the link
                                String newLocation = extractLink(content);
                                if (newLocation != null)
                                {
                                    reader.selectedFeed.url = newLocation;
                                    redirecting = true;
                                    startFetch();
                                }
                                else
                                {
                                    // redirect failed, show error
                                    alert = new Alert(Strings.errorTitle[RSSReader.languageIndex], Strings.connectionErrorPrefix[RSSReader.languageIndex] + responseMessage, null, AlertType.ERROR);
                                    responseCode = 3020;
                                }
                            }
                            else
                            {
                                // redirected again -- restore the url and show alert
                                reader.selectedFeed.url = redirectUrl; // url was not found anyway, reset
                                alert = new Alert(Strings.errorTitle[RSSReader.languageIndex], Strings.connectionErrorPrefix[RSSReader.languageIndex] + responseMessage, null, AlertType.ERROR);
                                responseCode = 3010;
                            }
                            break;

                        default:
                            
                            alert = new Alert(Strings.errorTitle[RSSReader.languageIndex], Strings.connectionErrorPrefix[RSSReader.languageIndex] + responseMessage, null, AlertType.ERROR);
                            break;

                    }
                    // Only a redirect that was just started keeps code 301 or 302. Every other
                    // case clears redirecting and shows the alert built above.
                    if (responseCode != 301 && responseCode != 302)
                    {
                        redirecting = false;
                        alert.setTimeout(Alert.FOREVER);
                        reader.showAlert(alert, 8);
                    }
                    
                    
                }
            } // finally
        } // closeStreams()
    } // inner class FetchTask
    
} // FeedFetchForm
