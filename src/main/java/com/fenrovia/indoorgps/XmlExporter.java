/*
 * Turns the building model held by a GeoUtils into XML text: a floor list, a building descriptor
 * naming the floor-list and Wi-Fi AP-list files, a Wi-Fi and a BTLE access point list, and an OSM
 * node file for a target list from the caller. Every method creates its own Android XmlSerializer
 * writing into a StringWriter, emits CRLF line breaks and tab indentation by hand as text nodes,
 * and returns the finished string without touching disk. The only shared state is the GeoUtils
 * reference, and the floor and building ids come from nameToId.
 */
package com.fenrovia.indoorgps;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

import com.fenrovia.engine.AccessPoint;
import com.fenrovia.engine.Floor;
import com.fenrovia.engine.GeoUtils;
import com.fenrovia.engine.MapTarget;

public class XmlExporter {
	/**
	 * Source of the floor, access point and beacon lists, read through its building field. When it
	 * is null, floorListXml and both AP list methods still return a valid document whose root has
	 * no children; buildingXml and osmXml do not read it.
	 */
	GeoUtils building=null;
	
	XmlExporter(GeoUtils building)
	{
		this.building=building;
	}
	
	/**
	 * Builds an int id with the same polynomial as String.hashCode: for each character, id = id *
	 * 31 + char, wrapping silently on overflow. Example: AB gives 0*31+65 = 65, then 65*31+66 =
	 * 2081. An empty name yields 0 and a null name throws NullPointerException. Distinct names can
	 * share an id, and equal names always do.
	 */
	public static int nameToId(String str){
		int id = 0;
		for(int i=0; i < str.length(); i++) {
			id = id * 31 + str.charAt(i);
		}
		return id;
	}

	/**
	 * Builds the FloorList document with one floor element per floor of the building.
	 * @param filePath value of the location attribute
	 * @return the XML text
	 * @throws IOException
	 */
    public String floorListXml(String filePath) throws IOException{
    	XmlSerializer serializer = Xml.newSerializer();
        StringWriter  writer = new StringWriter();

        serializer.setOutput(writer);
        // Writes the XML declaration with encoding UTF-8 and standalone yes; since a StringWriter
        // holds characters, the encoding is only a label here. The CRLF text puts the root tag on
        // its own line.
        serializer.startDocument("UTF-8", true);
        serializer.text("\r\n");
        
        serializer.startTag("", "FloorList");
        serializer.attribute("", "location", filePath);
        serializer.text("\r\n");
        
        if(building!=null)
        {
	        // The unchecked cast relies on floors holding only Floor objects; any other element
	        // throws ClassCastException partway through, and the partial text is lost with the
	        // exception.
	        for(Floor node:(List<Floor>)building.building.floors)
	        {
	                serializer.text("\t");
	                serializer.startTag("", "floor");
	                serializer.attribute("", "name", node.name);
	                serializer.attribute("", "desc", node.description);
	                serializer.attribute("", "number", Integer.toString(node.number));
	                // Floor ids are hashes of the floor name, so two floors with the same name get
	                // the same id.
	                serializer.attribute("", "id", Integer.toString(nameToId(node.name)));
	                serializer.endTag("", "floor");
	                serializer.text("\r\n");
	        }
        }
        serializer.endTag("", "FloorList");
        serializer.text("\r\n");
        // endDocument closes any open tags and flushes the serializer, so the StringWriter holds
        // the whole document when it is read.
        serializer.endDocument();

        return writer.toString();
    } 
    
