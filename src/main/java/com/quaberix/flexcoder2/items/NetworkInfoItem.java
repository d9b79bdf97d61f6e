/*
 * Answers network properties by name after the base item's lookup returns null, querying the
 * connectivity service through the shared activity instance on every call. It reports the active
 * network's type name, whether it is connected or connecting, a short connection label, and its
 * extra info. When there is no active network, the result is text rather than a null reference,
 * and names that match nothing return null.
 */
package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quaberix.flexcoder2.activities.DynamicActivity;

public final class NetworkInfoItem extends BaseItem {
	
	public NetworkInfoItem(Context context, Page parent) {
		super(context, parent, 4);
		itemType = TYPE_NETWORK;
	}
	
	@Override
	public final String getProperty(String name) 
	{
		String found = super.getProperty(name);
		if(found == null) {
			if(name.compareTo(PROP_NETWORK_TYPE_NAME) == 0) {
				String ntwT;
				// Each property looks up the manager again, so results reflect the network state
				// at the moment of the query.
				ConnectivityManager conManager = (ConnectivityManager) DynamicActivity.instance.getSystemService("connectivity");
				NetworkInfo activeNetwork = conManager.getActiveNetworkInfo();
				if(activeNetwork != null) {
					ntwT = activeNetwork.getTypeName();
				} else {
					// The text "null" is returned here, not a null reference.
					ntwT = "null";
				}
				return ntwT;
			} else if(name.compareTo(PROP_NETWORK_CONNECTED) == 0) {
				ConnectivityManager conManager = (ConnectivityManager) DynamicActivity.instance.getSystemService("connectivity");
				NetworkInfo activeNetwork = conManager.getActiveNetworkInfo();
				// Gives "true" or "false"; with no active network the answer is "false".
				return ""+(activeNetwork != null ? activeNetwork.isConnectedOrConnecting() : false);
			} else if(name.compareTo(PROP_CONNECTION_TYPE) == 0) {
				String ntwT;
				ConnectivityManager conManager = (ConnectivityManager) DynamicActivity.instance.getSystemService("connectivity");
				NetworkInfo activeNetwork = conManager.getActiveNetworkInfo();
				// Labels are chosen in order: no active network gives "nonetwork", an inactive one
				// gives "noconnection", Wi-Fi gives "wifi", and any other type falls through to
				// the mobile subtype switch.
				if(activeNetwork != null) {
					
					boolean isConnected = activeNetwork.isConnectedOrConnecting();
					int type = activeNetwork.getType(); 
					
					if(isConnected) {
						if(type == ConnectivityManager.TYPE_WIFI) {
							ntwT = "wifi";
						} else {
							// The subtype maps to a coarse label; for example HSDPA gives "hspa"
							// and LTE gives "lte", while any subtype without a case gives the text
							// "null".
							switch (activeNetwork.getSubtype()) {
								case (TelephonyManager.NETWORK_TYPE_GPRS):
									ntwT = "gprs";
									break;
								case (TelephonyManager.NETWORK_TYPE_EDGE):
									ntwT = "edge";
									break;
								case (TelephonyManager.NETWORK_TYPE_UMTS):
									ntwT = "3g";
									break;
								// CDMA-family subtypes are folded into the gprs and edge labels
								// rather than getting labels of their own.
								case (TelephonyManager.NETWORK_TYPE_CDMA):
									ntwT = "gprs";
									break;
								case (TelephonyManager.NETWORK_TYPE_EVDO_0):
									ntwT = "edge";
									break;
								case (TelephonyManager.NETWORK_TYPE_EVDO_A):
									ntwT = "edge";
									break;
								case (TelephonyManager.NETWORK_TYPE_1xRTT):
									ntwT = "gprs";
									break;
								case (TelephonyManager.NETWORK_TYPE_HSDPA):
									ntwT = "hspa";
									break;
								case (TelephonyManager.NETWORK_TYPE_HSUPA):
									ntwT = "hspa+";
									break;
								case (TelephonyManager.NETWORK_TYPE_HSPA):
									ntwT = "hspa";
									break;
								case (TelephonyManager.NETWORK_TYPE_IDEN):
									ntwT = "3g";
									break;
								case (TelephonyManager.NETWORK_TYPE_EVDO_B):
									ntwT = "edge";
									break;
								case (TelephonyManager.NETWORK_TYPE_LTE):
									ntwT = "lte";
									break;
								case (TelephonyManager.NETWORK_TYPE_EHRPD):
									ntwT = "edge";
									break;
								case (TelephonyManager.NETWORK_TYPE_HSPAP):
									ntwT = "hspa+";
									break;
								default:
									ntwT = "null";
									break;
							}
						}
					} else {
						ntwT = "noconnection";
					}
		            
				} else {
					ntwT = "nonetwork";
				}
				return ntwT;	
			} else if(name.compareTo(PROP_NETWORK_EXTRA_INFO) == 0) {
				String ntwN;
				ConnectivityManager conManager = (ConnectivityManager) DynamicActivity.instance.getSystemService("connectivity");
				NetworkInfo activeNetwork = conManager.getActiveNetworkInfo();
				if(activeNetwork != null) {
					ntwN = activeNetwork.getExtraInfo();
				} else {
					ntwN = "null";
				}
				return ntwN;
			}
			
			return null;
		} else {
			return found;
		}
	}
}
