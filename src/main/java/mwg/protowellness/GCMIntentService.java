/*
 * GCM intent service that passes its sender project number to the base class; every callback has
 * an empty body, so registration, unregistration, incoming messages and errors cause no action
 * here.
 */
package mwg.protowellness;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	
	public GCMIntentService() {	
		super("這裡請輸入剛剛申請的API的專案編號(Project Number)");	
	}

	/**
	 * 裝置註冊上GCM伺服器後，會呼叫此方法
	 */
	@Override
	protected void onRegistered(Context context, String registrationId) {
	}
	/**
	 * 裝置從GCM伺服器註銷後，會呼叫此方法
	 */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
	}
	/**
	 * 當server有訊息要推播到裝置，會呼叫此方法
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {
	}
	/**
	 * Errors reported by GCM are ignored.
	 */
	@Override
	protected void onError(Context context, String errorId) {
	}
	private static void generateNotification(Context context, String content) {
		//可以在這裡寫如何讓手機來做推播
	}
	
}
