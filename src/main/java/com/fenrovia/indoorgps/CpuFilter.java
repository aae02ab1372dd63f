/*
 * FileFilter that selects the per-core CPU entries by name for WelcomeActivity. accept never reads
 * the stored activity.
 */
package com.fenrovia.indoorgps;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the per-core entries of the cpu directory: "cpu" followed by digits only, so "cpu0"
 * passes and "cpufreq" or "cpuidle" do not.
 */
class CpuFilter implements FileFilter {
	final WelcomeActivity activity;
	CpuFilter(WelcomeActivity activity){
		this.activity = activity;
	}
	@Override
	public boolean accept(File pathname) {
		// matches requires the whole name to fit the pattern, not just a prefix.
		return pathname.getName().matches("cpu[0-9]+");
	}
}
