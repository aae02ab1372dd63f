/*
 * Collects position samples around a fixed reference point and summarizes them. addPoint stores
 * each point with a clock time and its distance in meters to the reference, then recomputes the
 * mean position and that mean's distance. toCsv writes the summary followed by every sample as one
 * comma-separated line. The three lists stay parallel, with one entry per addPoint call.
 */
package com.fenrovia.indoorgps;

import com.fenrovia.engine.GeoUtils;
import com.fenrovia.engine.GeoPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

public class TrackRecorder {
	
	GeoPoint referencePoint;
	GeoUtils geoCalculator;
	
	List distances = new ArrayList();
	List points = new ArrayList();
	List timestamps = new ArrayList();
	Double averageDistance = 0.0;
	GeoPoint averagePoint;
	
	TrackRecorder(GeoUtils geoCalculator, GeoPoint referencePoint) {
		this.referencePoint = referencePoint;
		this.geoCalculator = geoCalculator;
	}
	/**
	 * averagePoint is null until addPoint has run once, so calling this first throws. Each sample
	 * adds time, distance, longitude and latitude after the five summary fields, and the line ends
	 * with CRLF.
	 */
	public StringBuilder toCsv() {
		StringBuilder b = new StringBuilder();
		b.append(Double.toString(referencePoint.longitude));
		b.append(",");
		b.append(Double.toString(referencePoint.latitude));
		b.append(",");
		b.append(Double.toString(averageDistance));
		b.append(",");
		b.append(Double.toString(averagePoint.longitude));
		b.append(",");
		b.append(Double.toString(averagePoint.latitude));
		
		
		
		for (int i=0; i < timestamps.size(); i++) {
			b.append(",").append((String)timestamps.get(i));
			b.append(",").append(Double.toString((Double)distances.get(i)));
			b.append(",").append(Double.toString(((GeoPoint)points.get(i)).longitude));
			b.append(",").append(Double.toString(((GeoPoint)points.get(i)).latitude));
		}
		return b.append("\r\n");
	}
	public void addPoint(GeoPoint point) {
		points.add(point);
		GregorianCalendar localGregorianCalendar = new GregorianCalendar();
        // "hh" is the 12-hour clock with no AM/PM marker, so 01:00:00 and 13:00:00 print alike.
        String localCharSequence = new SimpleDateFormat("hh:mm:ss").format(localGregorianCalendar.getTime());
		timestamps.add(localCharSequence);
		distances.add(geoCalculator.distanceInMeters(point.latitude, point.longitude, referencePoint.latitude, referencePoint.longitude));

		double sumX = 0;
		double sumY = 0;
		// The mean is rebuilt from all stored points on each call. For example, samples at
		// latitude 10, longitude 20 and latitude 12, longitude 24 average to latitude 11,
		// longitude 22.
		for (int i=0; i<points.size(); i++) {
			sumX += ((GeoPoint)points.get(i)).longitude;
			sumY += ((GeoPoint)points.get(i)).latitude;
		}
		double avgX = sumX/points.size();
		double avgY = sumY/points.size();
		// GeoPoint takes latitude first.
		averagePoint = new GeoPoint(avgY, avgX);
		averageDistance = geoCalculator.distanceInMeters(avgY, avgX, referencePoint.latitude, referencePoint.longitude);
		
		
	}
}
