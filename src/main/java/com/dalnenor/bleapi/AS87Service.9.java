package com.dalnenor.bleapi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import java.text.Collator;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service turns social-app notification broadcasts into AS87 message notifications. Each app
 * maps to a fixed numeric message type, and only WhatsApp also sends a sender text.
 */
public class AS87Service extends Service {
	private static final String TAG;

	/**
	 * This must be set before a broadcast arrives, because every sending branch reads it.
	 */
	SharedPreferences sharedPrefNotificationSets;

	private final Logger log = LoggerFactory.getLogger("api_log");
	private static char[] callerName;

	/**
	 * This is static, so the last type set by any receiver is shared by every instance of this
	 * service.
	 */
	private static int messageType;

	private String messageText;
	private String nameWithMessage = "";

	/**
	 * Package names are matched exactly with equals(). A package that is not listed sends nothing.
	 */
	private String WhatsAppName = "com.whatsapp";
	private String FacebookMsgName = "com.facebook.orca";
	private String FacebookName = "com.facebook.katana";
	private String SkypeName = "com.skype.raider";
	private String WeChatName = "com.tencent.mm";
	private String TwitterName = "com.twitter.android";
	private String LinkedInName = "com.linkedin.android";
	private String InstagramName = "com.instagram.android";
	private String QQName = "com.tencent.mobileqqi";

	/**
	 * The wire values differ from declaration order: DEEPSLEEP has ordinal 0 but value 2. Use
	 * getValue(), never ordinal(), when encoding.
	 */
	public enum SleepType {
		DEEPSLEEP(2), LIGHTSLEEP(1), AWAKE(0);

		private int value;

		private SleepType(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	};

