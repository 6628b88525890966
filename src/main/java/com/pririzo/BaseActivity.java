/*
 * Abstract Unity activity that sets the start order and gives each channel subclass two shared
 * helpers. onCreate lets UnityPlayerActivity set itself up first and only then calls Init, so a
 * subclass starts its SDKs on an activity that already exists. Subclasses answer Unity through
 * SendMessageToUnity, which always targets the game object named by UNITY_OBJECT, and they read
 * manifest meta-data through GetMetaString.
 */
package com.pririzo;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.HashMap;

/** Base of the channel activities: Unity's scripts call the public methods. */
public abstract class BaseActivity extends UnityPlayerActivity {
	static final String UNITY_OBJECT = "Platform";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Init();
	}

	protected abstract void Init();

	public abstract void Login();

	public abstract void ShowBanner(boolean bAnimation, String identifier);

	public abstract void HideBanner();

	public abstract void ShowInterstitialAdForTag(String identifier);

	public abstract boolean IsInterstitialAdAvailableForTag(String identifier);

	public abstract void ShowIncentivizedAdForTag(String identifier);

	public abstract boolean IsIncentivizedAdAvailableForTag(String identifier);

	public abstract void Track(String event);

	public abstract void Track(String event, String param);

	public abstract void Track(String event, HashMap<String, String> dic);

	public abstract String GetChannel();

	/**
	 * Reads a meta-data string from the app's own manifest entry; it gives null when the package
	 * lookup fails or the key is absent.
	 */
	public String GetMetaString(String key) {
		try {
			return getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Unity finds the method by name on that game object and passes param as its single string
	 * argument.
	 */
	public void SendMessageToUnity(String method, String param) {
		UnityPlayer.UnitySendMessage(UNITY_OBJECT, method, param);
	}
}
