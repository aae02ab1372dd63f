/*
 * Converts access-point lists to and from XML with the Android pull parser and serializer. The two
 * static builders write a whole document into a StringWriter and return it as text, with CRLF and
 * tab text nodes for layout. readApList parses the WiFiAPList layout that toApListXml writes. It
 * copies the root's location into the FilterConfig given to the constructor and turns each usable
 * ap element into a rule there.
 */
package com.fenrovia.apfilter;

import android.util.Xml;

import com.fenrovia.engine.AccessPoint;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ApListXml {
  FilterConfig store = null;

  public ApListXml(FilterConfig store) {
    this.store = store;
  }

  /**
   * Same formula and result as String.hashCode, wrapping on int overflow; for example "ab" gives
   * 97*31+98 = 3105.
   */
  public static int stringHash(String s) {
    int h = 0;

    for (int i = 0; i < s.length(); i++) {
      h = 31 * h + s.charAt(i);
    }

    return h;
  }

  public static String toMapXml(String mapName, String apFilePath) throws IOException {
    XmlSerializer serializer = Xml.newSerializer();
    StringWriter writer = new StringWriter();
    serializer.setOutput(writer);
    serializer.startDocument("UTF-8", true);
    serializer.text("\r\n");
    serializer.startTag("", "sails");
    serializer.text("\r\n");
    serializer.text("\t");
    serializer.startTag("", "map");
    serializer.attribute("", "name", mapName);
    serializer.attribute("", "id", Integer.toString(stringHash(mapName)));
    serializer.text("\r\n");
    serializer.text("\t\t");

    // A null path leaves the map element without a read child.
    if (apFilePath != null) {
      serializer.startTag("", "read");
      serializer.attribute("", "filepath", apFilePath);
      serializer.attribute("", "type", "wifiaplist");
      serializer.endTag("", "read");
      serializer.text("\r\n");
      serializer.text("\t");
    }
    serializer.endTag("", "map");
    serializer.text("\r\n");
    serializer.endTag("", "sails");
    serializer.text("\r\n");
    serializer.endDocument();
    return writer.toString();
  }

  /**
   * Every list element must be an AccessPoint, or a ClassCastException is thrown. An empty list gives
   * a root with no children. readApList parses this layout back.
   */
  public static String toApListXml(List aplist, String filterName) throws IOException {
    XmlSerializer serializer = Xml.newSerializer();
    StringWriter writer = new StringWriter();
    serializer.setOutput(writer);
    serializer.startDocument("UTF-8", true);
    serializer.text("\r\n");
    serializer.startTag("", "WiFiAPList");
    serializer.attribute("", "location", filterName);
    serializer.text("\r\n");

    for (Iterator it = aplist.iterator(); it.hasNext();) {
      AccessPoint ap = (AccessPoint)it.next();
      serializer.text("\t");
      serializer.startTag("", "ap");
      serializer.attribute("", "id", Long.toString(ap.id));
      serializer.attribute("", "ssid", ap.ssid);
      serializer.endTag("", "ap");
      serializer.text("\r\n");
    }

    serializer.endTag("", "WiFiAPList");
    serializer.text("\r\n");
    serializer.endDocument();
    return writer.toString();
  }

  // Skips the current element together with all of its nested children.
  private void skipElement(XmlPullParser parser) throws IOException, XmlPullParserException
  {
    if (parser.getEventType() != XmlPullParser.START_TAG) {
      throw new IllegalStateException();
    }
    // Counts open elements from the current start tag and returns once the matching end tag brings
    // the count to zero, leaving the parser on that end tag.
    int depth = 1;
    while (depth != 0) {
      switch (parser.next()) {
        case XmlPullParser.START_TAG:
          depth++;
          break;

        case XmlPullParser.END_TAG:
          depth--;
          break;
      }
    }
  }

  public void readApList(InputStreamReader src) throws IOException, XmlPullParserException
  {
    XmlPullParser parser = Xml.newPullParser();
    parser.setInput(src);
    parser.nextTag();
    // The root must be a WiFiAPList start tag with no namespace, or require throws
    // XmlPullParserException.
    parser.require(XmlPullParser.START_TAG, "", "WiFiAPList");

    for (int attri = 0; attri < parser.getAttributeCount(); attri++) {
      // A location attribute overwrites the store's filter name; if it is absent, the name is left
      // unchanged.
      if (parser.getAttributeName(attri).equals("location"))
        store.filterName = parser.getAttributeValue(attri);
    }

    // Runs until the root's end tag: each child is either read as an ap or skipped whole, so
    // nested end tags never stop the loop early.
    while (parser.next() != XmlPullParser.END_TAG) {
      if (parser.getEventType() != XmlPullParser.START_TAG)
        continue;

      if (parser.getName().equals("ap")) {
        long id = 0;
        String ssid = null;

        for (int attri = 0; attri < parser.getAttributeCount(); attri++) {
          if (parser.getAttributeName(attri).equals("id"))
            id = Long.parseLong(parser.getAttributeValue(attri));
          else if (parser.getAttributeName(attri).equals("ssid"))
            ssid = parser.getAttributeValue(attri);
        }

        // Entries with id 0 or no ssid are dropped without notice.
        if (id != 0 && ssid != null)
          this.store.addRule(id, ssid, null, 1);

        // Moves to the ap end tag, so an ap element may hold only whitespace; any other content
        // makes nextTag throw.
        parser.nextTag();
      }
      else {
        skipElement(parser);
      }
    }
  }
}
