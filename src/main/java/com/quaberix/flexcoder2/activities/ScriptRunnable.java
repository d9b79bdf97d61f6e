package com.quaberix.flexcoder2.activities;

import com.quaberix.flexcoder2.loader.XmlLoader;

/**
 * Loads the script text as a definition fragment, without saving it.
 */
final class ScriptRunnable implements Runnable {
	final DynamicActivity activity;
	private final String script;

	ScriptRunnable(final DynamicActivity activity, final String script) {
		this.activity = activity;
		this.script = script;
	}

	@Override
	public final void run() {
		XmlLoader.instance.loadXml(script, false);
	}
}