    /**
     * Builds the sailsbuilding document that points to the floor list and the Wi-Fi AP list.
     * @param buildingName
     * @param bn building name, also hashed into the id attribute
     * @param floorListPath
     * @param wifiBuildingAPListPath
     * @return the XML text
     * @throws IOException
     */
    public String buildingXml(String buildingName,String bn,String floorListPath,String wifiBuildingAPListPath) throws IOException{
    	XmlSerializer serializer = Xml.newSerializer();
        StringWriter  writer = new StringWriter();

        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.text("\r\n");
        
        serializer.startTag("", "sailsbuilding");
        serializer.text("\r\n");
        
        serializer.text("\t");
        serializer.startTag("", "building");
        serializer.attribute("", "name", bn);
        // bn feeds both the name attribute and, through nameToId, the id; for example a bn of AB
        // gives id 2081.
        serializer.attribute("", "id", Integer.toString(nameToId(bn)));
        serializer.text("\r\n");
        
        // Each optional read element writes the indentation for whatever follows it: when the
        // Wi-Fi path is present the closing building tag gets one tab, otherwise two.
        serializer.text("\t\t");
        // A null path drops the whole read element instead of writing an empty filepath.
        if(floorListPath!=null)
        {
	        serializer.startTag("", "read");
	            serializer.attribute("", "filepath", floorListPath);
	            serializer.attribute("", "type", "floorlist");
	        serializer.endTag("", "read");
	        serializer.text("\r\n");
	        serializer.text("\t\t");
        }
        
        if(wifiBuildingAPListPath!=null)
        {
	        serializer.startTag("", "read");
	            serializer.attribute("", "filepath", wifiBuildingAPListPath);
	            serializer.attribute("", "type", "wifiBuildingaplist");
	        serializer.endTag("", "read");
	        serializer.text("\r\n");
	        serializer.text("\t");
        }
        
        serializer.endTag("", "building");
        serializer.text("\r\n");
        serializer.endTag("", "sailsbuilding");
        serializer.text("\r\n");
        
        serializer.endDocument();

        return writer.toString();
    }
    
