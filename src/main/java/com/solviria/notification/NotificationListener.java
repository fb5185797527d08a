/*
 * Watches status-bar notifications being posted and removed on the device, sorts them by posting
 * package or notification category, and rebroadcasts what it finds as intents limited to this
 * app's own package. For each posting, onNotificationPosted first hands it to the
 * CustomNotificationListener singleton. It then picks one branch by package name, sets that app's
 * boolean flag and sends an intent with action SOCIAL, EMAIL, TEXT_MESSAGE, CALL or MISS.
 * onNotificationRemoved clears the matching flag and rebroadcasts the combined on/off state.
 * Preferences in "Watch_Setting_Profile" gate several branches, and a key that was never stored
 * counts as enabled. A receiver registered in onCreate handles the SMS-pass and missed-call-check
 * requests.
 */
package com.solviria.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.util.Log;

import com.solviria.ulity.DetailedLogs;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationListener extends NotificationListenerService {

    /**
     * Actions of the intents this service sends; every send sets this app's package, so only
     * components of this app receive them. ACTION_SMS_PASS is the exception: the internal receiver
     * below listens for it.
     */
    public static final String ACTION_NOTIFICATION_TEXT_MESSAGE = "com.solviria.notification.message";
    public static final String ACTION_NOTIFICATION_CALL = "com.solviria.notification.call";
    public static final String ACTION_NOTIFICATION_INCOMING = "com.solviria.notification.call.coming";
    public static final String ACTION_NOTIFICATION_MISS = "com.solviria.notification.call.miss";
    public static final String ACTION_NOTIFICATION_SOCIAL = "com.solviria.notification.social";
    public static final String ACTION_NOTIFICATION_EMAIL = "com.solviria.notification.email";
    public static final String ACTION_SMS_PASS = "com.solviria.sms.pass";
    private final static Logger log = LoggerFactory.getLogger(NotificationListener.class);
    public static final String TAG = NotificationListener.class.getName();
    /**
     * Each name is compared with equals against StatusBarNotification.getPackageName(). Only the
     * WhatsAppName check before the custom listener call ignores case.
     */
    private String LineName = "jp.naver.line.android", WhatsAppName = "com.whatsapp", FacebookMsgName = "com.facebook.orca",
            FacebookName = "com.facebook.katana", SkypeName = "com.skype.raider", WeChatName = "com.tencent.mm",
            TwitterName = "com.twitter.android",
            GmailName = "com.google.android.gm", EmailName = "com.android.email", YahooMailName = "com.yahoo.mobile.client.android.mail",
            Phone = "com.android.phone", Phone_samsung = "com.android.server.telecom", LinkedInName = "com.linkedin.android",
            InstagramName = "com.instagram.android", QQName = "com.tencent.mobileqqi", hangout = "com.google.android.talk",
            sms = "com.android.mms", sms_Nexus = "com.google.android.apps.messaging", sms_Sony = "com.sonyericsson.conversations";
    /**
     * Per-app flags: a posting sets one to true and a removal sets one to false. IsSocial and
     * broadcast_Email OR them into a single on/off value. Only Twitter has an explicit
     * initializer, but fields start false anyway, and InitNotificationBar resets most of them.
     */
    private boolean Whatsapp, Line, Facebook, Skype, SMS, WeChat, twitter, FB, YahooMail, Email, Instagram, LinkedIn, QQ,
            Gmail, Twitter = false;
    /**
     * Assigned in InitNotificationBar, which onCreate runs before anything that reads preferences.
     */
    private SharedPreferences Prefs;
    private CustomNotificationListener mCustomNotificationListener;

    /**
     * Shared between the two parts of onNotificationPosted: the "android.textLines" block fills
     * messageText, and the WhatsAppName branch reads it. Both fields are reset at the end of every
     * posting.
     */
    String packageName = "", messageText = "";
    CharSequence tickerText = "";

    /**
     * The order matters: flags and Prefs are set up first, because the receiver registered next
     * reads Prefs as soon as a broadcast arrives.
     */
    @Override
    public void onCreate() {
        InitNotificationBar();
        BroadcastRegister();
        mCustomNotificationListener = CustomNotificationListener.getInstance(NotificationListener.this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered here to match the registration in onCreate. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        stopSelf();
        BroadcastUnRegister();
        super.onDestroy();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The second argument is true only for a WhatsAppName posting whose tag is null. Every
        // other posting is forwarded with false.
        if (mCustomNotificationListener != null && sbn != null) {
            DetailedLogs.writeDetailLogs(getApplicationContext(), "Detailed Logs : NotificationListner : onNotificationPosted : ", "Custom : " + sbn.getTag() + " getID : " + sbn.getId() + " PostTime: " + sbn.getPostTime(), 2, true);
            if ((sbn.getTag() == null) && sbn.getPackageName().equalsIgnoreCase(WhatsAppName)) {
                mCustomNotificationListener.onNotificationPosted(sbn, true);
            } else {
                mCustomNotificationListener.onNotificationPosted(sbn, false);
            }
        }
        // Inbox-style notifications list their lines under "android.textLines", and the last entry
        // is taken as the newest. For example, lines ["Ann: hi", "Bob: yo"] give messageText "Bob:
        // yo".
        if (null != sbn.getNotification().extras.getCharSequenceArray("android.textLines")) {
            tickerText = "";
            if (sbn.getNotification().extras.get("android.textLines") != null) {
                CharSequence[] messageLines = (CharSequence[]) sbn.getNotification().extras.get("android.textLines");
                if (messageLines != null && messageLines.length > 0) {
                    if (messageLines[messageLines.length - 1] != null) {
                        messageText = messageLines[messageLines.length - 1].toString();
                        packageName = sbn.getPackageName();
                        tickerText = sbn.getNotification().tickerText;
                    }
                }
            }
        }
        // Any exception inside this block, such as a missing title or text, is logged and the
        // posting is dropped. The resets after the catch still run.
        try {
            packageName = sbn.getPackageName();
            Bundle extras = sbn.getNotification().extras;
            String title;
            String text;
            // getString returns null when the stored value is not a String, for example styled
            // text, so the value is read with get and converted. If the key is absent, toString
            // throws and the catch takes over.
            if (extras.getString("android.title") == null) {
                title = extras.get("android.title").toString();
            } else {
                title = extras.getString("android.title");
            }
            // A posting without "android.text" throws here, so text is never null in the branches
            // below.
            text = extras.getCharSequence("android.text").toString();
            String category = sbn.getNotification().category;
            // A styled ticker is taken as its plain text.
            CharSequence tickerSeq = sbn.getNotification().tickerText;
            String tickerTxt = tickerSeq != null ? tickerSeq.toString() : null;
            if (tickerTxt == null) {
                DetailedLogs.writeDetailLogs(getApplicationContext(), "Detailed Logs : NotificationListner : onNotificationPosted : ", "tickerTxt is null", 2, true);
                tickerTxt = "";
            }
            log.debug(TAG + " Check notification Name " + packageName);
            String logMessage = "Notification Category: " + category + ", From Package Name: " + packageName + (title == null ? ", title is NULL" : "") + (TextUtils.isEmpty(text) ? ", text is Empty" : "") + (tickerTxt == null ? ", tickerTxt is NULL" : "") + " : messageText length: " + (messageText != null ? messageText.length() : "is null");
            DetailedLogs.writeDetailLogs(getApplicationContext(), "Detailed Logs : onNotificationPosted() : ", logMessage, 2, true);
            // The no-argument broadcast_Social sends only the combined flag state from IsSocial,
            // without the posting's title or text.
            if (packageName.equals(LineName)) {
                if (Prefs.getBoolean("Analog_Setting_Alert_Receive_Line",
                        true)) {
                    Line = true;
                    broadcast_Social();
                }
            } else if (packageName.equals(WhatsAppName)) {
                Whatsapp = true;
                // tickerTxt cannot be null at this point, because a null ticker was replaced with
                // "" above. The branch therefore always broadcasts, and no preference is checked
                // for WhatsAppName.
                if (tickerTxt != null) {
                    // Grouped WhatsApp lines look like "sender: message"
                    String[] infos = messageText.split(":", 2);
                    // Everything after the first colon replaces text. For example, "Ann: hi"
                    // gives "hi"; without a colon, the posting's own text is kept.
                    if (infos.length > 1) {
                        text = infos[1].trim();
                    }
                    broadcast_Social_whatsapp(packageName, title, tickerTxt, text);
                }
            } else if (packageName.equals(GmailName)) {
                // The flag is set only when the preference allows it, so broadcast_Email itself
                // needs no preference check.
                if (Prefs.getBoolean("Analog_Setting_Alert_Receive_Gmail", true)) {
                    Gmail = true;
                    broadcast_Email();
                }
            } else if (packageName.equals(FacebookMsgName)) {
                {
                    // The branches for FacebookMsgName, FacebookName, SkypeName, WeChatName,
                    // TwitterName, LinkedInName, InstagramName and QQName check no preference.
                    // They pass a flag as the "Notification" extra together with the title and
                    // text.
                    Facebook = true;
                    broadcast_Social(packageName, title, text, Facebook);
                }
            } else if (packageName.equals(FacebookName)) {
                {
                    FB = true;
                    broadcast_Social(packageName, title, text, Facebook);
                }
            } else if (packageName.equals(SkypeName)) {
                {
                    Skype = true;
                    broadcast_Social(packageName, title, text, Skype);
                }
            } else if (packageName.equals(YahooMailName)) {
                if (Prefs.getBoolean("Analog_Setting_Alert_Receive_YahooMail",
                        true)) {
                    YahooMail = true;
                    broadcast_Email();
                }
            } else if (packageName.equals(WeChatName)) {
                {
                    WeChat = true;
                    broadcast_Social(packageName, title, text, WeChat);
                }
            } else if (packageName.equals(EmailName)) {
                // EmailName postings are gated by the same "Analog_Setting_Alert_Receive_Gmail"
                // key as GmailName.
                if (Prefs.getBoolean("Analog_Setting_Alert_Receive_Gmail", true)) {
                    // A missing ticker text throws here and is treated as a new e-mail
                    try {
                        if (sbn.getNotification().tickerText.toString() instanceof String) {
                             Log.d(" DebugMessage","Send");
                        }
                    } catch (Exception e) {
                        Email = true;
                        broadcast_Email();
                    }
                }
            } else if (packageName.equals(TwitterName)) {
                Twitter = true;
                broadcast_Social(packageName, title, text, Twitter);
            } else if (packageName.equals(LinkedInName)) {
                {
                    LinkedIn = true;
                    broadcast_Social(packageName, title, text, LinkedIn);
                }
            } else if (packageName.equals(InstagramName)) {
                {
                    Instagram = true;
                    broadcast_Social(packageName, title, text, Instagram);
                }
            } else if (packageName.equals(QQName)) {
                QQ = true;
                broadcast_Social(packageName, title, text, QQ);
            }
            else if (packageName.equals(hangout)) {
                // Postings from hangout are counted as SMS and share the SMS preference key.
                if (Prefs.getBoolean("Analog_Setting_Alert_Receive_SMS", true)) {
                    SMS = true;
                    broadcast_Social();
                }
            } else {

                // Packages not listed above are classified by Notification.category. "msg", "call"
                // and "missed_call" are the values of Notification.CATEGORY_MESSAGE, CATEGORY_CALL
                // and CATEGORY_MISSED_CALL.
                if (category != null) {
                    if (category.equals("msg")) {
                        // A non-empty ticker is preferred over the title as the sender source.
                        // When the ticker is empty, the title and text are sent as they are.
                        if ((tickerTxt != null) && (!TextUtils.isEmpty(tickerTxt))) {
                            String message;
                            // A ticker such as "Bob: hello" is split into sender "Bob" and message
                            // "hello". Everything after the first colon is kept as the message.
                            if (tickerTxt.contains(":")) {
                                String[] infos = tickerTxt.split(":", 2);
                                tickerTxt = infos[0].trim();
                                message = infos[1].trim();
                            } else {
                                message = tickerTxt;
                            }
                            broadcastCallSMSMessageReceived(packageName, tickerTxt, message, ACTION_NOTIFICATION_TEXT_MESSAGE);
                        } else if ((title != null) && !TextUtils.isEmpty(title)) {
                            broadcastCallSMSMessageReceived(packageName, title, text, ACTION_NOTIFICATION_TEXT_MESSAGE);
                        } else {
                            log.debug(TAG + " onNotificationPosted - tickerTxt and title is null");
                        }
                    } else if (category.equals("call")) {
                        String logMessage1 = "";
                        if(text == null) {
                            logMessage1 = " text is NULL";
                        } else {
                            logMessage1 = " text: " + text;
                        }
                        DetailedLogs.writeDetailLogs(getApplicationContext(), "Detailed Logs : onNotificationPosted() : CATEGORY_CALL : ", logMessage1, 2, true);
                        // Case-sensitive filter: the text "Incoming call" is broadcast as CALL,
                        // while "missed call" is skipped. "miss" already covers any text
                        // containing "missed".
                        if((title != null) && (!TextUtils.isEmpty(title)) &&
                                !(text.contains("missed") || text.contains("miss"))) {
                            broadcastCallSMSMessageReceived(packageName, title, text, ACTION_NOTIFICATION_CALL);
                        }
                    } else if (category.equals("missed_call")) {
                        String logMessage1 = "";
                        if(text == null) {
                            logMessage1 = " text is NULL";
                        } else {
                            logMessage1 = " text: " + text;
                        }
                        DetailedLogs.writeDetailLogs(getApplicationContext(), "Detailed Logs : onNotificationPosted() : CATEGORY_MISSED_CALL : ", logMessage1, 2, true);
                        // Unlike the call branch, this branch does not filter the text; any
                        // non-empty title produces a MISS broadcast.
                        if ((title != null) && (!TextUtils.isEmpty(title))) {
                            broadcastCallSMSMessageReceived(packageName, title, text, ACTION_NOTIFICATION_MISS);
                        }
                    }
                } else if ((category == null) && (text.toLowerCase().contains("missed") || text.toLowerCase().contains("miss") || title.toLowerCase().contains("missed") || title.toLowerCase().contains("miss"))) {
                    String logMessage1 = "";
                    if(text == null) {
                        logMessage1 += " text is NULL" + ", title: " + title;
                    } else {
                        logMessage1 += " text: " + text + ", title: " + title;
                    }
                    DetailedLogs.writeDetailLogs(getApplicationContext(), "Detailed Logs : onNotificationPosted() : CATEGORY_MISSED_CALL : ", logMessage1, 2, true);
                    if ((title != null) && (!TextUtils.isEmpty(title))) {
                        broadcastCallSMSMessageReceived(packageName, title, text, ACTION_NOTIFICATION_MISS);
                    }
                }
            }
        } catch (Exception e) {
            log.error(TAG+" on Notification post exception : "+e.getMessage());
        }
        // Clearing these values keeps a later posting without "android.textLines" from reusing an
        // earlier message in the WhatsAppName split.
        messageText = "";
        tickerText = "";
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {

        // The removed notification's content is not sent on. Each branch clears a flag and
        // rebroadcasts the combined state, or signals that a missed call was cleared.
        try {
            String packageName = sbn.getPackageName();
            Log.d(" DebugMessage ","Check notification Name " + packageName);

            if (packageName.equals(LineName)) {
                Line = false;
                broadcast_Social();
            } else if (packageName.equals(WhatsAppName)) {
                Whatsapp = false;
                broadcast_Social();
            } else if (packageName.equals(GmailName)) {
                Gmail = false;
                broadcast_Email();
            } else if (packageName.equals(Phone)) {
                broadcast_IncomingPhone_Clear();
            } else if (packageName.equals(Phone_samsung)) {
                broadcast_IncomingPhone_Clear();
            } else if (packageName.equals(Prefs.getString("Analog_Watch_Notify_SMS_Package_Name", "conversation"))) {
                SMS = false;
                broadcast_Social();
            } else if (packageName.equals(FacebookMsgName)) {
                Facebook = false;
                broadcast_Social();
            } else if (packageName.equals(FacebookName)) {
                FB = false;
                broadcast_Social();
            } else if (packageName.equals(SkypeName)) {
                Skype = false;
                broadcast_Social();
            } else if (packageName.equals(YahooMailName)) {
                YahooMail = false;
                broadcast_Email();
            } else if (packageName.equals(WeChatName)) {
                WeChat = false;
                broadcast_Social();
            } else if (packageName.equals(EmailName)) {

                // The flag is cleared only when the ticker is missing, mirroring the posting side.
                try {
                    if (sbn.getNotification().tickerText.toString() instanceof String) {
                        Log.d(" DebugMessage","Send");
                    }
                } catch (Exception e) {

                    Email = false;
                    broadcast_Email();

                }
            } else if (packageName.equals(TwitterName)) {
                twitter = false;
                broadcast_Social();
            }

        } catch (Exception e) {
            log.error(TAG+ " onNotificationRemoved - error:" + Log.getStackTraceString(e));
        }
    }

    private void InitNotificationBar() {
        Whatsapp = false;
        Line = false;
        Facebook = false;
        Skype = false;
        SMS = false;
        WeChat = false;
        twitter = false;
        FB = false;
        Gmail = false;
        YahooMail = false;
        Email = false;
        // MODE_PRIVATE keeps the preference file readable only by this app's user ID.
        Prefs = getSharedPreferences("Watch_Setting_Profile", MODE_PRIVATE);
    }

    private void broadcast_Social() {
        // Computes the combined state fresh on each call, so one app's removal still leaves the
        // state on while another enabled app's flag remains set.
        boolean Social = IsSocial();

        final Intent intent = new Intent(ACTION_NOTIFICATION_SOCIAL);
        intent.putExtra("Notification", Social);
        intent.setPackage(this.getPackageName());
        sendBroadcast(intent);
    }

    /**
     * ORs eight flags, each gated by its preference, with missing keys counting as enabled. For
     * example, Whatsapp true with its preference off, plus Line true with its key unset, still
     * gives true because of Line. Facebook and FB share one key.
     */
    private boolean IsSocial() {
        boolean Social = false;
        if (Prefs.getBoolean("Analog_Setting_Alert_Receive_WhatsApp", true) && Whatsapp) {
            Social = true;
        }
        if (Prefs.getBoolean("Analog_Setting_Alert_Receive_Line", true) && Line) {
            Social = true;
        }
        if (Prefs.getBoolean("Analog_Setting_Alert_Receive_Facebook", true) && Facebook) {
            Social = true;
        }
        if (Prefs.getBoolean("Analog_Setting_Alert_Receive_Facebook", true) && FB) {
            Social = true;
        }
        if (Prefs.getBoolean("Analog_Setting_Alert_Receive_Skype", true) && Skype) {
            Social = true;
        }
        if (Prefs.getBoolean("Analog_Setting_Alert_Receive_SMS", true) && SMS) {
            Social = true;
        }
        if (Prefs.getBoolean("Analog_Setting_Alert_Receive_WeChat", true) && WeChat) {
            Social = true;
        }
        if (Prefs.getBoolean("Analog_Setting_Alert_Receive_Twitter", true) && twitter) {
            Social = true;
        }
        return Social;
    }

    /**
     * The "Notification" extra is the NotificationOnOff argument, not the IsSocial result, and the
     * posting's title and text go along with it.
     */
    private void broadcast_Social(String packageName, String title, String messageText, boolean NotificationOnOff) {

        boolean Social = IsSocial();

        final Intent intent = new Intent(ACTION_NOTIFICATION_SOCIAL);
        intent.putExtra("Notification", NotificationOnOff);
        intent.putExtra("NotificationFrom", packageName);
        intent.putExtra("title", title);
        intent.putExtra("messageText", messageText);
        intent.setPackage(this.getPackageName());
        sendBroadcast(intent);
    }

    /**
     * True when any of Gmail, YahooMail or Email is set. There is no preference check here,
     * because the posting branches check preferences before setting these flags.
     */
    private void broadcast_Email() {
        boolean Social = false;
        if (Gmail) {
            Social = true;
        }
        if (YahooMail) {
            Social = true;
        }
        if (Email) {
            Social = true;
        }
        final Intent intent = new Intent(ACTION_NOTIFICATION_EMAIL);
        intent.putExtra("Notification", Social);
        intent.setPackage(this.getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Tells receivers that no missed-call indication should be shown.
     */
    private void broadcast_IncomingPhone_Clear() {
        boolean Social = false;

        final Intent intent = new Intent(ACTION_NOTIFICATION_MISS);
        intent.putExtra("Notification", Social);
        intent.setPackage(this.getPackageName());
        sendBroadcast(intent);
    }

    // BroadcastReceiver
    private void BroadcastRegister() {
        // Context.RECEIVER_NOT_EXPORTED exists from API 33 (TIRAMISU), so older versions use the
        // two-argument overload. With the flag set, other apps cannot deliver to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
    }

    private void BroadcastUnRegister() {
        unregisterReceiver(mGattUpdateReceiver);
    }

    /**
     * Only these two actions reach mGattUpdateReceiver, so the action it reads is always one of
     * them.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_SMS_PASS);
        intentFilter.addAction("Miss_Call_Check_Notification");
        return intentFilter;
    }

    @SuppressWarnings("static-access")
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // The SMS flag is raised from outside a notification posting. It goes through the same
            // SMS preference as the hangout branch.
            if (ACTION_SMS_PASS.equals(action)) {
                if (Prefs.getBoolean("Analog_Setting_Alert_Receive_SMS", true)) {
                    SMS = true;
                    broadcast_Social();
                }
            } else if (action.equals("Miss_Call_Check_Notification")) {
                // The local scan runs first, then the custom listener receives its own snapshot of
                // the active notifications.
                CheckMissedCall();
                if (mCustomNotificationListener != null) {
                    mCustomNotificationListener.CheckMissedCall(getActiveNotifications());
                }
            }
        }
    };

    @SuppressWarnings("deprecation")
    private void CheckMissedCall() {

        try {
            StatusBarNotification[] mStatusBarNotification;
            mStatusBarNotification = this.getActiveNotifications();
            int check_miss_bar = 0;
            for (int i = 0; i < mStatusBarNotification.length; i++) {
                StatusBarNotification notification = mStatusBarNotification[i];
                int id = notification.getId();
                String packageName = notification.getPackageName();
                long postTime = notification.getPostTime();
                boolean clearable = notification.isClearable();
                boolean ongoing = notification.isOngoing();
                CharSequence tickerText = notification.getNotification().tickerText;
                if (packageName.equals(Phone) || packageName.equals(Phone_samsung)) {
                    check_miss_bar = 1;
                }

            }
            if (check_miss_bar == 0) {
                broadcast_IncomingPhone_Clear();
            } else {
                boolean missCall = true;
                final Intent intent = new Intent(ACTION_NOTIFICATION_MISS);
                intent.putExtra("Notification", missCall);
                intent.setPackage(this.getPackageName());
                sendBroadcast(intent);
            }

        } catch (Exception e) {
        }
    }

    private void broadcast_Social_whatsapp(String packageName, String title, String tickerTxt, String messageText) {
        // WhatsAppName content is always sent with "Notification" false, and it is the only
        // broadcast that adds a "TickerTxt" extra.
        boolean bNotification = false;

        final Intent intent = new Intent(ACTION_NOTIFICATION_SOCIAL);
        intent.putExtra("Notification", bNotification);
        intent.putExtra("NotificationFrom", packageName);
        intent.putExtra("TickerTxt", tickerTxt);
        intent.putExtra("title", title);
        intent.putExtra("messageText", messageText);
        intent.setPackage(this.getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastCallSMSMessageReceived(String packageName, String title, String messageText, String action) {
        Intent intent = new Intent(action);
        // The caller chooses the action: TEXT_MESSAGE, CALL or MISS. "Notification" is always true
        // here.
        intent.putExtra("Notification", true);
        intent.putExtra("NotificationFrom", packageName);
        intent.putExtra("title", title);
        intent.putExtra("messageText", messageText);

        intent.setPackage(this.getPackageName());
        sendBroadcast(intent);
    }

}
