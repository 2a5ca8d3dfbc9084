package com.zaldenix.blockerEx;

/**
 * The shared preferences file name and the keys stored in it.
 */
public class Utills {
	public static final boolean debug = false;

	public static final String prefrencesName = "blockerEx";

	// Facebook profile
	public static final String prefrencesUserName = "userName";
	public static final String FacebookID = "facebookID";
	public static final String AzureUserID = "azureUserID";

	// The blocked contact: its numbers one per line, and the pending pick before friends confirm it
	public static final String prefrencesBlockedNumber = "blockedNumber";
	public static final String prefrencesBlockedNumberTemp = "blockedNumberTemp";
	public static final String prefrencesBlockedName = "blockedName";

	// True while waiting for a chosen friend's call
	public static final String Waiting = "waiting";

	// The three friend slots, "-1" when empty
	public static final String selectedFriendID_1 = "selectedFriendID_1";
	public static final String selectedFriendID_2 = "selectedFriendID_2";
	public static final String selectedFriendID_3 = "selectedFriendID_3";
	public static final String selectedFriendName_1 = "selectedFriendName_1";
	public static final String selectedFriendName_2 = "selectedFriendName_2";
	public static final String selectedFriendName_3 = "selectedFriendName_3";
	public static final String selectedFriendImage_1 = "selectedFriendImage_1";
	public static final String selectedFriendImage_2 = "selectedFriendImage_2";
	public static final String selectedFriendImage_3 = "selectedFriendImage_3";
}
