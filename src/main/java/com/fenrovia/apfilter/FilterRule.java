/*
 * Stores one immutable rule. A null ssid or prefix, or a mac of 0, acts as a wildcard;
 * FilterConfig.applyRules treats mode 1 as include and mode 0 as exclude.
 */
package com.fenrovia.apfilter;

public class FilterRule {

	final FilterConfig owner;
	final String ssid;
	final long mac;
	final String bssidPrefix;
	
	final int mode;
	
	FilterRule(FilterConfig _owner, long _mac, String _ssid, String _prefix, int _mode)
	{
		this.owner = _owner;
		this.ssid = _ssid;
		this.mac = _mac;
		this.bssidPrefix = _prefix;		
		this.mode = _mode;
	}
	
}
