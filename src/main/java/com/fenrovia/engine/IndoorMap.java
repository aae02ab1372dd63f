/*
 * Holds a building's floors and walking graph, loads them from a floorlist.xml in a folder, and
 * computes routes and beacon entries for them. loadFloors reads the floor elements into Floor
 * objects, sorts them, appends display labels and then calls buildGraph. buildGraph collects
 * regions of type "transfer", wraps each floor's RouteNodeSpec in a RouteNode, and links
 * neighbours, including across floors through transfer places. computePath snaps a position to the
 * nearest node on its floor, runs ShortestPath from the target's first node, and follows parent
 * links back to build a list of GeoPoints. parseBeacon separately turns one beacon XML element
 * into a MapTarget, and nodes and transfers stay empty until loadFloors has run.
 */
package com.fenrovia.engine;

import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class IndoorMap {
	/**
	 * Set by loadFloors to the directory it loaded from.
	 */
	File folder = null;
	public boolean editMode = false;
	/**
	 * Replaced by addFloor, which points it at the added floor or at the floor whose number
	 * matches.
	 */
	public Floor currentFloor = new Floor(this, "0", "initial", "initail", 0);
	/**
	 * Floor objects, re-sorted with Collections.sort after every load or add, so floorLabels entry
	 * i+1 describes floor i.
	 */
	public List floors = new ArrayList();
	/**
	 * Regions of type "transfer" from every floor, filled by buildGraph and searched by id in
	 * findTransfer.
	 */
	public List transfers = new ArrayList();
	/** The building's access points, in AccessPoint order. */
	public List accessPoints = new ArrayList();
	/** The BLE devices the fingerprints name, by BLE id. */
	public List beacons = new ArrayList();
	/**
	 * Entry 0 is always "+ FLOOR"; the following entries follow the sorted floors.
	 */
	public List floorLabels = new ArrayList();
	/** The placed beacons with Wi-Fi (by Wi-Fi id) and with BLE (by BLE id); a type 3 beacon is in both. */
	public List wifiBeacons = new ArrayList();
	public List bleBeacons = new ArrayList();
	/**
	 * Every RouteNode on every floor, created by buildGraph and searched linearly.
	 */
	public List nodes = new ArrayList();
	public String label;
	private Floor fixedFloor = null;
	private boolean fixedFloorSet = false;
	/**
	 * Target node of the last search; while it matches, computePath reuses the parent links left
	 * on the nodes instead of searching again.
	 */
	RouteNode lastPathNode = null;
	private boolean pathFound;
	private List path;
	String mapId;

	/**
	 * Matches both index and floor number, because a node index only identifies a node within its
	 * floor; returns null when nothing matches.
	 */
	private RouteNode findNode(int index, int floor) {
		RouteNode ret = null;
		if (nodes == null)
			return ret;
		for (Iterator it = nodes.iterator(); it.hasNext();) {

			ret = (RouteNode) it.next();
			if (ret.index == index && ret.floor.number == floor) {

				return ret;
			}
		}
		ret = null;
		return ret;
	}

	/**
	 * Single-digit floors get a leading zero: -12 gives "B12", -3 gives "B03", 0 gives "Lobby", 4
	 * gives "F04" and 15 gives "F15". Every int falls into one branch, so the result is never
	 * null.
	 */
	public static String floorLabel(int floor) {
		String label = null;

		if (floor <= -10) {
			label = "B" + Integer.toString(-floor);
		} else if (floor > -10 && floor < 0) {
			label = "B0" + Integer.toString(-floor);
		} else if (floor == 0) {
			label = "Lobby";
		} else if (floor < 10 && floor > 0) {
			label = "F0" + Integer.toString(floor);
		} else if (floor >= 10) {
			label = "F" + Integer.toString(floor);
		}

		return label;
	}

	/**
	 * Seeds floorLabels with the "+ FLOOR" entry that every later label list keeps at index 0.
	 */
	public IndoorMap(String id, String name) {
		this.mapId = id;
		this.label = name;
		this.floorLabels.add(0, "+ FLOOR");
	}

	/**
	 * Returns the first transfer region with this id, or null when the list is empty or no id
	 * matches.
	 */
	private Region findTransfer(int id) {
		if (transfers == null || transfers.isEmpty())
			return null;
		for (Iterator it = transfers.iterator(); it.hasNext();) {
			Region e = (Region) it.next();
			if (e.id == id)
				return e;
		}
		return null;
	}

	/**
	 * Must be called on a START_TAG, and consumes events up to its matching END_TAG by counting
	 * depth; for <a><b/></a> the depth goes 1, 2, 1, 0 and stops on </a>.
	 */
	private void skipElement(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}

	/**
	 * Runs in three passes over the floors. Transfers are gathered first so that findTransfer
	 * works while linking, and every node is created before any edge so that findNode can resolve
	 * nodes on other floors. It appends to transfers and nodes without clearing them.
	 */
	private void buildGraph() {
		for (Iterator it = floors.iterator(); it.hasNext();) {
			Floor f = (Floor) it.next();
			for (Iterator it2 = f.regions.iterator(); it2.hasNext();) {
				Region transferPlace = (Region) it2.next();
				if (transferPlace.type == null
						|| !transferPlace.type.equals("transfer"))
					continue;
				transfers.add(transferPlace);
			}
		}
		for (Iterator it = floors.iterator(); it.hasNext();) {
			Floor fl = (Floor) it.next();
			for (Iterator it2 = fl.nodeSpecs.iterator(); it2.hasNext();) {
				RouteNodeSpec ns = (RouteNodeSpec) it2.next();
				RouteNode rn = new RouteNode(ns, fl);
				nodes.add(rn);
			}
		}
		for (Iterator it = floors.iterator(); it.hasNext();) {
			Floor fl = (Floor) it.next();
			for (Iterator it2 = fl.nodeSpecs.iterator(); it2.hasNext();) {
				RouteNodeSpec ns = (RouteNodeSpec) it2.next();
				for (Iterator it3 = nodes.iterator(); it3.hasNext();) {
					RouteNode n = (RouteNode) it3.next();
					// Finds the RouteNode built from this spec by comparing index and floor
					// number.
					if (ns.index != n.index || fl.number != n.floor.number)
						continue;
					for (Iterator it4 = ns.neighbors.iterator(); it4.hasNext();) {
						RouteNodeSpec nns = (RouteNodeSpec) it4.next();
						// Neighbour specs are resolved on the same floor as the spec.
						n.neighbors.add(findNode(nns.index, fl.number));
					}
					// A node without a transfer link has only its same-floor edges; the break
					// leaves the search because the matching node was already handled.
					if (ns.link == null
							|| ns.link.type == null
							|| !ns.link.type.equals("transfer")
							|| ns.link.linkedIds.isEmpty())
						break;
					// connect this node to the first node of each linked transfer place
					for (Iterator it4 = ns.link.linkedIds.iterator(); it4
							.hasNext();) {
						int tid = ((Integer) it4.next()).intValue();
						Region transferPlace = findTransfer(tid);
						if (transferPlace == null || transferPlace.nodes == null)
							continue;

						RouteNode linkedNode = null;
						RouteNodeSpec linkedSpec = null;
						// Only the first node of the transfer place is used, since the loop breaks
						// after one pass.
						for (Iterator it5 = transferPlace.nodes.iterator(); it5
								.hasNext();) {
							linkedSpec = (RouteNodeSpec) it5.next();
							linkedNode = findNode(linkedSpec.index,
									transferPlace.getFloor());
							n.neighbors.add(linkedNode);
							break;
						}
						// The reverse edge from the linked node back to this one is added only if
						// the transfer place does not list this link's id among its own linkedIds.
						boolean revTransfer = false;
						for (Iterator it5 = transferPlace.linkedIds.iterator(); it5
								.hasNext();) {
							Integer id = (Integer) it5.next();
							if (ns.link.id == id.intValue()) {
								revTransfer = true;
								break;
							}
						}
						if (revTransfer || linkedNode == null)
							continue;
						linkedNode.neighbors.add(n);
					}
					// The matching node has been linked, so the remaining nodes are not scanned.
					break;
				}

			}

		}

	}

	/**
	 * Divides the GeoUtils distance by the scale of the first floor with number floorno. If no
	 * floor matches, scale stays 0, and Java double division then gives Infinity, or NaN for a
	 * zero distance.
	 */
	public double scaledDistance(double lat1, double lon1, double lat2,
			double lon2, int floorno) {
		double dist = GeoUtils.distance(lat1, lon1, lat2, lon2);
		double scale = 0;
		Iterator it = floors.iterator();
		do {
			if (!it.hasNext())
				break;
			Floor afl = (Floor) it.next();
			if (afl.number == floorno) {
				scale = afl.scale;
				break;
			}
		} while (true);
		return dist / scale;
	}

	/**
	 * Adds up only the segments whose two ends lie on the same floor, so a change of floor
	 * contributes nothing. For A and B on floor 1 and C on floor 2, it adds A–B, skips B–C, and
	 * stops when index reaches size-1. The early return avoids path.get(1) on shorter lists.
	 */
	double pathLength(List path) {
		if (path.size() < 2)
			return 0;
		double distance = 0;
		int index = 0;
		for (Iterator it = path.iterator(); it.hasNext();) {
			GeoPoint point = (GeoPoint) it.next();
			if (((GeoPoint) path.get(index + 1)).floor == point.floor)
				distance += scaledDistance(point.latitude, point.longitude,
						((GeoPoint) path.get(index + 1)).latitude,
						((GeoPoint) path.get(index + 1)).longitude, point.floor);
			index++;
			if (index != path.size() - 1)
				continue;
			break;
		}

		return distance;
	}

	/**
	 * In edit mode it creates and sorts the new floor, rebuilds every label, and returns 1 plus
	 * the sorted position of the floor whose id equals floorId, which is that floor's index in
	 * floorLabels. Otherwise it only selects the floor numbered floorVal (the last match wins) and
	 * returns 1. Either branch returns 0 when nothing matches.
	 */
	public int addFloor(int floorVal, String floorId, String floorName) {
		int ffIndex = 0;
		if (editMode) {
			Floor aFloor = new Floor(this, "0", floorId, floorName, floorVal);
			aFloor.getFixedName();
			floors.add(aFloor);
			currentFloor = aFloor;
			Collections.sort(floors);
			floorLabels.clear();
			floorLabels.add(0, "+ FLOOR");
			int index = 0;
			Floor tmp = null;
			for (Iterator it = floors.iterator(); it.hasNext();) {
				tmp = (Floor) it.next();
				if (!"".equals(tmp.name) && tmp.name != null)
					floorLabels.add(floorLabel(tmp.number) + "   " + tmp.name);
				else
					floorLabels.add(floorLabel(tmp.number));
				if (tmp.id.equals(floorId))
					ffIndex = 1 + index;
				index++;
			}
		} else {
			for (Iterator it = floors.iterator(); it.hasNext();) {
				Floor aFloor = (Floor) it.next();
				if (aFloor.number == floorVal) {
					currentFloor = aFloor;
					ffIndex = 1;
				}
			}
		}
		return ffIndex;
	}

	/**
	 * Linear search over the nodes on the given floor only. The strict comparison keeps the first
	 * of equally near nodes, and the result is null when that floor has no nodes.
	 */
	RouteNode nearestNode(double lat, double lon, int floor) {
		RouteNode ret = null;
		double mindist = Double.MAX_VALUE;
		for (Iterator it = nodes.iterator(); it.hasNext();) {
			RouteNode n = (RouteNode) it.next();
			if (n.floor.number != floor)
				continue;
			double dist = GeoUtils.distance(lat, lon, n.getDecodedLatitude(),
					n.getDecodedLongitude());
			if (dist < mindist) {
				ret = n;
				mindist = dist;
			}
		}
		return ret;
	}

	/**
	 * Expects the parser on the beacon's START_TAG. It reads lat and lon attributes, then child
	 * "tag" elements whose first attribute is a case-insensitive key and whose second is the
	 * value; other children are skipped. The result is null unless type 1 has a nonzero Wi-Fi id,
	 * type 2 has a nonzero BLE id, or type 3 has both.
	 */
	public MapTarget parseBeacon(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		MapTarget myPlace = null;
		double lat = 0;
		double lon = 0;
		String storeLink = null;
		String pushLink = null;
		String pushName = null;
		String beacon_prefix = null;
		String beacon_uuid = null;
		String beacon_major = null;
		String beacon_minor = null;
		int beacon_1mTxPower = 0;
		String floorId = null;
		int beaconType = 0;
		String wifiMACString = null;
		String wifiSSID = null;
		long wifiFP = 0;
		long btleFP = 0;
		String btleMACString = null;
		String btleName = null;
		Floor myFloor = null;
		int btlePow = 0;
		int wifiPow = 0;
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			if (parser.getAttributeName(i).equals("lat"))
				lat = Double.parseDouble(parser.getAttributeValue(i));
			else if (parser.getAttributeName(i).equals("lon"))
				lon = Double.parseDouble(parser.getAttributeValue(i));
		}

		do {
			// Each tag child is consumed up to its END_TAG and other children by skipElement, so
			// the first END_TAG seen here belongs to the beacon itself.
			if (parser.next() == XmlPullParser.END_TAG)
				break;
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				if (parser.getName().equals("tag")) {
					if (parser.getAttributeValue(0).equalsIgnoreCase(
							"BEACON_TYPE")) {
						beaconType = Integer
								.parseInt(parser.getAttributeValue(1));
					} else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"MAC_WIFI")) {
						wifiMACString = parser.getAttributeValue(1);
					} else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"ID_WIFI")) {
						wifiFP = Long.parseLong(parser.getAttributeValue(1));
					} else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"WIFI_SSID")) {
						wifiSSID = parser.getAttributeValue(1);
					} else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"POW_WIFI")) {
						wifiPow = Integer.parseInt(parser.getAttributeValue(1));
					} else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"MAC_BTLE")) {
						btleMACString = parser.getAttributeValue(1);
					} else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"ID_BTLE")) {
						btleFP = Long.parseLong(parser.getAttributeValue(1));
					} else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"NAME_BTLE")) {
						btleName = parser.getAttributeValue(1);
					} else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"POW_BTLE")) {
						btlePow = Integer.parseInt(parser.getAttributeValue(1));
					}
					else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"STORE_LINK")) {
						storeLink = parser.getAttributeValue(1);
					}
					else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"PUSH_LINK")) {
						pushLink = parser.getAttributeValue(1);
					}  else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"PUSH_NAME")) {
						pushName = parser.getAttributeValue(1);
					}
					else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"IBEACON_PREFIX")) {
						beacon_prefix = parser.getAttributeValue(1);
					}
					else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"IBEACON_UUID")) {
						beacon_uuid = parser.getAttributeValue(1);
					}
					else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"IBEACON_MAJOR")) {
						beacon_major = parser.getAttributeValue(1);
					}
					else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"IBEACON_MINOR")) {
						beacon_minor = parser.getAttributeValue(1);
					}
					else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"IBEACON_1MTXPOWER")) {
						beacon_1mTxPower = Integer.parseInt(parser
								.getAttributeValue(1));
					} else if (parser.getAttributeValue(0).equalsIgnoreCase(
							"FLOOR")) {
						// The value is parsed as a floor number and matched against Floor.number;
						// when no floor matches, myFloor stays null.
						floorId = parser.getAttributeValue(1);
						int floorNo = Integer.parseInt(floorId);
						Iterator it = floors.iterator();
						do {
							if (!it.hasNext())
								break;
							Floor home = (Floor) it.next();
							if (home.number == floorNo) {
								myFloor = home;
								break;
							}
						} while (true);
					}
					// nextTag moves to the tag's own END_TAG, so tag elements are expected to hold
					// nothing but whitespace.
					parser.nextTag();
					continue;
				}
				skipElement(parser);
			}
		} while (true);
		myPlace = new MapTarget();
		if (storeLink != null)
			myPlace.storeLink = storeLink;
		if (pushLink != null)
			myPlace.pushLink = pushLink;
		if (pushName != null)
			myPlace.pushName = pushName;
		// An IBeaconId is built whenever a prefix is present, even if the UUID, major or minor are
		// missing.
		if (beacon_prefix != null)
			myPlace.iBeacon = new IBeaconId(beacon_prefix, beacon_uuid,
					beacon_major, beacon_minor, beacon_1mTxPower);
		// Position, floor and radio fields are copied only for a valid type; the store, push and
		// iBeacon values set above are discarded when the result is null.
		if (beaconType == 1 && wifiFP != 0) {
			myPlace.longitude = lon;
			myPlace.latitude = lat;
			myPlace.floor = myFloor;
			myPlace.wifiMac = wifiMACString;
			myPlace.wifiId = wifiFP;
			myPlace.wifiSsid = wifiSSID;
			myPlace.wifiPower = wifiPow;
			myPlace.type = beaconType;
		} else if (beaconType == 2 && btleFP != 0) {

			myPlace.longitude = lon;
			myPlace.latitude = lat;
			myPlace.floor = myFloor;
			myPlace.btleMac = btleMACString;
			myPlace.btleId = btleFP;
			myPlace.btleName = btleName;
			myPlace.btlePower = btlePow;
			myPlace.type = beaconType;
		} else if (beaconType == 3 && btleFP != 0 && wifiFP != 0) {

			myPlace.longitude = lon;
			myPlace.latitude = lat;
			myPlace.floor = myFloor;
			myPlace.wifiMac = wifiMACString;
			myPlace.wifiId = wifiFP;
			myPlace.wifiSsid = wifiSSID;
			myPlace.wifiPower = wifiPow;
			myPlace.btleMac = btleMACString;
			myPlace.btleId = btleFP;
			myPlace.btleName = btleName;
			myPlace.btlePower = btlePow;
			myPlace.type = beaconType;
		} else {
			myPlace = null;
		}
		return myPlace;

	}

	public String getMapId() {
		return mapId;
	}

	/**
	 * Returns null when the target has no nodes, floor is null, the floor has no nodes, or the
	 * parent chain from the nearest node does not end at the target's first node. On success the
	 * list starts at the given position and ends at the target node.
	 */
	public List computePath(double lat, double lon, Floor floor,
			Region target, boolean stopAtEnd) {
		if (target.nodes == null || target.nodes.size() == 0 || floor == null)
			return null;
		RouteNodeSpec spec = (RouteNodeSpec) target.nodes.get(0);
		RouteNode stn = findNode(spec.index, target.getFloor());
		RouteNode rn = nearestNode(lat, lon, floor.number);
		if (rn == null)
			return null;
		List result = new ArrayList();
		// When the position equals the target's own coordinates, lastPathNode is cleared so the
		// next call searches again; otherwise the target node is remembered.
		if (stn != lastPathNode) {
			ShortestPath.findPath(nodes, stn, rn, stopAtEnd);
			if (target.getLongitude() != lon || target.getLatitude() != lat) {
				lastPathNode = stn;
			} else {
				if (target.getLongitude() == lon && target.getLatitude() == lat)
					lastPathNode = null;
			}
		}
		GeoPoint point = new GeoPoint(lat, lon);
		point.floor = floor.number;
		point.floorId = floor.id;
		result.add(point);
		RouteNode parent = rn.parent;
		// extra point between the start position and the nearest node's segment on the same floor
		if (parent != null && rn.floor.number == parent.floor.number) {
			double x = rn.getDecodedLongitude();
			double xp = parent.getDecodedLongitude();
			double y = rn.getDecodedLatitude();
			double yp = parent.getDecodedLatitude();
			double m = (xp - x) / (yp - y);
			double xu = lat;
			double n = lon + (1 / m) * lat;
			double yu = ((-(xp - x) / (yp - y)) * y + x) / (m * m + 1)
					+ ((m * m) * n) / (m * m + 1);
			// Axis-aligned segments are handled directly: equal longitudes give that longitude
			// with the user's latitude, and equal latitudes give the segment's latitude with the
			// user's longitude.
			if (xp == x) {
				yu = x;
			} else if (y == yp) {
				yu = lon;
			}
			double tu = -(yu - n) * m;
			if (xp != x) {
				if (y == yp) {
					xu = y;
				} else {
					xu = tu;
				}
			}
			point = new GeoPoint(xu, yu);
			point.floor = floor.number;
			point.floorId = floor.id;
			result.add(point);
			rn = parent;
		}
		// Each node's point carries its floor, floor id and link, so transfers along the route
		// remain visible to callers.
		do {
			point = new GeoPoint(rn.getDecodedLatitude(),
					rn.getDecodedLongitude());
			point.floor = rn.floor.number;
			point.floorId = rn.floor.id;
			point.link = rn.link;
			result.add(point);
			// Reaching a node without a parent ends the walk; the path is stored only if that node
			// is the target node.
			if (rn.parent == null) {
				if (rn == stn) {
					path = result;
					pathFound = true;
					return result;
				}
				break;
			}
			rn = rn.parent;
		} while (true);
		return null;
	}

	/**
	 * The flag, not the value, decides what getFixedFloor returns, so passing null still counts as
	 * set.
	 */
	void setFixedFloor(Floor fl) {
		fixedFloor = fl;
		fixedFloorSet = true;
	}

	/**
	 * Returns false when fd is not a readable directory or holds no floorlist.xml. The root
	 * element must be FloorList, and a floor without a non-"0" id and a name is dropped. Floors
	 * and labels are appended to any already loaded.
	 */
	public boolean loadFloors(File fd) throws IOException, XmlPullParserException {
		boolean ret = false;
		if (!fd.isDirectory() || !fd.canRead())
			return false;
		// floors read their route graph from their folders under fd
		folder = fd;
		File fx = new File(fd, "floorlist.xml");
		if (fx.exists()) {
			FileInputStream input = new FileInputStream(fx);
			InputStreamReader reader = new InputStreamReader(input);
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			parser.nextTag();
			String name = null;
			String desc = null;
			String floorId = "0";
			int floorNo = 0;
			parser.require(XmlPullParser.START_TAG, "", "FloorList");
			do {
				if (parser.next() == XmlPullParser.END_TAG)
					break;
				if (parser.getEventType() == XmlPullParser.START_TAG) {
					if (parser.getName().equals("floor")) {
						desc = null;
						floorId = "0";
						floorNo = 0;
						name = null;
						for (int i = 0; i < parser.getAttributeCount(); i++) {
							if (parser.getAttributeName(i).equals("id"))
								floorId = parser.getAttributeValue(i);
							else if (parser.getAttributeName(i).equals(
									"number"))
								floorNo = Integer.parseInt(parser
										.getAttributeValue(i));
							else if (parser.getAttributeName(i).equals("desc"))
								desc = parser.getAttributeValue(i);
							else if (parser.getAttributeName(i).equals("name"))
								name = parser.getAttributeValue(i);
						}

						Floor temfloor = null;

						if (!floorId.equals("0") && name != null)
							temfloor = new Floor(this, floorId, name, desc,
									floorNo);
						if (temfloor != null)
							floors.add(temfloor);
						// For an empty floor element this moves to its END_TAG, so the next pass
						// starts after it.
						parser.nextTag();
						continue;
					}
					skipElement(parser);
				}
			} while (true);
			input.close();
			// Sorting before the labels are built keeps floorLabels in the same order as floors.
			Collections.sort(floors);
			Floor tmp = null;
			for (Iterator it = floors.iterator(); it.hasNext();) {
				tmp = (Floor) it.next();
				if (!"".equals(tmp.name) && tmp.name != null)
					floorLabels.add(floorLabel(tmp.number) + "   " + tmp.name);
				else
					floorLabels.add(floorLabel(tmp.number));
			}

			// Runs only after every floor exists, because cross-floor links need all nodes and
			// transfers.
			buildGraph();
			ret = true;
		}
		return ret;
	}

	/**
	 * Returns null until setFixedFloor has been called.
	 */
	Floor getFixedFloor() {
		return !fixedFloorSet ? null : fixedFloor;
	}
}
