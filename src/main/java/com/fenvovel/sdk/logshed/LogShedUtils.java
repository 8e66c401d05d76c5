/*
 * Static helpers that read device state through the context held by InitialiseManager. They report
 * the time zone ID, connectivity of the active network, the GPS provider state, the network
 * operator name, and a device identifier derived from the Android ID and the Wi-Fi MAC address.
 */
package com.fenvovel.sdk.logshed;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.fenvovel.sdk.map.InitialiseManager;

import java.util.Calendar;
import java.util.Locale;
import java.util.UUID;

class LogShedUtils {

	public static String getTimeZone() {
		Calendar calendar = Calendar.getInstance( Locale.US );
		String timeZone = calendar.getTimeZone().getID();
		// A null ID or plain GMT is reported as Europe/London.
		if ( timeZone == null || timeZone.equals( "GMT" ) ) {
			timeZone = "Europe/London";
		}
		return timeZone;
	}

	public static boolean isWiFiConnected() {
		boolean result = false;
		NetworkInfo info = getNetworkInfo();
		// Only the active network is checked, so a connected Wi-Fi that is not the active network
		// reports false.
		if ( info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI ) {
			result = true;
		}
		return result;
	}

	public static boolean isMobileConnected() {
		boolean result = false;
		NetworkInfo info = getNetworkInfo();
		if ( info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE ) {
			result = true;
		}
		return result;
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = getNetworkInfo();
		return ( info != null && info.isConnected() );
	}

	private static NetworkInfo getNetworkInfo() {
		final ConnectivityManager cm = (ConnectivityManager) InitialiseManager.getInstance()
				.getContext().getSystemService( Context.CONNECTIVITY_SERVICE );
		// May be null when no network is active; every caller above checks for that.
		return cm.getActiveNetworkInfo();
	}

	public static boolean isGPSEnabled() {
		final LocationManager manager = (LocationManager) InitialiseManager.getInstance()
				.getContext().getSystemService( Context.LOCATION_SERVICE );
		return manager.isProviderEnabled( LocationManager.GPS_PROVIDER );
	}
	
	public static String getNetworkOperatorName() {
		final TelephonyManager manager = (TelephonyManager) InitialiseManager.getInstance()
				.getContext().getSystemService( Context.TELEPHONY_SERVICE );
		return manager.getNetworkOperatorName();
	}

	public static String getAndroidDeviceUUID() {
		String androidID = Settings.Secure.getString( InitialiseManager.getInstance().getContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID );
		if ( androidID == null ) {
			androidID = " ";
		}
		// The high 64 bits are the Android ID's hashCode and the low 64 bits the MAC string's
		// hashCode, so the same ID and MAC always give the same UUID. A null ID is replaced by a
		// single space first.
		UUID deviceUuid = new UUID( androidID.hashCode(),
				getMacAddress().hashCode() );
		return deviceUuid.toString();
	}

	public static String getMacAddress() {
		WifiManager wifiManager = (WifiManager) InitialiseManager.getInstance()
				.getContext().getSystemService( Context.WIFI_SERVICE );
		// A single space stands for an unknown address, here and when the connection info or its
		// MAC is null.
		if ( wifiManager == null ) {
			return " ";
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		String macAddress = " ";
		if ( wifiInfo != null && wifiInfo.getMacAddress() != null ) {
			macAddress = wifiInfo.getMacAddress();
		}
		return macAddress;
	}
}
