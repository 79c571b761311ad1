/*
 * SAX callback handler that turns an RSS, RSS 1.0 (rdf:RDF) or Atom document into one
 * PARSSChannelItem holding PARSSItem entries, an image and enclosures. The first recognised
 * element name fixes the feed type. After that, startElement creates the channel, image and item
 * objects when the inherited currentPath reaches their element. endElement then copies the
 * inherited currentPropertyContent into whichever object owns the closing path. A nonzero item
 * limit stops all processing once the first item past the limit has started, and nothing resets
 * this state between parses on the same instance.
 */
package de.almelor.lib.android.AlmeLor.RSS;

import de.almelor.lib.android.AlmeLor.Helper.PAStringHelper;
import de.almelor.lib.android.AlmeLor.XMLParser.PABaseXMLHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * class which is responsible for parsing xml/rss feeds
 * 
 */
public class PARSSXMLHandler extends PABaseXMLHandler {

	/**
	 * Values for mFeedType; the unknown value equals the int default, so a new handler starts with
	 * no feed type detected.
	 */
	public static final int kFeedTypeUnknown = 0x0000;
	public static final int kFeedTypeRSS = 0x0001;
	public static final int kFeedTypeRSS1 = 0x0002;
	public static final int kFeedTypeAtom = 0x0003;
	
	private PARSSChannelItem	mCurrentRSSChannelItem;
	private PARSSItem			mCurrentRSSItem;
	private PARSSImage			mCurrentRSSImage;
	
	private int					mFeedType;
	
	/**
	 * Item limit, where 0 means no limit; counter counts every item start, including the one that
	 * exceeds the limit.
	 */
	private int					maxNumberOfFeeds;
	private int					counter;
	
	/**
	 * default constructor
	 */
	public PARSSXMLHandler() {
		// A limit of 0 disables the item limit.
		this(0);
	}
	
	/**
	 * constructor with parameter for restricting number of items
	 * 
	 * @param aMaxNumberOfFeeds					maximum number of feeds to parse
	 */
	public PARSSXMLHandler(int aMaxNumberOfFeeds) {
		maxNumberOfFeeds = aMaxNumberOfFeeds;
		counter = 0;
	}
	
	/**
	 * Returns null until a channel element (RSS, RSS 1.0) or feed element (Atom) has started.
	 */
	public PARSSChannelItem getChannelItem() {
		return mCurrentRSSChannelItem;
	}
	
