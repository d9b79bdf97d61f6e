package com.quaberix.flexcoder2.loader;

import com.quaberix.flexcoder2.gcm.ServerRegistrar;

import org.w3c.dom.Node;

/**
 * The application's SYSTEM values. A SYSTEM node carries them as attributes:
 * &lt;SYSTEM AppId=".." ProjectId=".." ProjectVersion=".." AppName=".." BuildNumber=".."
 * FrameworkVersion=".." RegistrationUrl="http://.."/&gt;. Attributes a node lacks leave the
 * values as they are, so the FLEXCODER root (also passed to loadSystem) changes nothing unless
 * it carries them.
 */
public final class AppConstants {

	public static AppConstants instance;

	public static String version = "";
	public static String appId = "";
	public static String projectId = "";
	public static String projectVersion = "";
	public static String appName = "";
	public static String buildNumber = "";
	public static String frameworkVersion = "";

	public AppConstants() {
		instance = this;
	}

	private static String read(Node node, String name, String old) {
		Node attr = node.getAttributes().getNamedItem(name);
		return attr != null ? attr.getNodeValue() : old;
	}

	public static void loadSystem(Node node) {
		appId = read(node, "AppId", appId);
		projectId = read(node, "ProjectId", projectId);
		projectVersion = read(node, "ProjectVersion", projectVersion);
		appName = read(node, "AppName", appName);
		buildNumber = read(node, "BuildNumber", buildNumber);
		frameworkVersion = read(node, "FrameworkVersion", frameworkVersion);
		ServerRegistrar.serverUrl = read(node, "RegistrationUrl", ServerRegistrar.serverUrl);
	}

	/**
	 * A web-service reply: a FLEXCODER fragment; its TABLES (WSRESULTTABLES) replace the tables.
	 */
	public final void storeData(String text) {
		XmlLoader.instance.loadXml(text, false);
	}
}