	/**
	 * Writes the targets as OSM nodes with negative ids, one tag per beacon property.
     * @param geos
     * @return the XML text
     * @throws IOException 
     */
    public String osmXml(String xmlfilepath,List geos) throws IOException
    {
    	// geos must be non-null and hold only MapTarget objects; each becomes one node in
    	// iteration order, and an empty list yields a root with no nodes.
    	XmlSerializer serializer = Xml.newSerializer();
        StringWriter  writer = new StringWriter();

        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.text("\r\n");
        
        // The root attributes are fixed constants and carry nothing about the building.
        serializer.startTag("", "osm");
        serializer.attribute("", "version", "0.6");
        serializer.attribute("", "upload", "true");
        serializer.attribute("", "generator", "JOSM");
        serializer.text("\r\n");
        // Ids count down from -1: the first target is written as -1, the second as -2, and so on.
        // In OSM data negative ids mark nodes that have no server id yet, so they only need to be
        // unique within this file.
        int geoCount=1;
        for(Iterator iter=geos.iterator();iter.hasNext();)
        {
        	MapTarget geo=(MapTarget)iter.next();
	        serializer.text("\t");
	        serializer.startTag("", "node");
	        serializer.attribute("", "id", Integer.toString(-geoCount));//this is a point
	        serializer.attribute("", "action", "modify");
	        serializer.attribute("", "visible", "true");
	        // Double.toString keeps full precision but switches to exponent form below 0.001, so a
	        // latitude of 0.0001 is written as 1.0E-4.
	        serializer.attribute("", "lat", Double.toString(geo.latitude));
	        serializer.attribute("", "lon", Double.toString(geo.longitude));

	        serializer.text("\r\n");
	        // Every tag is followed by CRLF and two tabs, which indent the next tag; the FLOOR
	        // tag, always last, ends with one tab so the closing node tag sits at node depth.
	        serializer.text("\t\t");
	        serializer.startTag("", "tag");
	            serializer.attribute("", "k", "BEACON_TYPE");
	            serializer.attribute("", "v", Integer.toString(geo.type));
	        serializer.endTag("", "tag");
	        serializer.text("\r\n");
	        
	        serializer.text("\t\t");
	        // A null store link, push link or push name leaves out its whole tag rather than
	        // writing an empty value.
	        if(geo.storeLink!=null)
	        {
		        serializer.startTag("", "tag");
		            serializer.attribute("", "k", "STORE_LINK");
		            serializer.attribute("", "v", geo.storeLink);
		        serializer.endTag("", "tag");
		        serializer.text("\r\n");
		        serializer.text("\t\t");
	        }
	        
	        if(geo.pushLink!=null)
	        {
		        serializer.startTag("", "tag");
		            serializer.attribute("", "k", "PUSH_LINK");
		            serializer.attribute("", "v", geo.pushLink);
		        serializer.endTag("", "tag");
		        serializer.text("\r\n");
		        serializer.text("\t\t");
	        }
	        
	        if(geo.pushName!=null)
	        {
		        serializer.startTag("", "tag");
		            serializer.attribute("", "k", "PUSH_NAME");
		            serializer.attribute("", "v", geo.pushName);
		        serializer.endTag("", "tag");
		        serializer.text("\r\n");
		        serializer.text("\t\t");
	        }
	        
	        // 1: Wi-Fi, 2: BTLE, 3: both
	        if(geo.type==1||geo.type==3)
	        {
		        serializer.startTag("", "tag");
		            serializer.attribute("", "k", "MAC_WIFI");
		            serializer.attribute("", "v", geo.wifiMac);
		        serializer.endTag("", "tag");
		        serializer.text("\r\n");
		        serializer.text("\t\t");
		        
		        serializer.startTag("", "tag");
		            serializer.attribute("", "k", "ID_WIFI");
		            serializer.attribute("", "v", Long.toString(geo.wifiId));
		        serializer.endTag("", "tag");
		        serializer.text("\r\n");
		        serializer.text("\t\t");
		        
		        serializer.startTag("", "tag");
		            serializer.attribute("", "k", "WIFI_SSID");
		            serializer.attribute("", "v", geo.wifiSsid);
		        serializer.endTag("", "tag");
		        serializer.text("\r\n");
		        serializer.text("\t\t");
		        
		        serializer.startTag("", "tag");
		            serializer.attribute("", "k", "POW_WIFI");
		            serializer.attribute("", "v", Integer.toString(geo.wifiPower));
		        serializer.endTag("", "tag");
		        serializer.text("\r\n");
		        serializer.text("\t\t");
	        }
	        
	        // Type 3 passes both this test and the Wi-Fi one above, so it gets the Wi-Fi tags
	        // followed by the BTLE tags; a type outside 1 to 3 gets neither set, only the common
	        // tags.
	        if(geo.type==2||geo.type==3)
	        {
		        serializer.startTag("", "tag");
		            serializer.attribute("", "k", "MAC_BTLE");
		            serializer.attribute("", "v", geo.btleMac);
		        serializer.endTag("", "tag");
		        serializer.text("\r\n");
		        serializer.text("\t\t");
		        
		        serializer.startTag("", "tag");
		            serializer.attribute("", "k", "ID_BTLE");
		            serializer.attribute("", "v", Long.toString(geo.btleId));
		        serializer.endTag("", "tag");
		        serializer.text("\r\n");
		        serializer.text("\t\t");
		        
		        if(geo.btleName!=null)
		        {
			        serializer.startTag("", "tag");
			            serializer.attribute("", "k", "NAME_BTLE");
			            serializer.attribute("", "v", geo.btleName);
			        serializer.endTag("", "tag");
			        serializer.text("\r\n");
			        serializer.text("\t\t");
		        }
		        
		        serializer.startTag("", "tag");
		            serializer.attribute("", "k", "POW_BTLE");
		            // The cast truncates toward zero when btlePower has a fraction, so -59.7 is
		            // written as -59, where the Math.round used in the AP lists would give -60.
		            serializer.attribute("", "v", Integer.toString((int)geo.btlePower));
		        serializer.endTag("", "tag");
		        serializer.text("\r\n");
		        serializer.text("\t\t");
		        
		        // iBeacon tags appear only for BTLE types (2 or 3) that also carry an iBeacon
		        // record; prefix, UUID, major and minor are written as the strings they already
		        // are.
		        if(geo.iBeacon!=null)
		        {
			        serializer.startTag("", "tag");
			            serializer.attribute("", "k", "IBEACON_PREFIX");
			            serializer.attribute("", "v", geo.iBeacon.prefix);
			        serializer.endTag("", "tag");
			        serializer.text("\r\n");
			        serializer.text("\t\t");
			        
			        serializer.startTag("", "tag");
			            serializer.attribute("", "k", "IBEACON_UUID");
			            serializer.attribute("", "v", geo.iBeacon.proximityUuid);
			        serializer.endTag("", "tag");
			        serializer.text("\r\n");
			        serializer.text("\t\t");
			        
			        serializer.startTag("", "tag");
			            serializer.attribute("", "k", "IBEACON_MAJOR");
			            serializer.attribute("", "v", geo.iBeacon.major);
			        serializer.endTag("", "tag");
			        serializer.text("\r\n");
			        serializer.text("\t\t");
			        
			        serializer.startTag("", "tag");
			            serializer.attribute("", "k", "IBEACON_MINOR");
			            serializer.attribute("", "v", geo.iBeacon.minor);
			        serializer.endTag("", "tag");
			        serializer.text("\r\n");
			        serializer.text("\t\t");
			        
			        serializer.startTag("", "tag");
			            serializer.attribute("", "k", "IBEACON_1MTXPOWER");
			            serializer.attribute("", "v", Integer.toString(geo.iBeacon.txPower));
			        serializer.endTag("", "tag");
			        serializer.text("\r\n");
			        serializer.text("\t\t");
		        }
	        }
	        
	        serializer.startTag("", "tag");
		        serializer.attribute("", "k", "FLOOR");
		        // FLOOR is written for every target, so each needs a non-null floor; a null floor
		        // throws NullPointerException and aborts the whole document.
		        serializer.attribute("", "v", Integer.toString(geo.floor.number));
	        serializer.endTag("", "tag");
	        serializer.text("\r\n");
	        serializer.text("\t");
	        
	        serializer.endTag("", "node");
	        serializer.text("\r\n");
	        
	        geoCount++;
        }
        // Unlike the other documents, no CRLF follows the closing root tag.
        serializer.endTag("", "osm");

        serializer.endDocument();
        
        return writer.toString();
    }
    
