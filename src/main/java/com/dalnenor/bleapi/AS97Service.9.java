package com.dalnenor.bleapi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import java.text.Collator;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The service's inner receiver turns social-app notification broadcasts into device message
 * alerts. Each alert is tagged with a per-app messageType, and a caller name is parsed from the
 * ticker or the title.
 */
public class AS97Service extends Service {

    /**
     * This slf4j logger named "api_log" is separate from the android.util.Log calls used below.
     */
    private final Logger log = LoggerFactory.getLogger("api_log");

    private static final String TAG;

    private static char[] callerName;
    private static int messageType;
    private String messageText;

    /****************notification  *************/
    private String WhatsAppName = "com.whatsapp";
    private String FacebookMsgName = "com.facebook.orca";
    private String FacebookName = "com.facebook.katana";
    private String SkypeName = "com.skype.raider";
    private String TwitterName = "com.twitter.android";
    private String WeChatName = "com.tencent.mm";
    private String LinkedInName = "com.linkedin.android";
    private String InstagramName = "com.instagram.android";
    private String QQName = "com.tencent.mobileqqi";

    SharedPreferences sharedPrefNotificationSets;
    /**
     * These are sleep depth codes, where a higher value means deeper sleep. getValue returns the
     * stored integer, not the ordinal, so DEEPSLEEP has ordinal 0 but value 2.
     */
    public enum SleepType
    {
        DEEPSLEEP(2), LIGHTSLEEP(1), AWAKE(0);

        private int value;

