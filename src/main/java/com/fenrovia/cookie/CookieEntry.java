/*
 * Acts as an Apache HTTP Header named "Cookie". Its value is the string given at construction, it
 * exposes no parsed elements, and it keeps a reference to the Credentials that created it.
 */
package com.fenrovia.cookie;

import org.apache.http.Header;
import org.apache.http.HeaderElement;

class CookieEntry implements Header {

	@Override
	public HeaderElement[] getElements() {
		// An empty array, not null, is returned, so callers can loop over the elements without a
		// null check.
		return new HeaderElement[0];
	}

	@Override
	public String getValue() {
		return this.value;
	}

	@Override
	public String getName() {
		return "Cookie";
	}

	final Credentials owner;
	
	final String value;
	
	CookieEntry(Credentials cred, String value) {
		this.owner = cred;
		this.value = value;
	}
}
