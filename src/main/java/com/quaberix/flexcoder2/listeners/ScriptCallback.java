package com.quaberix.flexcoder2.listeners;

/**
 * Evaluates scripts when AppConfig.useScriptCallback is set.
 */
public interface ScriptCallback {
	void evaluate(String script);
}
