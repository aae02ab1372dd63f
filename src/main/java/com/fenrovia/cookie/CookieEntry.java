package com.fenrovia.cookie;

import a.a.b.e_2;
import a.a.b.f_2;

class CookieEntry implements e_2 {

	@Override
	public f_2[] c() {
		// Returns a new empty array on every call, never null.
		return new f_2[0];
	}

	@Override
	public String b() {
		return this.value;
	}

	@Override
	public String a() {
		return "Cookie";
	}

	final Credentials owner;
	
	final String value;
	
	CookieEntry(Credentials cred, String v) {
		this.owner = cred;
		this.value = v;
	}
}
