/*
 * Builds XML strings with an Android XmlSerializer for a floor: its Wi-Fi access point list, its
 * Bluetooth beacon list, a floor descriptor naming the other files by path, and per-path
 * fingerprint lists. Each builder writes into a StringWriter and adds newlines and tabs as text
 * nodes to indent the output. A null GeoUtils skips the access point, beacon and file-writing
 * loops, while toFloorXml reads its floor directly. The two write methods clear old files, then
 * call the matching fingerprint builder once for each path of one technology.
 */
package com.fenrovia.indoorgps;

import android.util.Xml;

import com.fenrovia.engine.AccessPoint;
import com.fenrovia.engine.Floor;
import com.fenrovia.engine.GeoUtils;
import com.fenrovia.engine.MapTarget;
import com.fenrovia.engine.RankingContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
	 * Exports floor data, access point lists and fingerprints as XML.
	 * 
	 */
	public class XmlExporter2 {
		static final String hashSalt;
		static {
			hashSalt = new String("YOUR_SECRET_KEY");
		}
		/**
		 * Only its null state and its floor are used here; the list and file-writing loops run
		 * only when it is non-null.
		 */
		GeoUtils map = null;

		XmlExporter2(GeoUtils map) {
			this.map = map;

		}	
		
		/**
		 * Folds the characters as h = h*31 + c, and int overflow wraps silently. For example, "ab"
		 * gives 97*31 + 98 = 3105 and an empty string gives 0. A null argument throws on length().
		 */
		public static int hashOf(String text) {
			int h = 0;
			for (int index = 0; index < text.length(); index++) {
				h = h * 31 + text.charAt(index);
			}
			return h;
		}

		public String toWifiXml(Floor floor) throws
		IOException {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			serializer.setOutput(writer);
			// The second argument marks the document standalone. The serializer does not indent by
			// itself, hence the explicit "\r\n" and tab text nodes throughout.
			serializer.startDocument("UTF-8", true); 

			serializer.text("\r\n");

			serializer.startTag("", "WiFiAPList"); 
			serializer.attribute("", "location", floor.location);

			serializer.text("\r\n"); 


			// With a null map the output still holds an empty WiFiAPList element carrying the
			// location attribute.
			if (map != null) {
				for (AccessPoint ap : (List<AccessPoint>) floor.accessPoints) {
					serializer.text("\t"); 
					serializer.startTag("", "ap"); 
					serializer.attribute("", "id", Long.toString(ap.id));
					serializer.attribute("", "ssid", ap.ssid);
					// Math.round turns the strongest recorded signal into a whole number, rounding
					// halves upward, so -55.5 becomes -55 and -55.6 becomes -56.
					serializer.attribute("", "maxholdpwd", Long.toString(Math.round(ap.maxRssi)));
					serializer.endTag("", "ap"); 
					serializer.text("\r\n"); 

				}
			}
			serializer.endTag("", "WiFiAPList"); 
			serializer.text("\r\n"); 

			serializer.endDocument(); 

			return writer.toString();
		}
		/**
		 * Every path argument may be null, and each non-null one becomes a read element whose type
		 * tells what the file holds. They always appear in the order vector map, image, Wi-Fi
		 * list, Bluetooth list, Wi-Fi fingerprints, Bluetooth fingerprints. map must be non-null
		 * because its floor is read without a check.
		 */
		public String toFloorXml(String vectorPath, String imagePath, String wifiPath,String bluetoothAPPath, String WiFiFingerprintPath, String bluetoothFingerprintPath) throws
		IOException {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true); 
			serializer.text("\r\n");
			serializer.startTag("", "sailsfloor"); 
			serializer.text("\r\n");
			serializer.text("\t"); 
			serializer.startTag("", "floor");
			serializer.attribute("", "name", map.floor.name);
			serializer.attribute("", "desc", map.floor.description);
			serializer.attribute("", "number", Integer.toString(map.floor.number));

			// The id comes from hashOf on the floor name, so floors with equal names get equal
			// ids.
			serializer.attribute("", "id", Integer.toString(hashOf(map.floor.name)));

			serializer.text("\r\n");
			serializer.text("\t\t");

			if (vectorPath!=null) {
				serializer.startTag("", "read");
				serializer.attribute("", "filepath", vectorPath);
				serializer.attribute("", "type", "vectormap");
				serializer.endTag("", "read");
				serializer.text("\r\n");
				serializer.text("\t\t");
			}
			if (imagePath!=null) {
				serializer.startTag("", "read");
				serializer.attribute("", "filepath", imagePath);
				serializer.attribute("", "type", "jpgmap");
				serializer.endTag("", "read");
				serializer.text("\r\n");
				serializer.text("\t\t");
			}

			if (wifiPath!=null) {
				serializer.startTag("", "read");
				serializer.attribute("", "filepath", wifiPath);
				serializer.attribute("", "type", "wifiaplist");
				serializer.endTag("", "read");
				serializer.text("\r\n");
				serializer.text("\t\t");
			}

			if (bluetoothAPPath!=null){
				serializer.startTag("", "read");
				serializer.attribute("", "filepath", bluetoothAPPath);
				serializer.attribute("", "type", "btaplist");
				serializer.endTag("", "read");
				serializer.text("\r\n");
				serializer.text("\t\t");
			}

			if (WiFiFingerprintPath!=null) {
				serializer.startTag("", "read");
				serializer.attribute("", "filepath", WiFiFingerprintPath);
				serializer.attribute("", "type", "fingerprintlist");
				serializer.endTag("", "read");
				serializer.text("\r\n");
				serializer.text("\t\t");
			}


			if (bluetoothFingerprintPath!=null) {
				serializer.startTag("", "read");
				serializer.attribute("", "filepath", bluetoothFingerprintPath);
				serializer.attribute("", "type", "btfingerprintlist");
				serializer.endTag("", "read");
				serializer.text("\r\n");
				serializer.text("\t\t");
			}
			// Six parameter elements follow in fixed order, each holding one floor value as its
			// only attribute. The last one is followed by a single tab so the closing floor tag
			// lines up with its opening tag.
			serializer.startTag("", "parameter");
			serializer.attribute("", "map_orientation", Double.toString(map.floor.northAngle));

			serializer.endTag("", "parameter");
			serializer.text("\r\n");
			serializer.text("\t\t");

			serializer.startTag("", "parameter");
			serializer.attribute("", "map_scale", Double.toString(map.floor.scale));

			serializer.endTag("", "parameter");
			serializer.text("\r\n");
			serializer.text("\t\t");


			serializer.startTag("", "parameter");
			serializer.attribute("", "map_level", Integer.toString(map.floor.zoomLevel));

			serializer.endTag("", "parameter");
			serializer.text("\r\n");
			serializer.text("\t\t");

			serializer.startTag("", "parameter");
			serializer.attribute("", "map_center_lon", Double.toString(map.floor.centerLongitude));

			serializer.endTag("", "parameter");
			serializer.text("\r\n");
			serializer.text("\t\t");
			serializer.startTag("", "parameter");
			serializer.attribute("", "map_center_lat", Double.toString(map.floor.centerLatitude));

			serializer.endTag("", "parameter");
			serializer.text("\r\n");
			serializer.text("\t\t");

			serializer.startTag("", "parameter");
			serializer.attribute("", "map_rotation", Double.toString(map.floor.rotation));

			serializer.endTag("", "parameter");
			serializer.text("\r\n");
			serializer.text("\t");
			serializer.endTag("", "floor");
			serializer.text("\r\n");

			serializer.endTag("", "sailsfloor"); 
			serializer.text("\r\n");
			serializer.endDocument(); 
			return writer.toString();

		}


		public String toFingerprintXml(String description, List fingerprints) throws IOException {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true); 
			serializer.text("\r\n");
			serializer.startTag("", "RSSFingerPrintList"); 
			serializer.attribute("", "location", description);

			serializer.text("\r\n\t");
			serializer.startTag("", "way"); 
			// points records how many fingerprints the path holds, matching the number of node
			// elements written below.
			serializer.attribute("", "points", Integer.toString(fingerprints.size()));
			serializer.text("\r\n\t"); 

			for (RankingContext fingerprint : (List<RankingContext>) fingerprints) {
				serializer.text("\t"); 
				serializer.startTag("", "node"); 
				serializer.attribute("", "type", "WIFI");
				serializer.attribute("", "lon", Double.toString(fingerprint.longitude));
				serializer.attribute("", "lat", Double.toString(fingerprint.latitude));
				serializer.attribute("", "MAGC", Double.toString(fingerprint.magC));
				serializer.attribute("", "MAGD", Double.toString(fingerprint.magD));
				if (fingerprint.magB)
					serializer.attribute("", "MAGB", "true");
				else serializer.attribute("", "MAGB", "false");

				serializer.text("\r\n\t\t"); 

				// i walks fingerprint.levels in step with accessPoints, so levels needs an entry
				// at each access point's position.
				int i=0;
				for (AccessPoint ap : (List<AccessPoint>) fingerprint.accessPoints) {
					serializer.text("\t");
					serializer.startTag("", "ap"); 
					serializer.attribute("", "id", Long.toString(ap.id));
					serializer.attribute("", "ssid", ap.ssid);
					// The level is multiplied by 100, truncated toward zero and divided back,
					// keeping two decimals without rounding. For example, -67.456 becomes -6745.6,
					// then -6745, then -67.45.
					serializer.attribute("", "avgPow", Double.toString((int)(((Double)fingerprint.levels.get(i++))*100)/100.0));

					serializer.endTag("", "ap"); 
					serializer.text("\r\n\t\t"); 
				}
				serializer.endTag("", "node");
				serializer.text("\r\n\t"); 

			}
			serializer.endTag("", "way"); 
			serializer.text("\r\n");
			serializer.endTag("", "RSSFingerPrintList"); 
			serializer.endDocument();
			return writer.toString();
		}

		public void writeWifiFingerprints(File destDir, String fnPrefix, Floor floor) throws IOException {
			// destDir must be an existing directory, since listFiles returns null otherwise. Every
			// file whose name contains both fnPrefix and "xml" is deleted first, which includes
			// any earlier output of this method.
			for (File child : destDir.listFiles()) {
				if (child.getName().contains(fnPrefix) && child.getName().contains("xml")) {
					child.delete();
				}
			}
			if (map!=null) {
				FileOutputStream file;
				int index = 0;
				for (List fps : floor.paths) {
					File fingerprintXmlFile;
					// A path's technology is read from its first fingerprint, so an empty path
					// throws here. Only technology 0 paths are written, and index counts only
					// those, so files are numbered without gaps. Paths with technologies 0, 1, 0
					// give fnPrefix0.xml and fnPrefix1.xml.
					if (((RankingContext) fps.get(0)).technology == 0) {
						fingerprintXmlFile = new File(destDir, fnPrefix + Integer.toString(index++) + ".xml");
						// The stream opens in append mode, but a file of this name was deleted by
						// the first loop, so each file ends up with one document. The finally
						// block closes the stream even if building or writing throws.
						file = new FileOutputStream(fingerprintXmlFile, true);
						try {
							file.write(toFingerprintXml(floor.location, fps).getBytes());
						} finally {
							file.close();
						}
					}
				}
			} 

		}
		public String toBtXml(Floor floor) throws IOException {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();

			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true); 
			serializer.text("\r\n");

			serializer.startTag("", "BTAPList"); 
			serializer.attribute("", "location", floor.location);
			serializer.text("\r\n");

			if (map != null) {
				for (MapTarget et : (List<MapTarget>) floor.beacons) {
					serializer.text("\t"); 
					serializer.startTag("", "ap");
					serializer.attribute("", "id", Long.toString(et.btleId));
					serializer.attribute("", "ssid", et.btleMac);
					// Unlike the Wi-Fi list, the beacon's maximum signal is written unrounded
					// through Double.toString.
					serializer.attribute("", "maxholdpwd", Double.toString(et.maxRssi));
					serializer.endTag("","ap"); 
					serializer.text("\r\n"); 
				}
			}
			serializer.endTag("", "BTAPList");
			serializer.text("\r\n"); 


			serializer.endDocument(); 

			return writer.toString();
		}
		
		public String toBtFingerprintXml(String description, List fingerprints) throws IOException {
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
		
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.text ("\r\n");
		
			serializer.startTag("", "RSSFingerPrintList"); 
			serializer.attribute("", "location", description);
			serializer.text("\r\n\t");
			serializer.startTag("", "way");
			serializer.attribute("", "points", Integer.toString(fingerprints.size()));
			serializer.text("\r\n\t");
			
		
			for (RankingContext fp : (List<RankingContext>) fingerprints) {
				serializer.text("\t");
				serializer.startTag("", "node"); 
				serializer.attribute("", "type", "BTLE");
				serializer.attribute("", "lon", Double.toString(fp.longitude));
				serializer.attribute("", "lat", Double.toString(fp.latitude));

				serializer.attribute("", "MAGC", Double.toString(fp.magC));
				serializer.attribute("", "MAGD", Double.toString(fp.magD));

				if (fp.magB)
					serializer.attribute("", "MAGB", "true");
				else serializer.attribute("", "MAGB", "false");
				serializer.text("\r\n\t\t");
				
				
				// i indexes fp.beaconRssi in step with fp.beacons, so beaconRssi needs an entry
				// for each beacon. Values are written as they are, without the two-decimal
				// truncation used for Wi-Fi levels.
				int i=0;
				for (MapTarget et : (List<MapTarget>) fp.beacons) {
					serializer.text("\t");
					serializer.startTag("", "ap"); 
					serializer.attribute("", "id", Long.toString(et.btleId));
					serializer.attribute("", "ssid", et.btleMac);

					serializer.attribute("", "avgPow", Double.toString((Double) fp.beaconRssi.get(i++)));
					serializer.endTag("", "ap"); 
					serializer.text("\r\n\t\t"); 
				}
				serializer.endTag("", "node"); 
				serializer.text("\r\n\t"); 
			}
			
			
			serializer.endTag("", "way"); 
			serializer.text("\r\n");
			serializer.endTag("", "RSSFingerPrintList"); 
			serializer.endDocument();
		
			return writer.toString();
		}

		public void writeBtFingerprints(File destDir, String fnPrefix, Floor floor) throws IOException {
			for (File child : destDir.listFiles()) {
				if (child.getName().contains(fnPrefix) && child.getName().contains("xml")) {
					child.delete();
				}
			}
			
			if (map!=null) {
				FileOutputStream file;
				int index = 0;
				for (List fps : floor.paths) {
					File fingerprintXmlFile;
					// Same deletion, numbering and append handling as writeWifiFingerprints, but
					// only paths whose first fingerprint has technology 1 are written, using the
					// Bluetooth fingerprint builder.
					if (((RankingContext) fps.get(0)).technology == 1) {
						fingerprintXmlFile = new File(destDir, fnPrefix + Integer.toString(index++) + ".xml");
						file = new FileOutputStream(fingerprintXmlFile, true);
						try {
							file.write(toBtFingerprintXml(floor.location, fps).getBytes());
						} finally {
							file.close();
						}
					}
				
				}
				
			} 
			
		}
	
	

	}
