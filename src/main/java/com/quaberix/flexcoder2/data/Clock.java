package com.quaberix.flexcoder2.data;

import android.app.ActivityManager;
import android.content.Context;

import com.quaberix.flexcoder2.activities.DynamicActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Vector;

/**
 * Time, string splitting, alerts and the hardware readings of HardwareInfoItem. Readings that
 * cannot be read give "" or 0.
 */
public final class Clock {

	public static Clock instance;

	public Clock() {
		instance = this;
	}

	public static long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Splits at every c, keeping empty parts: "a||b" gives "a", "", "b".
	 */
	public static String[] split(String s, char c) {
		Vector parts = new Vector();
		int start = 0;
		int i;
		while ((i = s.indexOf(c, start)) >= 0) {
			parts.add(s.substring(start, i));
			start = i + 1;
		}
		parts.add(s.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	public final void showAlert(String title, String text) {
		DynamicActivity.instance.runOnUiThread(new AlertDialogTask(title, text));
	}

	private static String readText(String file) {
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line;
			while ((line = in.readLine()) != null)
				sb.append(line).append('\n');
			in.close();
		} catch (Exception e) {
		}
		return sb.toString();
	}

	/**
	 * The first "model name", "Processor" or "Hardware" line of /proc/cpuinfo.
	 */
	public static String getCpuName() {
		String[] lines = split(readText("/proc/cpuinfo"), '\n');
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith("model name") || lines[i].startsWith("Processor") || lines[i].startsWith("Hardware"))
				return lines[i].substring(lines[i].indexOf(':') + 1).trim();
		}
		return "";
	}

	/** a cpufreq file of cpu0 (kHz) as "1800 MHz" */
	private static String frequency(String name) {
		try {
			return Long.parseLong(readText("/sys/devices/system/cpu/cpu0/cpufreq/" + name).trim()) / 1000 + " MHz";
		} catch (NumberFormatException e) {
			return "";
		}
	}

	public static String getMaxFrequency() {
		return frequency("cpuinfo_max_freq");
	}

	public static String getCurrentFrequency() {
		return frequency("scaling_cur_freq");
	}

	private static ActivityManager.MemoryInfo memoryInfo() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) DynamicActivity.instance.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	public static long getTotalMemory() {
		return memoryInfo().totalMem;
	}

	public static long getFreeMemory() {
		return memoryInfo().availMem;
	}

	public static long getUsedMemory() {
		ActivityManager.MemoryInfo info = memoryInfo();
		return info.totalMem - info.availMem;
	}

	/** used memory in percent */
	public static int getMemoryUsage() {
		ActivityManager.MemoryInfo info = memoryInfo();
		return info.totalMem > 0 ? (int) ((info.totalMem - info.availMem) * 100 / info.totalMem) : 0;
	}

	/**
	 * Busy time in percent since boot, from the "cpu" line of /proc/stat (idle is the 4th value).
	 */
	public static int getCpuUsage() {
		try {
			String[] f = readText("/proc/stat").split("\n")[0].trim().split("\\s+");
			long total = 0;
			for (int i = 1; i < f.length; i++)
				total += Long.parseLong(f[i]);
			return (int) ((total - Long.parseLong(f[4])) * 100 / total);
		} catch (Exception e) {
			return 0;
		}
	}

	/** e.g. 1536 gives "1.5 KB" */
	public static String formatSize(long size) {
		String[] units = { "B", "KB", "MB", "GB", "TB" };
		double v = size;
		int u = 0;
		while (v >= 1024 && u < units.length - 1) {
			v /= 1024;
			u++;
		}
		return Math.round(v * 10) / 10.0 + " " + units[u];
	}
}
