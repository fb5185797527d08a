/*
 * Turns posted status-bar notifications from a fixed set of app packages into broadcasts limited
 * to this app, and reports whether any phone-package notification is still active. A static
 * getInstance keeps one shared instance and rebinds the static context and preferences on every
 * call. Every broadcast helper sends through that context, so getInstance must run before
 * onNotificationPosted or CheckMissedCall. onNotificationPosted reads the title, text, ticker and
 * last inbox line, then picks a branch by package name and sends ACTION_NOTIFICATION_SOCIAL.
 * CheckMissedCall scans the active list and sends ACTION_NOTIFICATION_MISS with a true or false
 * flag.
 */
package com.solviria.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomNotificationListener {

	/**
	 * These strings are the intent actions that receivers must filter on; only the social and
	 * missed-call actions are sent by the code below.
	 */
	public static final String ACTION_NOTIFICATION_INCOMING = "com.solviria.notification.call.coming";
	public static final String ACTION_NOTIFICATION_MISS = "com.solviria.notification.call.miss";
	public static final String ACTION_NOTIFICATION_SOCIAL = "com.solviria.notification.social";
	public static final String ACTION_NOTIFICATION_EMAIL = "com.solviria.notification.email";
	public static final String ACTION_SMS_PASS = "com.solviria.sms.pass";
	/**
	 * Set only when an inbox-style notification yields a non-empty last line, so it keeps the
	 * package of the most recent such notification.
	 */
	private static String packageName;
	private static Context mContext;
	public static CustomNotificationListener sInstance;
	private String WhatsAppName = "com.whatsapp";
	private String FacebookMsgName = "com.facebook.orca";
	private String FacebookName = "com.facebook.katana";
	private String Phone = "com.android.phone";
	private String Phone_samsung = "com.android.server.telecom";
	private String hangout = "com.google.android.talk";
	private String sms = "com.android.mms";
	private String sms_Nexus = "com.google.android.apps.messaging";
	private String sms_Sony = "com.sonyericsson.conversations";
	/**
	 * Each per-source flag is set to true by its branch in onNotificationPosted and is never reset
	 * here.
	 */
	private boolean Whatsapp = false;
	private boolean SMS = false;
	private boolean Facebook = false;
	private boolean FB = false;
	private final Logger log = LoggerFactory.getLogger(CustomNotificationListener.class);
	private static SharedPreferences Prefs;
	private String LineName = "jp.naver.line.android";
	private String SkypeName = "com.skype.raider";
	private String WeChatName = "com.tencent.mm";
	private String TwitterName = "com.twitter.android";
	private String LinkedInName = "com.linkedin.android";
	private String InstagramName = "com.instagram.android";
	private String QQName = "com.tencent.mobileqqi";

	private boolean Line;
	private boolean Skype;
	private boolean WeChat;
	private boolean twitter;
	private boolean LinkedIn;
	private boolean Instagram;
	private boolean QQ;
	private boolean Email;
	private boolean Gmail;
	private boolean YahooMail;

	private boolean Twitter = false;
	private String messageText;
	private CharSequence message;

	/**
	 * The instance is created once, but the context and preferences are replaced on every call, so
	 * broadcasts go through whichever context was passed last.
	 */
	public static CustomNotificationListener getInstance(Context context) {
		if (sInstance == null)
			sInstance = new CustomNotificationListener();
		CustomNotificationListener.mContext = context;
		Prefs = context.getSharedPreferences("Watch_Setting_Profile", Context.MODE_PRIVATE);
		return sInstance;
	}

	public void onNotificationPosted(StatusBarNotification sbn, boolean isCanceled) {
		// Cleared first so a notification without inbox lines cannot reuse the previous
		// notification's last line.
		messageText = null;
		// Remember the last line of an expanded (inbox style) notification
		if (sbn != null && sbn.getNotification() != null && sbn.getNotification().extras != null
				&& sbn.getNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES) != null) {
			if (sbn.getNotification().extras.get(Notification.EXTRA_TEXT_LINES) != null) {
				CharSequence[] text = (CharSequence[]) sbn.getNotification().extras.get(Notification.EXTRA_TEXT_LINES);
				// When the last line is empty, the array is read again through the typed getter
				// before the non-empty check below.
				if (text == null || text.length > 0 && TextUtils.isEmpty(text[text.length - 1])) {
					text = sbn.getNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
				}

				// Only a non-empty last line is kept; otherwise messageText stays null for this
				// notification.
				if (text != null && text.length > 0 && !TextUtils.isEmpty(text[text.length - 1])) {
					// messageText is cleared for each notification, so it only holds this
					// notification's last line.
					messageText = text[text.length - 1].toString();
					packageName = sbn.getPackageName();
					message = sbn.getNotification().tickerText;
				}
			}
		}
		// Any exception in the branching below is logged and that notification is dropped without
		// a broadcast.
		try {
			String pack = sbn.getPackageName();
			String ticker = "";
			String title = "";
			String text = "";

			Bundle extras = sbn.getNotification().extras;
			if (extras != null) {
				CharSequence titleSeq = extras.getCharSequence("android.title");
				// The title becomes null when extras lack it, while the text stays empty unless
				// android.text is present.
				title = titleSeq != null ? titleSeq.toString() : null;
				text = "";
				if (extras.getCharSequence("android.text") != null) {
					text = extras.getCharSequence("android.text").toString();
				}
			}
			CharSequence tickerSeq = sbn.getNotification().tickerText;
			ticker = tickerSeq != null ? tickerSeq.toString() : null;

			// This branch sends only when both a ticker and an inbox last line exist; if either is
			// missing, nothing is broadcast for this notification.
			if (pack != null && pack.equals(WhatsAppName)) {
				Whatsapp = true;
				if (ticker != null) {
					if (messageText != null) {
						if (messageText.contains(":")) {
							// Sends the text after the first colon, trimmed, so "Bob: hi"
							// becomes "hi".
							String[] message = messageText.split(":", 2);
							String realMessage = message[1].trim();
							broadcast_Social_whatsapp(pack, ticker, realMessage);
						} else {
							// With no colon, the whole last line is sent unchanged.
							broadcast_Social_whatsapp(pack, ticker, messageText);
						}
					}
				}
			} else if (pack.equals(FacebookMsgName)) {
				Facebook = true;
				broadcast_Social(pack, title, text, true);
			} else if (pack.equals(FacebookName)) {
				Facebook = true;
				broadcast_Social(pack, title, text, true);
			} else if (pack.equals(SkypeName)) {
				Skype = true;
				broadcast_Social(pack, title, text, true);
			} else if (pack.equals(TwitterName)) {
				Twitter = true;
				broadcast_Social(pack, title, text, true);
			} else if (pack.equals(WeChatName)) {
				WeChat = true;
				broadcast_Social(pack, title, text, true);
			} else if (pack.equals(LinkedInName)) {
				LinkedIn = true;
				broadcast_Social(pack, title, text, true);
			} else if (pack.equals(InstagramName)) {
				Instagram = true;
				broadcast_Social(pack, title, text, true);
			} else if (pack.equals(QQName)) {
				QQ = true;
				broadcast_Social(pack, title, text, true);
			}
		} catch (Exception e) {
			log.error(getClass().getSimpleName() + "_onNotificationPosted", e);
		}
	}

	public void onNotificationRemoved(StatusBarNotification sbn) {
		// Removal is only logged; receivers get no broadcast when a notification goes away.
		log.error("CUSTOMNOTIFICATION", "");
	}

	/**
	 * setPackage restricts delivery to receivers inside this app, so other apps cannot receive the
	 * message content.
	 */
	private void broadcast_Social(String pack, String title, String text, boolean notification) {
		Intent intent = new Intent(ACTION_NOTIFICATION_SOCIAL);
		intent.putExtra("Notification", notification);
		intent.putExtra("NotificationFrom", pack);
		intent.putExtra("title", title);
		intent.putExtra("messageText", text);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	/**
	 * Unlike broadcast_Social, this sets Notification to false and puts the ticker under TickerTxt
	 * instead of title.
	 */
	private void broadcast_Social_whatsapp(String pack, String title, String text) {
		Intent intent = new Intent(ACTION_NOTIFICATION_SOCIAL);
		intent.putExtra("Notification", false);
		intent.putExtra("NotificationFrom", pack);
		intent.putExtra("TickerTxt", title);
		intent.putExtra("messageText", text);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	/**
	 * Tells receivers that no phone notification is currently active.
	 */
	private void broadcast_IncomingPhone_Clear() {
		Intent intent = new Intent(ACTION_NOTIFICATION_MISS);
		intent.putExtra("Notification", false);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	/**
	 * pass becomes true if any active notification comes from either phone package. For example, a
	 * list holding one messaging and one telecom notification sends Notification=true, while an
	 * empty array sends the clear broadcast. Any exception, such as from a null array, is caught
	 * with nothing logged and no broadcast sent.
	 */
	public void CheckMissedCall(StatusBarNotification[] activeNotifications) {
		boolean pass = false;
		try {
			for (int i = 0; i < activeNotifications.length; i++) {
				String pack = activeNotifications[i].getPackageName();
				if (pack.equals(Phone) || pack.equals(Phone_samsung)) {
					pass = true;
				}
			}
			if (!pass) {
				broadcast_IncomingPhone_Clear();
			} else {
				Intent intent = new Intent(ACTION_NOTIFICATION_MISS);
				intent.putExtra("Notification", true);
				intent.setPackage(mContext.getPackageName());
				mContext.sendBroadcast(intent);
			}
		} catch (Exception localException) {
		}
	}
}