	/**
	 * This is an inner class so it can read the service's preferences and fields. The messageType
	 * and callerName it writes are static.
	 */
	public class OtherNotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, final Intent intent) {
			String notString = "", strTitle = "";
			// Only the social-notification action is handled. Other actions return without
			// sending.
			if (intent.getAction().equals("com.solviria.notification.social")) {
				if (intent.hasExtra("NotificationFrom")) {
					String pkgName = intent.getStringExtra("NotificationFrom");
					log.debug(TAG + " : "
							+ "Notification Listener request : Package Name => "
							+ pkgName);
					messageText = intent.getStringExtra("messageText");
					strTitle = intent.getStringExtra("title");

					// PRIMARY strength makes compare() ignore case and accent differences, so a
					// prefix matches whatever its letter case or diacritics. One collator per
					// language is built on every broadcast.
					Collator mSkCollator = Collator.getInstance(new Locale(
							"sk", "SK"));
					mSkCollator.setStrength(Collator.PRIMARY);
					Collator mDaCollator = Collator.getInstance(new Locale(
							"da", "DA"));
					mDaCollator.setStrength(Collator.PRIMARY);
					Collator mDeCollator = Collator.getInstance(new Locale(
							"de", "DE"));
					mDeCollator.setStrength(Collator.PRIMARY);
					Collator mEsCollator = Collator.getInstance(new Locale(
							"es", "ES"));
					mEsCollator.setStrength(Collator.PRIMARY);
					Collator mFrCollator = Collator.getInstance(new Locale(
							"fr", "FR"));
					mFrCollator.setStrength(Collator.PRIMARY);
					Collator mItCollator = Collator.getInstance(new Locale(
							"it", "IT"));
					mItCollator.setStrength(Collator.PRIMARY);
					Collator mNlCollator = Collator.getInstance(new Locale(
							"nl", "NL"));
					mNlCollator.setStrength(Collator.PRIMARY);
					Collator mPlCollator = Collator.getInstance(new Locale(
							"pl", "PL"));
					mPlCollator.setStrength(Collator.PRIMARY);
					Collator mPtCollator = Collator.getInstance(new Locale(
							"pt", "PT"));
					mPtCollator.setStrength(Collator.PRIMARY);
					Collator mRoCollator = Collator.getInstance(new Locale(
							"ro", "RO"));
					mRoCollator.setStrength(Collator.PRIMARY);
					Collator mSlCollator = Collator.getInstance(new Locale(
							"sl", "SL"));
					mSlCollator.setStrength(Collator.PRIMARY);
					Collator mSvCollator = Collator.getInstance(new Locale(
							"sv", "SV"));
					mSvCollator.setStrength(Collator.PRIMARY);
					Collator mBgCollator = Collator.getInstance(new Locale(
							"bg", "BG"));
					mBgCollator.setStrength(Collator.PRIMARY);
					Collator mCsCollator = Collator.getInstance(new Locale(
							"cs", "CS"));
					mCsCollator.setStrength(Collator.PRIMARY);
					Collator mFiCollator = Collator.getInstance(new Locale(
							"fi", "FI"));
					mFiCollator.setStrength(Collator.PRIMARY);
					Collator mElCollator = Collator.getInstance(new Locale(
							"el", "EL"));
					mElCollator.setStrength(Collator.PRIMARY);
					Collator mHuCollator = Collator.getInstance(new Locale(
							"hu", "HU"));
					mHuCollator.setStrength(Collator.PRIMARY);

					// The result is matched case-insensitively against two-letter language codes
					// below.
					String strLocale = getDefaultLocale();

					if (pkgName.equals(WhatsAppName)) {
						// whatsapp application
						try {
							// This is set before anything can throw, so the catch block also sends
							// the WhatsApp type.
							messageType = 27;
							if (intent.hasExtra("TickerTxt")) {
								notString = intent.getStringExtra("TickerTxt"); // whatsapp ticker text
								// A missing or empty ticker sends an empty text and returns early.
								// The title fallback below is never reached on this path.
								if (notString == null || notString.equals("")) {
									Log.d("NotificationListener",
											"without ticket text");
									sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
											"".toCharArray());
									return;
								}
								// A ticker holding a "+" and the marker keeps at most 12
								// characters and drops the first. For a 20-character ticker,
								// substring(1, 13) keeps indices 1 to 12. A ticker of 13
								// characters or fewer keeps everything from index 1.
								if (notString.contains("+")
										&& notString.contains("\u00fczenete")) {

									if (notString.length() > 13) {
										notString = notString.substring(1,
												13);
									} else {
										notString = notString
												.substring(1);
									}
									// This removes every character outside U+0000 to U+007F, so
									// only ASCII remains.
									notString = notString.replaceAll(
											"\\P{InBasic_Latin}", "");
								} else if (notString.contains("\u00fczenete")) {

									// Without a "+", the text before the marker is kept. indexOf
									// cannot return -1 here because contains() just matched the
									// marker.
									if (isInputValid(
											"[A-Za-z0-9,\\s#\\-.]+",
											"")) {
										notString = notString
												.substring(
														0,
														notString
																.indexOf("\u00fczenete"));
									} else {
										notString = notString
												.substring(
														0,
														notString
																.indexOf("\u00fczenete"))
												.replaceAll(
														"\\P{InBasic_Latin}",
														"");
									}
								} else if (mHuCollator.compare("",
										"\u00fczenete") == 0) {

									if (isInputValid(
											"[A-Za-z0-9,\\s#\\-.]+",
											"")) {
										notString = notString
												.substring(
														0,
														notString
																.indexOf("\u00fczenete"));
									} else {
										notString = notString
												.substring(
														0,
														notString
																.indexOf("\u00fczenete"))
												.replaceAll(
														"\\P{InBasic_Latin}",
														"");
									}
								} else {

									String firstString = "";
									String secondString = "";

									// The "+" is escaped because split takes a regex. items[0] is
									// the text up to the first "+", or the whole ticker if it has
									// none.
									String items[] = notString
											.split("\\+");

									// part before the first "+", used by the Danish check
									String firstItem = items[0];
									int str2 = firstItem
											.lastIndexOf(" ");
									if (str2 != -1) {
										firstItem
												.substring(0, str2);
									}

									// "Message from " is 13 characters. With a "+" one more
									// character is dropped, so "Message from +123" becomes "123".
									if (notString
											.contains("Message from ")
											&& notString.contains("+")) {
										notString = notString.substring(14,
												notString.length());

									} else if (notString
											.contains("Message from ")) {
										// Plain senders are kept as they are. Otherwise the
										// non-ASCII characters are stripped after the prefix is
										// cut.
										if (isInputValid(
												"[A-Za-z0-9,\\s#\\-.]+",
												notString)) {

											notString = notString
													.substring(13,
															notString
																	.length());

										} else {
											notString = notString
													.substring(13,
															notString
																	.length())
													.replaceAll(
															"\\P{InBasic_Latin}",
															"");
										}

									} else if (strLocale
											.equalsIgnoreCase("sk")) {

										// Each locale branch follows one pattern. firstString is
										// the fixed-length cut that should hold the prefix, and
										// secondString starts one character after that cut and is
										// used only for the plain-text check. A ticker shorter
										// than the cut length makes substring throw, and the catch
										// below turns that into an empty text.
										firstString = notString.substring(
												0, 22);
										secondString = notString.substring(
												23, notString.length());

										// trim() strips only characters up to U+0020, so a leading
										// U+202A mark in the ticker survives it. The prefix
										// literals differ in how many of these marks they carry.
										if (mSkCollator.compare(
												firstString.trim(),
												"\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(23,
															notString
																	.length());

										} else if (mSkCollator.compare(
												firstString.trim(),
												"\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(22,
																notString
																		.length());

											} else if (mSkCollator
													.compare(
															firstString
																	.trim(),
															"\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea") == 0) {

												notString = notString
														.substring(22,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("da")) {

										firstString = notString.substring(
												0, 11);
										secondString = notString.substring(
												12, notString.length());

										// Unlike the other locales, the "+" case here compares
										// firstItem, the untrimmed text before the first "+", and
										// not the fixed-length cut.
										if (mDaCollator.compare(
												firstItem, "Besked fra") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(12,
															notString
																	.length());

										} else if (mDaCollator.compare(
												firstString.trim(),
												"Besked fra") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(11,
																notString
																		.length());

											} else if (mDaCollator
													.compare(
															firstString
																	.trim(),
															"Besked fra") == 0) {

												notString = notString
														.substring(11,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("de")) {

										firstString = notString.substring(
												0, 13);
										secondString = notString.substring(
												14, notString.length());

										if (mDeCollator.compare(
												firstString.trim(),
												"Nachricht von\u202a") == 0
												&& notString
														.contains("+")) {

											// Here the cut with a "+" lands two characters past
											// the 13-character prefix. Every other locale cuts
											// exactly one character later than its plain case.
											notString = notString
													.substring(15,
															notString
																	.length());

										} else if (mDeCollator
												.compare(firstString.trim(),
														"Nachricht von") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(13,
																notString
																		.length());

											} else if (mDeCollator
													.compare(
															firstString
																	.trim(),
															"Nachricht von\u202a") == 0) {

												notString = notString
														.substring(13,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("es")) {

										firstString = notString.substring(
												0, 11);
										secondString = notString.substring(
												12, notString.length());

										if (mEsCollator.compare(
												firstString.trim(),
												"Mensaje de") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(12,
															notString
																	.length());

										} else if (mEsCollator.compare(
												firstString.trim(),
												"Mensaje de") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(11,
																notString
																		.length());

											} else if (mEsCollator
													.compare(
															firstString
																	.trim(),
															"Mensaje de") == 0) {

												notString = notString
														.substring(11,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("fr")) {

										firstString = notString.substring(
												0, 11);
										secondString = notString.substring(
												12, notString.length());

										if (mFrCollator.compare(
												firstString.trim(),
												"\u202aMessage de") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(12,
															notString
																	.length());

										} else if (mFrCollator.compare(
												firstString.trim(),
												"\u202aMessage de") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(11,
																notString
																		.length());

											} else if (mFrCollator
													.compare(
															firstString
																	.trim(),
															"\u202aMessage de") == 0) {

												notString = notString
														.substring(11,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("it")) {

										firstString = notString.substring(
												0, 13);
										secondString = notString.substring(
												14, notString.length());

										if (mItCollator.compare(
												firstString.trim(),
												"\u202aMessaggio da") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(14,
															notString
																	.length());

										} else if (mItCollator.compare(
												firstString.trim(),
												"\u202aMessaggio da") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(13,
																notString
																		.length());

											} else if (mItCollator
													.compare(
															firstString
																	.trim(),
															"\u202aMessaggio da") == 0) {

												notString = notString
														.substring(13,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("nl")) {

										firstString = notString.substring(
												0, 12);
										secondString = notString.substring(
												13, notString.length());

										if (mNlCollator.compare(
												firstString.trim(),
												"\u202aBericht van") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(13,
															notString
																	.length());

										} else if (mNlCollator.compare(
												firstString.trim(),
												"Bericht van") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(12,
																notString
																		.length());

											} else if (mNlCollator
													.compare(
															firstString
																	.trim(),
															"Bericht van") == 0) {

												notString = notString
														.substring(12,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("pl")) {

										firstString = notString.substring(
												0, 13);
										secondString = notString.substring(
												14, notString.length());

										if (mPlCollator.compare(
												firstString.trim(),
												"\u202a\u202aWiadomo\u015b\u0107 od") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(14,
															notString
																	.length());

										} else if (mPlCollator.compare(
												firstString.trim(),
												"\u202aWiadomo\u015b\u0107 od") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(13,
																notString
																		.length());

											} else if (mPlCollator
													.compare(
															firstString
																	.trim(),
															"\u202aWiadomo\u015b\u0107 od") == 0) {

												notString = notString
														.substring(13,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("pt")) {

										firstString = notString.substring(
												0, 12);
										secondString = notString.substring(
												13, notString.length());

										if (mPtCollator.compare(
												firstString.trim(),
												"\u202a\u202a\u202aMensagem de") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(13,
															notString
																	.length());

										} else if (mPtCollator.compare(
												firstString.trim(),
												"\u202aMensagem de") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(12,
																notString
																		.length());

											} else if (mPtCollator
													.compare(
															firstString
																	.trim(),
															"\u202aMensagem de") == 0) {

												notString = notString
														.substring(12,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("ro")) {

										firstString = notString.substring(
												0, 12);
										secondString = notString.substring(
												13, notString.length());

										if (mRoCollator
												.compare(
														firstString.trim(),
														"\u202a\u202a\u202a\u202aMesaj de la") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(13,
															notString
																	.length());

										} else if (mRoCollator
												.compare(firstString.trim(),
														"\u202aMesaj de la") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(12,
																notString
																		.length());

											} else if (mRoCollator
													.compare(
															firstString
																	.trim(),
															"\u202a\u202aMesaj de la") == 0) {

												notString = notString
														.substring(12,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("sl")) {

										firstString = notString.substring(
												0, 13);
										secondString = notString.substring(
												14, notString.length());

										if (mSlCollator
												.compare(
														firstString.trim(),
														"\u202a\u202a\u202a\u202aSporo\u010dilo od") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(14,
															notString
																	.length());

										} else if (mSlCollator
												.compare(firstString.trim(),
														"Sporo\u010dilo od") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(13,
																notString
																		.length());

											} else if (mSlCollator
													.compare(
															firstString
																	.trim(),
															"Sporo\u010dilo od") == 0) {

												notString = notString
														.substring(13,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("sv")) {

										firstString = notString.substring(
												0, 16);
										secondString = notString.substring(
												17, notString.length());

										if (mSvCollator.compare(
												firstString.trim(),
												"Meddelande fr\u00e5n") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(17,
															notString
																	.length());

										} else if (mSvCollator.compare(
												firstString.trim(),
												"Meddelande fr\u00e5n") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(16,
																notString
																		.length());

											} else if (mSvCollator
													.compare(
															firstString
																	.trim(),
															"Meddelande fr\u00e5n") == 0) {

												notString = notString
														.substring(16,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("bg")) {

										firstString = notString.substring(
												0, 13);
										secondString = notString.substring(
												14, notString.length());

										if (mBgCollator
												.compare(
														firstString.trim(),
														"\u0421\u044a\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0442") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(14,
															notString
																	.length());

										} else if (mBgCollator
												.compare(firstString.trim(),
														"\u0421\u044a\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0442") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(13,
																notString
																		.length());

											} else if (mBgCollator
													.compare(
															firstString
																	.trim(),
															"\u0421\u044a\u043e\u0431\u0449\u0435\u043d\u0438\u0435 \u043e\u0442") == 0) {

												notString = notString
														.substring(13,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("cs")) {

										firstString = notString.substring(
												0, 20);
										secondString = notString.substring(
												21, notString.length());

										if (mCsCollator
												.compare(
														firstString.trim(),
														"\u202aZpr\u00e1va od u\u017eivatele") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(21,
															notString
																	.length());

										} else if (mCsCollator
												.compare(firstString.trim(),
														"\u202aZpr\u00e1va od u\u017eivatele") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(20,
																notString
																		.length());

											} else if (mCsCollator
													.compare(
															firstString
																	.trim(),
															"\u202aZpr\u00e1va od u\u017eivatele") == 0) {

												notString = notString
														.substring(20,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("fi")) {

										firstString = notString.substring(
												0, 18);
										secondString = notString.substring(
												19, notString.length());

										if (mFiCollator.compare(
												firstString.trim(),
												"Viesti henkil\u00f6lt\u00e4") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(19,
															notString
																	.length());

										} else if (mFiCollator.compare(
												firstString.trim(),
												"\u202aViesti henkil\u00f6lt\u00e4") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(18,
																notString
																		.length());

											} else if (mFiCollator
													.compare(
															firstString
																	.trim(),
															"\u202aViesti henkil\u00f6lt\u00e4") == 0) {

												notString = notString
														.substring(18,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}

									} else if (strLocale
											.equalsIgnoreCase("el")) {

										firstString = notString.substring(
												0, 11);
										secondString = notString.substring(
												12, notString.length());

										if (mElCollator.compare(
												firstString.trim(),
												"\u039c\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b1\u03c0\u03cc") == 0
												&& notString
														.contains("+")) {

											notString = notString
													.substring(12,
															notString
																	.length());

										} else if (mElCollator.compare(
												firstString.trim(),
												"\u039c\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b1\u03c0\u03cc") == 0) {
											if (isInputValid(
													"[A-Za-z0-9,\\s#\\-.]+",
													secondString)) {

												notString = notString
														.substring(11,
																notString
																		.length());

											} else if (mElCollator
													.compare(
															firstString
																	.trim(),
															"\u202a\u039c\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b1\u03c0\u03cc") == 0) {

												notString = notString
														.substring(11,
																notString
																		.length())
														.replaceAll(
																"\\P{InBasic_Latin}",
																"");
											}
										}
									} else {
										// For an unsupported locale the ticker is blanked, so the
										// notification title is sent instead.
										notString = "";
									}

								}
								Log.d("NotificationReceiver ", "pkgName: "
										+ pkgName);

								// A parsed sender replaces the title. An empty result keeps the
								// title, and a null title becomes "", so the toCharArray() calls
								// below never see null.
								if (notString.length() > 0) {
									strTitle = notString;
								} else if (strTitle == null) {
									strTitle = notString;
								}
								// callerName and nameWithMessage keep the text that is about to be
								// sent.
								callerName = strTitle.toCharArray();
								nameWithMessage = strTitle;
								// "AS87Messages" defaults to 1, and only 0 turns sending off. The
								// same check guards every app branch.
								if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0) {
									// Only the type and the text length are logged, never the text
									// itself.
									HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : AS87 Whatsapp Notification : ", "messageType : " + messageType + ", c_name length : " + strTitle.length(), 1, true);
									sendMessageNotificationLowerLineDevice(messageType, strTitle.toCharArray().length,
											strTitle.toCharArray());
								}
							}

						} catch (Exception e) {
							// Any failure ends here and sends an empty text with the WhatsApp
							// type. That includes a substring past the end of a short ticker.
							Log.d("NotificationListener",
									"Error while sending whatsApp Notification => "
											+ e.getMessage());
							log.error("Error while sending whatsApp Notification => "
									+ e.getMessage());
							// If any exception occurs, send empty ticker text.
							if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
							sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
									"".toCharArray());
						}
					} else if (pkgName.equals(FacebookName)) {
						// katana application Facebook
						messageType = 22;
						// For apps other than WhatsApp, only the type reaches the device. The
						// title is stored in callerName, but the payload sent is empty.
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}
						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					} else if (pkgName.equals(FacebookMsgName)) {
						// orca application Facebook messanger
						messageType = 28;
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}
						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					} else if (pkgName.equals(SkypeName)) {
						// skype application
						messageType = 21;
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}
						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					} else if (pkgName.equals(TwitterName)) {
						// twitter application
						messageType = 23;
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}
						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					} else if (pkgName.equals(WeChatName)) {
						// wechat application

						messageType = 20;
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}
						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					} else if (pkgName.equals(LinkedInName)) {
						// LinkedIn application
						messageType = 24;
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}

						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					} else if (pkgName.equals(InstagramName)) {
						// Instagram application
						messageType = 25;
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}

						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					} else if (pkgName.equals(QQName)) {
						// QQ application
						messageType = 19;
						if (strTitle != null) {
							callerName = strTitle.toCharArray();
						} else {
							callerName = "".toCharArray();
						}

						Log.d("NotificationReceiver ", "pkgName: " + pkgName);
						if(sharedPrefNotificationSets.getInt("AS87Messages", 1) != 0)
						sendMessageNotificationLowerLineDevice(messageType, "".toCharArray().length,
								"".toCharArray());
					}

				}
			}
		}
	}
}