    /**
     * Builds the WiFiBuildingAPList document with one ap element per access point of the building.
     * @param buildingpath value of the location attribute
     * @return the XML text
     * @throws IOException 
     */
    public String wifiApListXml(String buildingpath) throws IOException{
    	// Same layout as floorListXml, with one ap element per entry of the building's
    	// accessPoints, in list order.
    	XmlSerializer serializer = Xml.newSerializer();
        StringWriter  writer = new StringWriter();

        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.text("\r\n");
        
        serializer.startTag("", "WiFiBuildingAPList");
        serializer.attribute("", "location", buildingpath);
        serializer.text("\r\n");
        
        if(building!=null)
        {
	        for(AccessPoint apg:(List<AccessPoint>)building.building.accessPoints)
	        {
	                serializer.text("\t");
	                serializer.startTag("", "ap");
	                    serializer.attribute("", "id", Long.toString(apg.id));
	                    serializer.attribute("", "ssid", apg.ssid);
	                    // maxRssi is rounded half up by Math.round before it is written: -67.5
	                    // becomes -67 and -67.6 becomes -68.
	                    serializer.attribute("", "maxholdpwd", Long.toString(Math.round(apg.maxRssi)));
	                serializer.endTag("", "ap");
	                serializer.text("\r\n");
	        }
        }
        
        serializer.endTag("", "WiFiBuildingAPList");
        serializer.text("\r\n");
        serializer.endDocument();

        return writer.toString();
    }    
    
    
    /**
     * Builds the BTLEBuildingAPList document with one ap element per beacon of the building;
     * the BTLE MAC address goes into the ssid attribute.
     * @param buildingpath value of the location attribute
     * @return the XML text
     * @throws IOException
     */
    public String btleApListXml(String buildingpath) throws IOException{
    	// Mirrors wifiApListXml over the building's beacons instead of its access points: btleId
    	// fills id and the BTLE MAC fills ssid, so both AP lists share one attribute layout.
    	XmlSerializer serializer = Xml.newSerializer();
        StringWriter  writer = new StringWriter();

        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.text("\r\n");
        
        serializer.startTag("", "BTLEBuildingAPList");
        serializer.attribute("", "location", buildingpath);
        serializer.text("\r\n");
        
        if(building!=null)
        {
	        for(MapTarget apg:(List<MapTarget>)building.building.beacons)
	        {
	                serializer.text("\t");
	                serializer.startTag("", "ap");
	                    serializer.attribute("", "id", Long.toString(apg.btleId));
	                    serializer.attribute("", "ssid", apg.btleMac);
	                    serializer.attribute("", "maxholdpwd", Long.toString(Math.round(apg.maxRssi)));
	                serializer.endTag("", "ap");
	                serializer.text("\r\n");
	        }
        }
        
        serializer.endTag("", "BTLEBuildingAPList");
        serializer.text("\r\n");
        serializer.endDocument();

        return writer.toString();
    }    
}