        SleepType(int value)
        {
           this.value = value;
        }
        public int getValue()
        {
            return value;
        }
    }
    /**
     * This receiver is a non-static inner class, so it reads sharedPrefNotificationSets and writes
     * messageText on the enclosing service. Every branch reads sharedPrefNotificationSets, so it
     * must be assigned before any broadcast arrives.
     */
    public class OtherNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only this action with a NotificationFrom extra is handled. Any other broadcast
            // reaching this receiver is ignored.
            if (intent.getAction().equals("com.solviria.notification.social") && intent.hasExtra("NotificationFrom")) {
                String pkgName = intent.getStringExtra("NotificationFrom");
                Log.e("NotificationReceiver ", "pkgName: " + pkgName);
                log.debug(TAG + " : " + "Notification Listener request : " + "Package Name => " + pkgName);
                // The text is stored on the enclosing service's field, and a later broadcast
                // always replaces it.
                messageText = intent.getStringExtra("messageText");
                String title = intent.getStringExtra("title");

                // PRIMARY strength compares base letters only, so case and accent differences do
                // not affect the prefix matches below. All seventeen collators are rebuilt on
                // every broadcast, although only one or two of them are used for a given message.
                Collator skColl = Collator.getInstance(new Locale("sk", "SK"));
                skColl.setStrength(Collator.PRIMARY);
                Collator daColl = Collator.getInstance(new Locale("da", "DA"));
                daColl.setStrength(Collator.PRIMARY);
                Collator deColl = Collator.getInstance(new Locale("de", "DE"));
                deColl.setStrength(Collator.PRIMARY);
                Collator esColl = Collator.getInstance(new Locale("es", "ES"));
                esColl.setStrength(Collator.PRIMARY);
                Collator frColl = Collator.getInstance(new Locale("fr", "FR"));
                frColl.setStrength(Collator.PRIMARY);
                Collator itColl = Collator.getInstance(new Locale("it", "IT"));
                itColl.setStrength(Collator.PRIMARY);
                Collator nlColl = Collator.getInstance(new Locale("nl", "NL"));
                nlColl.setStrength(Collator.PRIMARY);
                Collator plColl = Collator.getInstance(new Locale("pl", "PL"));
                plColl.setStrength(Collator.PRIMARY);
                Collator ptColl = Collator.getInstance(new Locale("pt", "PT"));
                ptColl.setStrength(Collator.PRIMARY);
                Collator roColl = Collator.getInstance(new Locale("ro", "RO"));
                roColl.setStrength(Collator.PRIMARY);
                Collator slColl = Collator.getInstance(new Locale("sl", "SL"));
                slColl.setStrength(Collator.PRIMARY);
                Collator svColl = Collator.getInstance(new Locale("sv", "SV"));
                svColl.setStrength(Collator.PRIMARY);

                Collator bgColl = Collator.getInstance(new Locale("bg", "BG"));
                bgColl.setStrength(Collator.PRIMARY);
                Collator csColl = Collator.getInstance(new Locale("cs", "CS"));
                csColl.setStrength(Collator.PRIMARY);
                Collator fiColl = Collator.getInstance(new Locale("fi", "FI"));
                fiColl.setStrength(Collator.PRIMARY);
                Collator elColl = Collator.getInstance(new Locale("el", "EL"));
                elColl.setStrength(Collator.PRIMARY);
                Collator huColl = Collator.getInstance(new Locale("hu", "HU"));
                huColl.setStrength(Collator.PRIMARY);

                // The language code picks which localized prefix is stripped from the ticker and
                // is compared case-insensitively with two-letter codes. A language not listed
                // below clears whatsAppData, so the title is used instead.
                String lang = getDefaultLocale();

                // Package names are matched exactly against NotificationFrom. A package not listed
                // here gets nothing forwarded.
                if(pkgName.equals(WhatsAppName)) {

                    try{
                        messageType = 27;
                        String whatsAppData = "";
                        if(intent.hasExtra("TickerTxt")){
                            whatsAppData = intent.getStringExtra("TickerTxt");
                            if(!TextUtils.isEmpty(whatsAppData))
                            {
                                // This Hungarian ticker contains a '+'. The cut drops the first
                                // character and keeps at most the next 12. For example, a
                                // 20-character ticker keeps indices 1 to 12, and a 10-character
                                // one keeps indices 1 to 9.
                                if(whatsAppData.contains("+") && whatsAppData.contains("üzenete")) {
                                    if(whatsAppData.length()>13){
                                        whatsAppData = whatsAppData.substring(1, 13);
                                    }else whatsAppData = whatsAppData.substring(1);

                                    // \P{InBasic_Latin} matches every character outside U+0000 to
                                    // U+007F, so only ASCII characters remain after this replace.
                                    whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");


                                } else if(whatsAppData.contains("üzenete")) {

                                    if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", "")) {
                                        // This keeps the text before the keyword, so "Anna
                                        // üzenete" becomes "Anna " with the trailing space still
                                        // attached.
                                        whatsAppData = whatsAppData.substring(0, whatsAppData.indexOf("üzenete"));
                                    } else {
                                        whatsAppData = whatsAppData.substring(0, whatsAppData.indexOf("üzenete"));
                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                    }

                                } else if(huColl.compare("", "üzenete") == 0){

                                    if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", "")) {
                                        whatsAppData = whatsAppData.substring(0, whatsAppData.indexOf("üzenete"));
                                    } else {
                                        whatsAppData = whatsAppData.substring(0, whatsAppData.indexOf("üzenete"));
                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                    }

                                } else  {

                                    // '+' is escaped because split takes a regex, where '+' is a
                                    // quantifier. Only element 0 of the result is read, and only
                                    // in the Danish branch.
                                    String[] twoStringsWhatsApp = whatsAppData.split("\\+");
                                    int endPos = twoStringsWhatsApp[0].lastIndexOf(" ");

                                    if(endPos != -1) {
                                        twoStringsWhatsApp[0].substring(0, endPos);
                                    }
                                    // "Message from " is 13 characters long. When a '+' is present
                                    // the cut starts one character further in, at index 14.
                                    if(whatsAppData  .contains("Message from ") && whatsAppData.contains("+")) {
                                        whatsAppData = whatsAppData.substring(14, whatsAppData.length());
                                    } else if(whatsAppData.contains("Message from ")) {

                                        if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", whatsAppData)) {
                                            // For example, "Message from Anna" (17 characters)
                                            // becomes "Anna" after substring(13).
                                            whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                        } else {
                                            whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                            whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                        }

                                    } else {

                                        // Each language block follows one pattern. It cuts a
                                        // fixed-width prefix as wide as the localized literal,
                                        // compares it trimmed with that language's collator, and
                                        // on a match keeps the remainder. When the ticker contains
                                        // '+', the remainder starts one character further in. A
                                        // match without '+' strips non-ASCII unless isInputValid
                                        // accepts the remainder. No match leaves whatsAppData as
                                        // the full ticker.
                                        if(lang.equalsIgnoreCase("sk")) {

                                            // Both substrings need a ticker of at least 23
                                            // characters. A shorter one throws, and the catch
                                            // below still forwards a WhatsApp alert.
                                            String extractSlovakeShort = whatsAppData.substring(0, 22);
                                            String extractSlovakeFull = whatsAppData.substring(23, whatsAppData.length());

                                            if(skColl.compare(extractSlovakeShort.trim(), "\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(23, whatsAppData.length());
                                            } else if(skColl.compare(extractSlovakeShort.trim(), "\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractSlovakeFull)) {
                                                    whatsAppData = whatsAppData.substring(22, whatsAppData.length());

                                                } else {

                                                    if(skColl.compare(extractSlovakeShort.trim(), "\u202aSpr\u00e1va od pou\u017e\u00edvate\u013ea") == 0) {
                                                        whatsAppData = whatsAppData.substring(22, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");

                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("da")) {

                                            // "Besked fra" is 10 characters, so the 11-character
                                            // prefix also takes the following space, which trim
                                            // removes before the comparison.
                                            String extractEnglishShort = whatsAppData.substring(0, 11);
                                            String extractDanishFull = whatsAppData.substring(12, whatsAppData.length());

                                            // Unlike the other languages, the Danish '+' case
                                            // compares the text before the first '+' rather than
                                            // the fixed-width prefix, and it does not trim that
                                            // text first.
                                            if(daColl.compare(twoStringsWhatsApp[0], "Besked fra") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                            } else if(daColl.compare(extractEnglishShort.trim(), "Besked fra") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                } else {

                                                    if(daColl.compare(extractEnglishShort.trim(), "Besked fra") == 0) {
                                                        whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");

                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("de")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 13);
                                            String extractDanishFull = whatsAppData.substring(14, whatsAppData.length());

                                            if(deColl.compare(extractEnglishShort.trim(), "Nachricht von\u202a") == 0
                                                    && whatsAppData.contains("+")) {
                                                // With '+' the German cut is at 15, two past the
                                                // 13-character prefix, where the other languages go
                                                // one past.
                                                whatsAppData = whatsAppData.substring(15, whatsAppData.length());
                                            } else if(deColl.compare(extractEnglishShort.trim(), "Nachricht von") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                } else {

                                                    if(deColl.compare(extractEnglishShort.trim(), "Nachricht von\u202a") == 0) {
                                                        whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("es")) {

                                            // "Mensaje de" is 10 characters. The 11-wide prefix
                                            // holds it plus a space, and the remainder starts at
                                            // 11, or at 12 with '+'.
                                            String extractEnglishShort = whatsAppData.substring(0, 11);
                                            String extractDanishFull = whatsAppData.substring(12, whatsAppData.length());

                                            if(esColl.compare(extractEnglishShort.trim(), "Mensaje de") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                            } else if(esColl.compare(extractEnglishShort.trim(), "Mensaje de") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                } else {

                                                    if(esColl.compare(extractEnglishShort.trim(), "Mensaje de") == 0) {
                                                        whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("fr")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 11);
                                            String extractDanishFull = whatsAppData.substring(12, whatsAppData.length());

                                            if(frColl.compare(extractEnglishShort.trim(), "\u202aMessage de") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                            } else if(frColl.compare(extractEnglishShort.trim(), "\u202aMessage de") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                } else {

                                                    if(frColl.compare(extractEnglishShort.trim(), "\u202aMessage de") == 0) {
                                                        whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("it")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 13);
                                            String extractDanishFull = whatsAppData.substring(14, whatsAppData.length());

                                            if(itColl.compare(extractEnglishShort.trim(), "\u202aMessaggio da") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(14, whatsAppData.length());
                                            } else if(itColl.compare(extractEnglishShort.trim(), "\u202aMessaggio da") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                } else {

                                                    if(itColl.compare(extractEnglishShort.trim(), "\u202aMessaggio da") == 0) {
                                                        whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("nl")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 12);
                                            String extractDanishFull = whatsAppData.substring(13, whatsAppData.length());

                                            if(nlColl.compare(extractEnglishShort.trim(), "\u202aBericht van") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                            } else if(nlColl.compare(extractEnglishShort.trim(), "Bericht van") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                                } else {

                                                    if(nlColl.compare(extractEnglishShort.trim(), "Bericht van") == 0) {
                                                        whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("pl")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 13);
                                            String extractDanishFull = whatsAppData.substring(14, whatsAppData.length());

                                            if(plColl.compare(extractEnglishShort.trim(), "\u202a\u202aWiadomo\u015b\u0107 od") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(14, whatsAppData.length());
                                            } else if(plColl.compare(extractEnglishShort.trim(), "\u202aWiadomo\u015b\u0107 od") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                } else {

                                                    if(plColl.compare(extractEnglishShort.trim(), "\u202aWiadomo\u015b\u0107 od") == 0) {
                                                        whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("pt")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 12);
                                            String extractDanishFull = whatsAppData.substring(13, whatsAppData.length());

                                            if(ptColl.compare(extractEnglishShort.trim(), "\u202a\u202a\u202aMensagem de") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                            } else if(ptColl.compare(extractEnglishShort.trim(), "\u202aMensagem de") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                                } else {

                                                    if(ptColl.compare(extractEnglishShort.trim(), "\u202aMensagem de") == 0) {
                                                        whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("ro")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 12);
                                            String extractDanishFull = whatsAppData.substring(13, whatsAppData.length());

                                            if(roColl.compare(extractEnglishShort.trim(), "\u202a\u202a\u202a\u202aMesaj de la") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                            } else if(roColl.compare(extractEnglishShort.trim(), "\u202aMesaj de la") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                                } else {

                                                    if(roColl.compare(extractEnglishShort.trim(), "\u202a\u202aMesaj de la") == 0) {
                                                        whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("sl")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 13);
                                            String extractDanishFull = whatsAppData.substring(14, whatsAppData.length());

                                            if(slColl.compare(extractEnglishShort.trim(), "\u202a\u202a\u202a\u202aSporo\u010dilo od") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(14, whatsAppData.length());
                                            } else if(slColl.compare(extractEnglishShort.trim(), "Sporočilo od") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                } else {

                                                    if(slColl.compare(extractEnglishShort.trim(), "Sporočilo od") == 0) {
                                                        whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("sv")) {

                                            // "Meddelande från" is 15 characters, so the 16-wide
                                            // prefix includes the space after it. With '+' the
                                            // name starts at 17.
                                            String extractEnglishShort = whatsAppData.substring(0, 16);
                                            String extractDanishFull = whatsAppData.substring(17, whatsAppData.length());

                                            if(svColl.compare(extractEnglishShort.trim(), "Meddelande från") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(17, whatsAppData.length());
                                            } else if(svColl.compare(extractEnglishShort.trim(), "Meddelande från") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(16, whatsAppData.length());
                                                } else {

                                                    if(svColl.compare(extractEnglishShort.trim(), "Meddelande från") == 0) {
                                                        whatsAppData = whatsAppData.substring(16, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("bg")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 13);
                                            String extractDanishFull = whatsAppData.substring(14, whatsAppData.length());

                                            // "Съобщение от" is 12 characters, so the 13-wide
                                            // prefix holds it plus the following space.
                                            if(bgColl.compare(extractEnglishShort.trim(), "Съобщение от") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(14, whatsAppData.length());
                                            } else if(bgColl.compare(extractEnglishShort.trim(), "Съобщение от") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                } else {

                                                    if(bgColl.compare(extractEnglishShort.trim(), "Съобщение от") == 0) {
                                                        whatsAppData = whatsAppData.substring(13, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("cs")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 20);
                                            String extractDanishFull = whatsAppData.substring(21, whatsAppData.length());

                                            if(csColl.compare(extractEnglishShort.trim(), "\u202aZpr\u00e1va od u\u017eivatele") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(21, whatsAppData.length());
                                            } else if(csColl.compare(extractEnglishShort.trim(), "\u202aZpr\u00e1va od u\u017eivatele") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(20, whatsAppData.length());
                                                } else {

                                                    if(csColl.compare(extractEnglishShort.trim(), "\u202aZpr\u00e1va od u\u017eivatele") == 0) {
                                                        whatsAppData = whatsAppData.substring(20, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("fi")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 18);
                                            String extractDanishFull = whatsAppData.substring(19, whatsAppData.length());

                                            if(fiColl.compare(extractEnglishShort.trim(), "Viesti henkil\u00f6lt\u00e4") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(19, whatsAppData.length());
                                            } else if(fiColl.compare(extractEnglishShort.trim(), "\u202aViesti henkil\u00f6lt\u00e4") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(18, whatsAppData.length());
                                                } else {

                                                    if(fiColl.compare(extractEnglishShort.trim(), "\u202aViesti henkil\u00f6lt\u00e4") == 0) {
                                                        whatsAppData = whatsAppData.substring(18, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else if(lang.equalsIgnoreCase("el")) {

                                            String extractEnglishShort = whatsAppData.substring(0, 11);
                                            String extractDanishFull = whatsAppData.substring(12, whatsAppData.length());

                                            if(elColl.compare(extractEnglishShort.trim(), "Μήνυμα από") == 0
                                                    && whatsAppData.contains("+")) {
                                                whatsAppData = whatsAppData.substring(12, whatsAppData.length());
                                            } else if(elColl.compare(extractEnglishShort.trim(), "Μήνυμα από") == 0) {

                                                if(isInputValid("[A-Za-z0-9,\\s#\\-.]+", extractDanishFull)) {
                                                    whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                } else {

                                                    if(elColl.compare(extractEnglishShort.trim(), "\u202a\u039c\u03ae\u03bd\u03c5\u03bc\u03b1 \u03b1\u03c0\u03cc") == 0) {
                                                        whatsAppData = whatsAppData.substring(11, whatsAppData.length());
                                                        whatsAppData = whatsAppData.replaceAll("\\P{InBasic_Latin}", "");
                                                    }
                                                }
                                            }

                                        } else whatsAppData = "";

                                    }
                                }
                            }
                            else {
                                // An empty TickerTxt is logged and then treated like a missing
                                // one, so it falls through to the title fallback.
                                HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : " + TAG + " : " + "AS97 Whatsapp Notification "+ "c_name  empty: ", "Whatsapp ",1,true);

                                whatsAppData ="";
                            }
                        }
                        // callerName and messageType are static, so every service instance and
                        // every broadcast shares them. Each branch overwrites messageType before
                        // sending, so the most recent notification always decides the values.
                        callerName = whatsAppData.toCharArray();
                        // The title is the fallback whenever parsing produced nothing. That
                        // happens with no TickerTxt extra, with an unlisted language, or when a
                        // cut consumed the whole ticker. A null title gives an empty array.
                        if(callerName.length <= 0)
                        {
                            if(title!=null) {
                                callerName = title.toCharArray();
                            } else {
                                callerName = "".toCharArray();
                            }
                        }
                        // This logs the stored setting using the same default of 1 that the check
                        // below uses.
                        HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : " + TAG + " : " + "AS97 Whatsapp Notification ",  "sharedPrefNotificationSets AS97Messages : "+sharedPrefNotificationSets.getInt("AS97Messages",1),1,true);

                        // getInt defaults to 1, so a missing AS97Messages preference counts as
                        // enabled and only a stored 0 suppresses forwarding. Every package branch
                        // applies the same check before sending.
                        if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0)
                        {
                            HMLogger.writeDetailLogs(getApplicationContext(),"Detailed Logs : " + TAG + " : " + "AS97 Whatsapp Notification three empty : ", "messageType : " + messageType + " , callerName length : "+callerName.length,1,true);
                            // The second argument is the length of the third, which is 0 for an
                            // empty array.
                            sendMessageNotificationLowerLineDevice(
                                    messageType,
                                    "".toCharArray().length,
                                    "".toCharArray());
                        }

                    }
                    catch(Exception ex)
                    {
                        // Any exception in the WhatsApp parsing lands here, including
                        // StringIndexOutOfBoundsException from a ticker shorter than a fixed
                        // prefix width above. messageType was already set to 27 as the first
                        // statement of the try, so a WhatsApp alert is still sent. If the throw
                        // came before callerName was assigned, callerName keeps whatever the
                        // previous notification left in it.
                        log.error("Error while sending whatsApp Notification : "+ex.getMessage());
                        if(sharedPrefNotificationSets.getInt("AS97Messages",1)!= 0)
                        {
                            sendMessageNotificationLowerLineDevice(
                                    messageType,
                                    "".toCharArray().length,
                                    "".toCharArray());
                        }
                    }

                } else if(pkgName.equals(FacebookName)) {

                    // Each package maps to a fixed messageType: Facebook 22, Messenger 28, Skype
                    // 21, Twitter 23, WeChat 20, LinkedIn 24, Instagram 25, QQ 19 and WhatsApp 27.
                    // Unlike WhatsApp, these branches take the title directly and have no
                    // try/catch around them.
                    messageType = 22;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();
                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);
                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0)
                    {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }

                } else   if(pkgName.equals(FacebookMsgName))
                {

                    messageType = 28;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();

                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);
                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0) {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }

                }else if(pkgName.equals(SkypeName)) {

                    messageType = 21;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();

                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);
                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0) {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }

                } else  if(pkgName.equals(TwitterName))
                {

                    messageType = 23;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();

                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);

                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0) {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }
                } else if(pkgName.equals(WeChatName)) {

                    messageType = 20;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();

                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);
                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0) {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }
                } else if(pkgName.equals(LinkedInName)) {

                    messageType = 24;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();

                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);
                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0) {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }
                } else if(pkgName.equals(InstagramName)){

                    messageType = 25;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();

                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);
                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0) {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }

                } else   if(pkgName.equals(QQName)){

                    messageType = 19;

                    if(title!=null)
                    {
                        callerName = title.toCharArray();
                    }
                    else callerName = "".toCharArray();

                    Log.d("NotificationReceiver ", "pkgName: " + pkgName);

                    if(sharedPrefNotificationSets.getInt("AS97Messages",1) != 0) {
                        sendMessageNotificationLowerLineDevice(
                                messageType,
                                "".toCharArray().length,
                                "".toCharArray());
                    }

                }
            }

        }


    }

}
