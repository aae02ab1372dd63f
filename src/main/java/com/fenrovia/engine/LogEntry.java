package com.fenrovia.engine;

import com.fenrovia.engine.core.geo.CoordinateCodec;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class LogEntry {
    final long timestamp;
    final TrackLogger owner;
    final double latitude;
    final double longitude;
    /** The reference point logged with this position (a measurement's true position), or null. */
    GeoPoint reference;
    public LogEntry( TrackLogger a_A , double a_Lat, double a_Lng ) {
        owner = a_A;
        // The timestamp is the moment the entry is created, not the time of the position.
        timestamp = System.currentTimeMillis();
        double a_Lt = a_Lat;
        // NaN coordinates are stored as 0.
        if( Double.isNaN(a_Lat) ) { a_Lt = 0; }
        if( Double.isNaN(a_Lng) ) { a_Lng = 0; }
        latitude  = a_Lt;
        longitude = a_Lng;
    }
    public StringBuilder format(String a_Form) {
        // A new formatter is built on each call, using the default locale and time zone.
        DateFormat a_Fmt = new SimpleDateFormat(a_Form);
        Calendar a_Cal = Calendar.getInstance();
        a_Cal.setTimeInMillis(timestamp);
        // Coordinates are written encoded at level 22, the same level RouteNodeSpec uses, as
        // time,latitude,longitude.
        // A reference point follows as two more columns, encoded the same way.
        StringBuilder a_Row = new StringBuilder(a_Fmt.format(a_Cal.getTime()) + "," + Double.toString(CoordinateCodec.encodeLatitude(latitude,(byte)22)) + "," + Double.toString(CoordinateCodec.encodeLongitude(longitude,(byte)22)));
        if( reference != null ) { a_Row.append("," + Double.toString(CoordinateCodec.encodeLatitude(reference.latitude,(byte)22)) + "," + Double.toString(CoordinateCodec.encodeLongitude(reference.longitude,(byte)22))); }
        return a_Row.append("\r\n");
    }
 }
