/*
 * Holds app-wide state in static fields that any screen can read: the visible menu items, the main
 * color, the global settings, and two addresses. The selected address and the current address each
 * use null for "not set", with has, clear, set and get methods. init derives MAIN_COLOR, so
 * globalSettings must be assigned before init is called for its color to take effect.
 */
package com.alledex.ixlanix;

import android.graphics.Color;

import com.alledex.common.ApplicationContext;
import com.alledex.ixlanix.data.ParseGlobalSettings;
import com.alledex.ixlanix.data.ParseMenuItem;
import com.alledex.location.FullAddress;

import java.util.List;

public class GlobalSharedData {

	public static List<ParseMenuItem> visibleMenuItems;
	public static int MAIN_COLOR;

    public static ParseGlobalSettings globalSettings;
	
	private static FullAddress selectedAddress=null;
	private static FullAddress currentAddress=null;
	
	public static boolean hasSelectedAddress() {
		return selectedAddress != null;
	}
	
	public static void clearSelectedAddress() {
		selectedAddress = null;
	}
	
	public static void setSelectedAddress(FullAddress address) {
		selectedAddress = address;
	}
	
	public static FullAddress getSelectedAddress() {
		return selectedAddress;
	}
	
	public static boolean hasCurrentAddress() {
		return currentAddress != null;
	}
	
	public static void clearCurrentAddress() {
		currentAddress = null;
	}
	
	public static void setCurrentAddress(FullAddress address) {
		currentAddress = address;
	}
	
	public static FullAddress getCurrentAddress() {
		return currentAddress;
	}

	public static void init() {
		// Start from the black color resource, so MAIN_COLOR has a value even when the parse below
		// fails.
		MAIN_COLOR = ApplicationContext.getContext().getResources().getColor(R.color.black);

		// keep the default color when the settings color is missing or invalid
		try {
			// Any exception is swallowed, whether globalSettings is null or the color string is
			// null or malformed, so MAIN_COLOR stays black. A valid string such as "#FF0000"
			// replaces it.
			MAIN_COLOR = Color.parseColor(globalSettings.getMainColor());
		} catch (Exception x) {
		}

	}
}
