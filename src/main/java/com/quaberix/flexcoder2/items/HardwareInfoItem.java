/*
 * Answers CPU and memory properties by name after the base item's lookup returns null, handing
 * each one to a static Clock method. Memory amounts pass through Clock.formatSize, usage values
 * are converted with String.valueOf, and names that match nothing return null.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;

import com.quaberix.flexcoder2.data.Clock;

public final class HardwareInfoItem extends BaseItem {
	
	public HardwareInfoItem(Context context, Page parent) {
		super(context, parent, 3);
		itemType = TYPE_HARDWARE;
	}
	
	@Override
	public final String getProperty(String name) 
	{
		String found = super.getProperty(name);
		if(found == null) {
			if(name.compareTo(PROP_CPU_NAME) == 0) {
				return Clock.getCpuName();
			} else if(name.compareTo(PROP_CPU_MAX_FREQUENCY) == 0) {
				return Clock.getMaxFrequency();
			} else if(name.compareTo(PROP_CPU_CURRENT_FREQUENCY) == 0) {
				return Clock.getCurrentFrequency();
			} else if(name.compareTo(PROP_TOTAL_MEMORY) == 0) {
				// Total, free and used memory are each formatted the same way.
				return Clock.formatSize(Clock.getTotalMemory());
			} else if(name.compareTo(PROP_FREE_MEMORY) == 0) {
				return Clock.formatSize(Clock.getFreeMemory());
			} else if(name.compareTo(PROP_USED_MEMORY) == 0) {
				return Clock.formatSize(Clock.getUsedMemory());
			} else if(name.compareTo(PROP_MEMORY_USAGE) == 0) {
				String perc = String.valueOf(Clock.getMemoryUsage());
				// The StringBuilder round trip yields the same text as perc.
				return new StringBuilder(perc).toString();
			} else if(name.compareTo(PROP_CPU_USAGE) == 0) {
				String perc = String.valueOf(Clock.getCpuUsage());
				return new StringBuilder(perc).toString();
			}
			
			return null;
		} else {
			return found;
		}
	}
}