	/**
	 * A rel of alternate sets the item link and a rel of enclosure adds an enclosure; any other
	 * rel is ignored. A link with no rel but with an href is taken as the item link.
	 */
	private void processAtomLink(PARSSItem aItem, Attributes aAttributes) {
		if (aAttributes != null
			&& aAttributes.getValue("rel") != null) {
			if (aAttributes.getValue("rel").equals("alternate")) {
				aItem.setItemLink(aAttributes.getValue("href"));
			}
			if (aAttributes.getValue("rel").equals("enclosure")) {
				createEnclosureFromAttributes(aAttributes, aItem);
			}
		} else if (aAttributes != null
				&& aAttributes.getValue("href") != null) {
			aItem.setItemLink(aAttributes.getValue("href"));
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		// super runs first, so the path checks below see whatever state the base class records for
		// this start tag.
		super.startElement(uri, localName, qName, attributes);
		// Worked limit with max 2: items one and two are added. At the third item's start counter
		// is 2, the check passes, counter becomes 3 and the item is not attached. From then on 2
		// >= 3 fails, so every later event, channel fields included, is skipped.
		if (maxNumberOfFeeds >= counter
			|| maxNumberOfFeeds ==  0) {
			// The feed type is fixed by the first element named rss, rdf:RDF or feed, matched
			// ignoring case; any element before that returns here without further handling.
			if (mFeedType == kFeedTypeUnknown) {
				if (qName.equalsIgnoreCase("rss")) {
					mFeedType = kFeedTypeRSS;
				} else if (qName.equalsIgnoreCase("rdf:RDF")) {
					mFeedType = kFeedTypeRSS1;
				} else if (qName.equalsIgnoreCase("feed")) {
					mFeedType = kFeedTypeAtom;
				} else {
					return;
				}
			}
			if (mFeedType != kFeedTypeUnknown) {
				if ((mFeedType == kFeedTypeRSS
					&& currentPath.equals("rss/channel"))
					|| (mFeedType == kFeedTypeRSS1
					&& currentPath.equals("rdf:RDF/channel"))
					|| (mFeedType == kFeedTypeAtom
					&& currentPath.equals("feed"))) {
					mCurrentRSSChannelItem = new PARSSChannelItem();
				}
				if ((mFeedType == kFeedTypeRSS
					&& currentPath.equals("rss/channel/image"))
					|| (mFeedType == kFeedTypeRSS1
					&& currentPath.equals("rdf:RDF/image"))) {
					mCurrentRSSImage = new PARSSImage();
					if (mCurrentRSSChannelItem != null)
						mCurrentRSSChannelItem.setImage(mCurrentRSSImage);
				}
				if ((mFeedType == kFeedTypeRSS
					&& currentPath.equals("rss/channel/item"))
					|| (mFeedType == kFeedTypeRSS1
					&& currentPath.equals("rdf:RDF/item"))
					|| (mFeedType == kFeedTypeAtom
					&& currentPath.equals("feed/entry"))) {
					mCurrentRSSItem = new PARSSItem();
					// counter rises before the attach check, so the item that crosses the limit is
					// built but never added, and mCurrentRSSItem still points at it.
					counter++;
					if (mCurrentRSSChannelItem != null
						&& (maxNumberOfFeeds == 0 || counter <= maxNumberOfFeeds))
						mCurrentRSSChannelItem.addRSSItem(mCurrentRSSItem);
				}
			}
			// Atom links carry their target in attributes rather than text, so they are handled at
			// the start tag.
			if ((mFeedType == kFeedTypeAtom
				&& mCurrentRSSItem != null
				&& currentPath.equals("feed/entry/link"))) {
				processAtomLink(mCurrentRSSItem, attributes);
			}
			// The Atom case matches by prefix, so an element nested below feed/entry/enclosure
			// also qualifies.
			if (((mFeedType == kFeedTypeRSS
					&& currentPath.equals("rss/channel/item/enclosure"))
				|| (mFeedType == kFeedTypeRSS1
					&& currentPath.equals("rdf:RDF/item/enclosure"))
				|| (mFeedType == kFeedTypeAtom
					&& currentPath.startsWith("feed/entry/enclosure")))
				&& mCurrentRSSItem != null) {
				createEnclosureFromAttributes(currentElementAttributes, mCurrentRSSItem);
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (maxNumberOfFeeds >= counter
			|| maxNumberOfFeeds ==  0) {
			if (mFeedType != kFeedTypeUnknown) {
				// Branch order matters: item paths are tested before image and channel paths
				// because a path like rss/channel/item/title also starts with rss/channel/, and
				// item titles would otherwise overwrite the channel title.
				if (((mFeedType == kFeedTypeRSS
					&& currentPath.startsWith("rss/channel/item/"))
					|| (mFeedType == kFeedTypeRSS1
					&& currentPath.startsWith("rdf:RDF/item/"))
					|| (mFeedType == kFeedTypeAtom
					&& currentPath.startsWith("feed/entry/")))
					&& mCurrentRSSItem != null) {
					// Empty text is skipped, so a repeated empty element never clears a value
					// already set.
					if (currentPropertyContent.length() > 0) {
						// Fields are chosen by path suffix, so the order of these tests decides
						// which setter wins. Titles, descriptions and summaries pass through
						// stripHTML, while links, encoded content and Atom content are stored as
						// raw text.
						if (currentPath.endsWith("title")) {
							mCurrentRSSItem.setItemTitle(PAStringHelper.stripHTML(currentPropertyContent.toString()));
						} else if (currentPath.endsWith("link")) {
							mCurrentRSSItem.setItemLink(currentPropertyContent.toString());
						} else if (currentPath.endsWith("content:encoded")) {
							mCurrentRSSItem.setContentEncoded(currentPropertyContent.toString());
						} else if (currentPath.endsWith("description")) {
							mCurrentRSSItem.setItemDescription(PAStringHelper.stripHTML(currentPropertyContent.toString()));
						} else if (currentPath.endsWith("imageurl")) {
							mCurrentRSSItem.setImageURL(currentPropertyContent.toString());
						} else if (!currentPath.endsWith("pubDate") && mFeedType == kFeedTypeAtom) {
							if (currentPath.equals("feed/entry/id")) {
								mCurrentRSSItem.setItemID(currentPropertyContent.toString());
							} else if (currentPath.equals("feed/entry/summary")) {
								mCurrentRSSItem.setItemSummary(PAStringHelper.stripHTML(currentPropertyContent.toString()));
							} else if (currentPath.equals("feed/entry/content")) {
								mCurrentRSSItem.setItemContent(currentPropertyContent.toString());
							}
						}
					}
				} else if (((mFeedType == kFeedTypeRSS
					&& currentPath.startsWith("rss/channel/image/"))
					|| (mFeedType == kFeedTypeRSS1
					&& currentPath.startsWith("rdf:RDF/image/")))
					&& mCurrentRSSImage != null) {
					if (currentPropertyContent.length() > 0) {
						if (currentPath.endsWith("title")) {
							mCurrentRSSImage.setImageTitle(currentPropertyContent.toString());
						} else if (currentPath.endsWith("url")) {
							mCurrentRSSImage.setImageURL(currentPropertyContent.toString());
						} else if (currentPath.endsWith("link")) {
							mCurrentRSSImage.setImageLink(currentPropertyContent.toString());
						}
					}
				} else if (((mFeedType == kFeedTypeRSS
					&& currentPath.startsWith("rss/channel/"))
					|| (mFeedType == kFeedTypeRSS1
					&& currentPath.startsWith("rdf:RDF/channel/"))
					|| (mFeedType == kFeedTypeAtom
					&& currentPath.startsWith("feed/")))
					&& mCurrentRSSChannelItem != null) {
					if (currentPropertyContent.length() > 0) {
						if (currentPath.endsWith("title")) {
							mCurrentRSSChannelItem.setChannelTitle(currentPropertyContent.toString());
						} else if (currentPath.endsWith("link")) {
							mCurrentRSSChannelItem.setChannelLink(currentPropertyContent.toString());
						} else if (currentPath.endsWith("description")) {
							mCurrentRSSChannelItem.setChannelDescription(currentPropertyContent.toString());
						} else if (currentPath.endsWith("language")) {
							mCurrentRSSChannelItem.setChannelLanguage(currentPropertyContent.toString());
						}
					}
				}
			}
		}
		// super runs after the branches, so they read currentPath and currentPropertyContent
		// before the base class handles this end tag.
		super.endElement(uri, localName, qName);
	}
	
	/**
	 * Returns true only when a URL was found and an enclosure was added. A length that cannot
	 * be parsed is treated as unset.
	 */
	public boolean createEnclosureFromAttributes(Attributes aAttributes, PARSSItem aItem) {
		PAEnclosureItem tEnclosure = null;
		String tURL = null;
		String tType = null;
		int tLength = 0;

		if (aAttributes != null) {
			// Each feed type reads its own attribute names, and Atom also requires a rel of
			// enclosure. An unknown feed type reads nothing, so no URL is found and the method
			// returns false.
			switch (mFeedType) {
			case kFeedTypeRSS:
				if (aAttributes.getValue("url") != null)
					tURL = aAttributes.getValue("url");
				if (aAttributes.getValue("type") != null)
					tType = aAttributes.getValue("type");
				if (aAttributes.getValue("length") != null)
					tLength = parseLength(aAttributes.getValue("length"));
				break;
			case kFeedTypeRSS1:
				if (aAttributes.getValue("rdf:resource") != null)
					tURL = aAttributes.getValue("rdf:resource");
				if (aAttributes.getValue("enc:type") != null)
					tType = aAttributes.getValue("enc:type");
				if (aAttributes.getValue("enc:length") != null)
					tLength = parseLength(aAttributes.getValue("enc:length"));
				break;
			case kFeedTypeAtom:
				if ("enclosure".equals(aAttributes.getValue("rel"))) {
					if (aAttributes.getValue("href") != null)
						tURL = aAttributes.getValue("href");
					if (aAttributes.getValue("type") != null)
						tType = aAttributes.getValue("type");
					if (aAttributes.getValue("length") != null)
						tLength = parseLength(aAttributes.getValue("length"));
				}
				break;
			}
		}
		
		if (tURL != null) {
			tEnclosure = new PAEnclosureItem();
			tEnclosure.setURL(tURL);
			if (tType != null)
				tEnclosure.setType(tType);
			// A length of zero, a negative length or an unparsable length is left unset on the
			// enclosure.
			if (tLength > 0)
				tEnclosure.setLength(tLength);
		}
		boolean tRetVal = false;
		
		if (tEnclosure != null) {
			aItem.addEnlosure(tEnclosure);
			tRetVal = true;
		}
		return tRetVal;
	}

	/**
	 * Integer.parseInt throws NumberFormatException on non-digits and on values past the int
	 * range, such as 3000000000. Both cases return 0, which the caller treats as no length.
	 */
	private static int parseLength(String aValue) {
		try {
			return Integer.parseInt(aValue);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
