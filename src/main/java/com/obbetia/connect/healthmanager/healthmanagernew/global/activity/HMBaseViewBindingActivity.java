/*
 * Gives the newer activities one fragment stack shown in mainFrameLayout, a shared toolbar, and
 * static state that fragments and other activities reach through getInstance() and the static
 * fields. Fragments are pushed with pushFrg and popped with removeFrg or onBackPressed; each
 * fragment revealed by a pop gets its last ToolbarBottomMenuControl replayed from toolbarOfTag,
 * then its addListeners and loadData run again. onCreate must run before onPostCreate, which calls
 * the HMViewBindingInterface hooks in a fixed order. The database helpers open and close the
 * DatabaseManager database around each query and read or reset the session fields in Constants.
 * NFC tags arrive through onNewIntent once startNFC has enabled foreground dispatch with the
 * pending intent built by initializeIntent.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.global.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.Manifest;
import android.content.ContentValues;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.provider.MediaStore;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import com.dalnenor.bleapi.BF720ScaleService;
import com.obbetia.connect.healthmanager.R;
import com.dalnenor.bleapi.events.GL50NFCDeviceConnected;
import com.obbetia.connect.healthmanager.core.events.BM75DeviceConnected;
import com.obbetia.connect.healthmanager.core.events.BM75DeviceDisconnected;
import com.obbetia.connect.healthmanager.core.events.OverviewDataUpdateEvent;
import com.google.gson.Gson;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.bean.DeviceClass;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.interfaces.HMViewBindingInterface;
import com.obbetia.connect.healthmanager.healthmanagernew.nfc.NfcBloodPressureData;
import com.obbetia.connect.healthmanager.healthmanagernew.nfc.NfcGlucoseData;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleForActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMScaleKeepWeightWarningDialogFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.obbetia.connect.healthmanager.nfc.DataDevice;
import com.obbetia.connect.healthmanager.nfc.NFCCommand;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.TimeZone;

/**
 * Base of the new activities. It hosts one stack of fragments in R.id.mainFrameLayout, the toolbar
 * of common_toolbar_frame (back icon and text, title, logo, right text and icon) and the state the
 * fragments share: the device classes of the cockpit, the progress dialog, the bound BF720 and
 * DM20 services and the NFC adapter. Subclasses set their layout in onCreate; the
 * HMViewBindingInterface hooks then run in order in onPostCreate.
 */
public abstract class HMBaseViewBindingActivity extends HMActivity implements HMViewBindingInterface {

    /**
     * Log tag passed to App.debug and App.error by the helpers here, with the caller's from text
     * added to each message.
     */
    public static final String TAG = HMBaseViewBindingActivity.class.getSimpleName();

    /** The activity created or resumed last. */
    public static HMBaseViewBindingActivity instance;
    /**
     * Shared by all activities; while it is showing, isBackPressedRequire makes onBackPressed
     * return before the top fragment is asked.
     */
    public static ProgressDialog progressDialog;
    /** The cockpit's device classes, in their default order until the user's configuration is loaded. */
    public static ArrayList<DeviceClass> deviceClasses = defaultDeviceClasses();
    /**
     * deleteUser sets this back to true when it resets deviceClasses to the default list.
     */
    public static boolean isRequireLoadDeviceClassCategory = true;
    /**
     * Fetched lazily by startNFC; it stays null on a phone without NFC, and then foreground
     * dispatch is never enabled.
     */
    public static NfcAdapter mNfcAdapter;
    /**
     * Built by initializeIntent for one activity class; startNFC does nothing until it is set, and
     * because it is static, the last activity to call initializeIntent is the one tags are sent
     * to.
     */
    public static PendingIntent nfcPendingIntent;
    /**
     * Static, so every activity sees the same service instance and the same connection objects
     * below.
     */
    public static BF720ScaleService bf720ScaleService;
    public static com.dalnenor.bleapi.DM20WaterService dm20WaterService;
    public static ServiceConnection dm20ServiceConnection;
    public static ServiceConnection bf720ServiceConnection;
    public static String fileZipPathContactUs;
    public static String fileZipECGMeasurement;
    public static boolean isMailSend;

    /**
     * Mirrors what the FragmentManager holds in mainFrameLayout: index 0 is the cockpit and peek()
     * is the fragment on screen. Only pushFrg and removeFrg change it, each inside the transaction
     * that adds or removes the same fragments, so the two stay in step.
     */
    public Stack<Fragment> frgStack = new Stack<>();
    public BleForActivity bleForActivity;
    public BleApi mBleApi;
    public HMImageView ivToolbarBack, ivToolbarBeaurerLogo, ivToolbarInfo, ivToolbarLeft, ivToolbarProfilePic;
    public HMTextView tvToolbarTitle, tvToolbarBack, tvToolbarRight;
    public View toolbar;
    public AlertDialog alertDialogForConnectionFailed;
    /**
     * Created in onCreate, so the hooks called from onPostCreate can already use it.
     */
    public HMSharedPreferences sharedPref;
    /**
     * deleteUser sets it back to null together with the Constants session fields.
     */
    public UserDetails currentUserDetail;
    public boolean isAddNewAccount;
    public boolean deviceLocationPermissionAsked;
    public boolean isScreenOrientationPortrait = true;
    /** The state the activity was created with (null on a fresh start). */
    protected Bundle savedInstanceState;
    /**
     * True between onResume and onPause.
     */
    private boolean isRunning;
    /**
     * Set just before the background read of a tag starts and cleared in onPostExecute, so
     * readNfcTag ignores any tag delivered while a read is still running.
     */
    private boolean isNfcReading;
    /** The last toolbar set up for each fragment tag, shown again when that fragment is on top again. */
    private final Map<String, ToolbarBottomMenuControl> toolbarOfTag = new HashMap<>();

    /**
     * Takes the DeviceClassesName constants in declaration order and stops at the first one after
     * WaterClass. Each class is added as enabled (true), with its getPositionInList value passed
     * for both position arguments. It runs once for the static field and again in deleteUser, so
     * the next user starts from the same list.
     */
    private static ArrayList<DeviceClass> defaultDeviceClasses() {
        ArrayList<DeviceClass> list = new ArrayList<>();
        for (Enumeration.DeviceClassesName name : Enumeration.DeviceClassesName.values()) {
            // break rather than continue: the rule depends on the enum's declaration order, and
            // every constant declared after WaterClass is left out.
            if (name.ordinal() > Enumeration.DeviceClassesName.WaterClass.ordinal())
                break;
            list.add(new DeviceClass(name.getDeviceClassNameForCockpit(), true, name.getPositionInList(), name.getPositionInList()));
        }
        return list;
    }

    /**
     * Returns the activity created or resumed most recently; the value is null until some onCreate
     * has run.
     */
    public static HMBaseViewBindingActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that subclasses can tell a fresh start (null) from a re-creation after the hooks
        // run.
        this.savedInstanceState = savedInstanceState;
        // Both references are claimed before the subclass's onCreate goes on, so code that calls
        // getInstance during setup already reaches this activity.
        instance = this;
        App.actCurrent = this;
        sharedPref = new HMSharedPreferences(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after the subclass's onCreate has set its layout. That is why initViews can find
        // the toolbar views here.
        super.onPostCreate(savedInstanceState);
        // The order matters: initViews looks up the views, postInitViews and addListeners then use
        // them, and loadData comes last, when every listener is in place.
        initVariables();
        initViews();
        postInitViews();
        addListeners();
        loadData();
    }

    @Override
    protected void onResume() {
        // Another activity may have taken instance and App.actCurrent while this one was covered;
        // resuming claims them back.
        super.onResume();
        isRunning = true;
        instance = this;
        App.actCurrent = this;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so anything triggered during the pause already sees the
        // activity as not running.
        isRunning = false;
        super.onPause();
    }

    /**
     * Empty default; a subclass overrides it to set fields before initViews runs.
     */
    @Override
    public void initVariables() {
    }

    /** Looks up the toolbar views of the layout; a layout without a toolbar leaves them null. */
    @Override
    public void initViews() {
        ivToolbarBack = findViewById(R.id.ivToolbarBack);
        ivToolbarBeaurerLogo = findViewById(R.id.ivToolbarBeaurerLogo);
        ivToolbarInfo = findViewById(R.id.ivToolbarInfo);
        ivToolbarLeft = findViewById(R.id.ivToolbarLeft);
        ivToolbarProfilePic = findViewById(R.id.ivToolbarProfilePic);
        tvToolbarTitle = findViewById(R.id.tvToolbarTitle);
        tvToolbarBack = findViewById(R.id.tvToolbarBack);
        tvToolbarRight = findViewById(R.id.tvToolbarRight);
        toolbar = findViewById(R.id.toolbar);
    }

    /**
     * This form is for fragments, which look up views inside their own view; the activity version
     * above uses the window.
     */
    @Override
    public void initViews(View view) {
    }

    /**
     * pushFrg, removeFrg, show and startNFC return early while this is true, so nothing is
     * committed or shown on an activity that is finishing or destroyed.
     */
    public boolean isActivityNotRunning() {
        return isFinishing() || isDestroyed();
    }

    /** Back presses go to the activity only when no dialog of the activity is showing. */
    public boolean isBackPressedRequire() {
        // Only the static progressDialog is checked: a null dialog or one that is hidden lets the
        // press through.
        return progressDialog == null || !progressDialog.isShowing();
    }

    /**
     * Asks the top fragment first (false keeps it); then pops it, or as many as its
     * removeFrgWithBackPressedCount asks (a tracker lost on a settings screen leaves its menu too),
     * and the activity finishes when the last one is gone.
     */
    @Override
    public void onBackPressed() {
        // Short-circuit order: while the progress dialog shows, the top fragment's onBackPressed
        // is not called at all, so its side effects do not happen either.
        if (!isBackPressedRequire() || !topFragmentLetsBackThrough())
            return;
        // With more than one fragment, backCount can never reach the bottom one. With a single
        // fragment left, back finishes the activity rather than leaving an empty frame.
        if (frgStack.size() > 1) {
            removeFrg(this, backCount());
        } else {
            finish();
        }
    }

    /** How many fragments back pops: the top one's removeFrgWithBackPressedCount (at least one), never the last. */
    public int backCount() {
        // Needs a non-empty stack, because peek throws EmptyStackException otherwise;
        // onBackPressed calls it only when more than one fragment is stacked. A top fragment that
        // is not an HMBaseViewBindingFragment counts as 1.
        int count = frgStack.peek() instanceof HMBaseViewBindingFragment ? ((HMBaseViewBindingFragment) frgStack.peek()).removeFrgWithBackPressedCount : 1;
        // Clamped to at least 1 and at most size minus 1. For example, a stack of 3 whose top asks
        // for 5 gives min(max(5,1), 2) = 2, so two fragments pop and the cockpit stays; a request
        // of 0 becomes 1.
        return Math.min(Math.max(count, 1), frgStack.size() - 1);
    }

    /** The top fragment's own back handling: false when it keeps the back press. */
    public boolean topFragmentLetsBackThrough() {
        // An empty stack, or a top fragment of another class, lets the press through. Otherwise
        // the fragment's own onBackPressed decides, and it runs before anything is popped.
        return frgStack.isEmpty() || !(frgStack.peek() instanceof HMBaseViewBindingFragment)
                || ((HMBaseViewBindingFragment) frgStack.peek()).onBackPressed();
    }

    // ---- fragment stack ----

    private static String tagOf(Fragment frg, String tag) {
        // A null or empty tag falls back to the class's simple name. Two instances of one class
        // pushed without tags therefore share a tag, and removeFrg by name, which searches from
        // the top, matches the upper one.
        return tag != null && !tag.isEmpty() ? tag : frg.getClass().getSimpleName();
    }

    /**
     * Shows frg in mainFrameLayout under tag (its class name when null), after popping popCount
     * fragments off the stack. With addToStack false the top fragment is replaced.
     */
    public void pushFrg(HMBaseViewBindingActivity activity, Fragment frg, Bundle bundle, String tag, boolean addToStack, int popCount) {
        // Nothing is queued for a null activity, a null fragment or an activity that is not
        // running; frgStack is left unchanged as well.
        if (activity == null || frg == null || activity.isActivityNotRunning())
            return;
        // Arguments are set only on a fragment the manager does not hold yet, and only when it has
        // none. A bundle passed for a fragment that already has arguments is dropped rather than
        // merged.
        if (bundle != null && frg.getArguments() == null && !frg.isAdded())
            frg.setArguments(bundle);
        FragmentManager fm = activity.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        // The pops stop early if the stack empties, and every popped fragment is removed in the
        // same transaction that adds frg.
        for (int i = 0; i < popCount && !activity.frgStack.isEmpty(); i++)
            ft.remove(activity.frgStack.pop());
        // Replacing counts as one more pop. For example, popCount 1 with addToStack false removes
        // two fragments before frg is added on top of the third.
        if (!addToStack && !activity.frgStack.isEmpty())
            ft.remove(activity.frgStack.pop());
        // A covered screen pauses and resumes when it is shown again (its onResume uploads the
        // changes made on the screens above it).
        if (!activity.frgStack.isEmpty())
            ft.hide(activity.frgStack.peek()).setMaxLifecycle(activity.frgStack.peek(), Lifecycle.State.STARTED);
        // A removed fragment keeps the cap it had while covered; one pushed again resumes as it did the first time.
        ft.add(R.id.mainFrameLayout, frg, tagOf(frg, tag)).setMaxLifecycle(frg, Lifecycle.State.RESUMED);
        // Pushed only after the add has been queued, so frgStack and the transaction describe the
        // same stack once the commit runs.
        activity.frgStack.push(frg);
        // Allowing state loss lets a push coming from a late callback, after onSaveInstanceState,
        // go through without an exception; such a change is simply not part of any saved state.
        ft.commitAllowingStateLoss();
        // Runs the transaction now, so the new fragment's view and lifecycle are in place before
        // the caller goes on; openFragmentJustAfterCockpit relies on this when it pushes right
        // after popping.
        fm.executePendingTransactions();
    }

    /**
     * The overloads below default the tag to the class name and popCount to 0; those without an
     * activity parameter act on this activity.
     */
    public void pushFrg(HMBaseViewBindingActivity activity, Fragment frg, Bundle bundle, String tag, boolean addToStack) {
        pushFrg(activity, frg, bundle, tag, addToStack, 0);
    }

    public void pushFrg(HMBaseViewBindingActivity activity, Fragment frg, Bundle bundle, boolean addToStack, int popCount) {
        pushFrg(activity, frg, bundle, null, addToStack, popCount);
    }

    public void pushFrg(HMBaseViewBindingActivity activity, Fragment frg, Bundle bundle, boolean addToStack) {
        pushFrg(activity, frg, bundle, null, addToStack, 0);
    }

    public void pushFrg(HMBaseViewBindingActivity activity, Fragment frg, boolean addToStack) {
        pushFrg(activity, frg, null, null, addToStack, 0);
    }

    public void pushFrg(Fragment frg, Bundle bundle, String tag, boolean addToStack) {
        pushFrg(this, frg, bundle, tag, addToStack, 0);
    }

    public void pushFrg(Fragment frg, Bundle bundle, boolean addToStack) {
        pushFrg(this, frg, bundle, null, addToStack, 0);
    }

    /** Pops count fragments and shows the one below them again. */
    public void removeFrg(HMBaseViewBindingActivity activity, int count) {
        // Unlike pushFrg, a null or finishing activity is the only guard; a count of 0 still
        // re-shows and reloads the current top.
        if (activity == null || activity.isActivityNotRunning())
            return;
        FragmentManager fm = activity.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        // A count larger than the stack simply empties it. For example, a count of 5 on 3
        // fragments removes all 3, and nothing is shown or reloaded afterwards.
        for (int i = 0; i < count && !activity.frgStack.isEmpty(); i++)
            ft.remove(activity.frgStack.pop());
        // Undoes the hide and the STARTED cap that pushFrg put on this fragment when it was
        // covered, so it resumes again.
        if (!activity.frgStack.isEmpty())
            ft.show(activity.frgStack.peek()).setMaxLifecycle(activity.frgStack.peek(), Lifecycle.State.RESUMED);
        ft.commitAllowingStateLoss();
        // Executed before the toolbar is replayed and before loadData, so the revealed fragment is
        // already shown and resumed when its hooks run.
        fm.executePendingTransactions();
        if (!activity.frgStack.isEmpty()) {
            Fragment top = activity.frgStack.peek();
            // Looks up the toolbar by the tag given at push time, which defaults to the class
            // name. If no ToolbarBottomMenuControl was registered under that tag, the toolbar
            // keeps whatever the popped screen set.
            activity.handleToolbarBottomMenu(activity, top.getTag());
            // The toolbar's views are the activity's: the revealed fragment takes them back.
            if (top instanceof HMViewBindingInterface && top.getView() != null) {
                ((HMViewBindingInterface) top).addListeners();
                ((HMViewBindingInterface) top).loadData();
            }
        }
    }

    /** Pops the fragments above the one tagged frgName, which gets bundle as new arguments. */
    public void removeFrg(HMBaseViewBindingActivity activity, String frgName, Bundle bundle) {
        // Searches from the top down and compares tags only. If no fragment carries frgName, or
        // frgName is null, nothing is popped and the bundle is not applied.
        if (activity == null)
            return;
        int count = 0;
        // count is the number of fragments above index i. For example, with [cockpit, A, B, C] and
        // frgName "A", the search reaches i=1 with count 2, so C and B pop and A is shown.
        for (int i = activity.frgStack.size() - 1; i >= 0; i--, count++) {
            if (frgName != null && frgName.equals(activity.frgStack.get(i).getTag())) {
                // The bundle is merged only into existing arguments; a fragment whose arguments
                // are null keeps them null and ignores the bundle.
                if (bundle != null && activity.frgStack.get(i).getArguments() != null)
                    activity.frgStack.get(i).getArguments().putAll(bundle);
                removeFrg(activity, count);
                return;
            }
        }
    }

    public boolean isCurrentFragment(String tag) {
        // Compares against the fragment manager's tag of the top fragment, which is the tag or
        // class name chosen in pushFrg.
        return !frgStack.isEmpty() && tag != null && tag.equals(frgStack.peek().getTag());
    }

    /** Pops everything above the cockpit (the bottom of the stack). */
    public void openCockpit(HMBaseViewBindingActivity activity, Bundle bundle) {
        if (activity == null)
            return;
        // Pops size minus 1, which leaves only the bottom fragment. With a single fragment the
        // count is 0, and the cockpit merely gets its toolbar replayed and loadData called again.
        removeFrg(activity, activity.frgStack.size() - 1);
    }

    public void openFragmentJustAfterCockpit(HMBaseViewBindingActivity activity, Fragment frg, String tag, Bundle bundle) {
        if (activity == null)
            return;
        // The first step brings back the cockpit with its toolbar and loadData; only then is frg
        // pushed on top of it, which leaves the stack as [cockpit, frg].
        activity.removeFrg(activity, activity.frgStack.size() - 1);
        // addToStack true, so the cockpit stays underneath, hidden and capped at STARTED until frg
        // is popped.
        activity.pushFrg(activity, frg, bundle, tag, true, 0);
    }

    /**
     * Uses the class name of frg as its tag.
     */
    public void openFragmentJustAfterCockpit(HMBaseViewBindingActivity activity, Fragment frg, Bundle bundle) {
        openFragmentJustAfterCockpit(activity, frg, null, bundle);
    }

    /** Opens frg above the cockpit and then pops popCount of the fragments above it. */
    public void openFragmentJustAfterCockpit(HMBaseViewBindingActivity activity, Fragment frg, Bundle bundle, int popCount) {
        // popCount is counted from the top of the stack after frg has been pushed, and removeFrg
        // replays the toolbar of whichever fragment ends up on top.
        openFragmentJustAfterCockpit(activity, frg, null, bundle);
        if (popCount > 0 && activity != null)
            activity.removeFrg(activity, popCount);
    }

    // ---- toolbar ----

    /** Shows again the toolbar that was last set up for the fragment tagged tag. */
    public void handleToolbarBottomMenu(HMBaseViewBindingActivity activity, String tag) {
        // A tag that was never registered finds nothing, and the toolbar stays as it is.
        ToolbarBottomMenuControl control = activity.toolbarOfTag.get(tag);
        if (control != null)
            control.handleToolbarBottomMenu();
    }

    /**
     * The toolbar and bottom menu of one screen: bottom menu, profile picture, logo, title, left
     * icon, back icon, back text, right icon and right text, each shown or hidden.
     */
    public static class ToolbarBottomMenuControl {
        private final HMBaseViewBindingActivity activity;
        private final String tag, title, backText, rightText;
        private final boolean showBottomMenu, showProfilePic, showLogo, showTitle, showIconLeft, showBack, showBackText, showIconRight, showTextRight;
        /**
         * Drawable resource ids; the shorter constructor fills in the back arrow and the info
         * icon.
         */
        private final int backIcon, rightIcon;

        public ToolbarBottomMenuControl(HMBaseViewBindingActivity activity, String tag, String title, boolean showBottomMenu,
                                        boolean showProfilePic, boolean showLogo, boolean showTitle, boolean showIconLeft,
                                        boolean showBack, boolean showBackText, String backText, boolean showIconRight,
                                        boolean showTextRight, String rightText) {
            // Defaults the back icon to icon_toolbar_backarrow and the right icon to ico_info.
            this(activity, tag, title, showBottomMenu, showProfilePic, showLogo, showTitle, showIconLeft, showBack,
                    R.drawable.icon_toolbar_backarrow, showBackText, backText, showIconRight, R.drawable.ico_info, showTextRight, rightText);
        }

        public ToolbarBottomMenuControl(HMBaseViewBindingActivity activity, String tag, String title, boolean showBottomMenu,
                                        boolean showProfilePic, boolean showLogo, boolean showTitle, boolean showIconLeft,
                                        boolean showBack, int backIcon, boolean showBackText, String backText,
                                        boolean showIconRight, int rightIcon, boolean showTextRight, String rightText) {
            this.activity = activity;
            this.tag = tag;
            this.title = title;
            this.showBottomMenu = showBottomMenu;
            this.showProfilePic = showProfilePic;
            this.showLogo = showLogo;
            this.showTitle = showTitle;
            this.showIconLeft = showIconLeft;
            this.showBack = showBack;
            this.backIcon = backIcon;
            this.showBackText = showBackText;
            this.backText = backText;
            this.showIconRight = showIconRight;
            this.rightIcon = rightIcon;
            this.showTextRight = showTextRight;
            this.rightText = rightText;
        }

        /**
         * Registers itself under its tag first, replacing any earlier control for that tag, so
         * that removeFrg can later replay the most recent setup when this screen is on top again.
         */
        public void handleToolbarBottomMenu() {
            // A control built without an activity does nothing and is never registered.
            if (activity == null)
                return;
            activity.toolbarOfTag.put(tag, this);
            // Makes sure the toolbar is visible, in case an earlier screen called hideToolbar.
            activity.showToolbar();
            activity.showBottomMenu(showBottomMenu);
            activity.setVisibilityToolbarProfilePic(showProfilePic);
            activity.showHideToolbarObbetiaLogo(showLogo);
            // The title text is written only when it is to be shown, so a hidden title keeps its
            // previous text.
            if (showTitle)
                activity.setToolbarTitle(title);
            activity.showHideToolbarTitle(showTitle);
            activity.showHideToolbarIconLeft(showIconLeft);
            // showBackButton has no form that hides, so a hidden back arrow is set to GONE on the
            // view directly.
            if (showBack)
                activity.showBackButton(backIcon);
            else if (activity.ivToolbarBack != null)
                activity.ivToolbarBack.setVisibility(View.GONE);
            // The back text is always written, even when its view is hidden, so a later
            // showBackButtonAndText() reveals this screen's text.
            setText(activity.tvToolbarBack, showBackText, backText);
            // As with the title, the icon is replaced only when it is to be shown; the next line
            // then shows or hides it.
            if (showIconRight)
                activity.setToolbarIconRight(rightIcon);
            activity.showHideToolbarIconRight(showIconRight);
            setText(activity.tvToolbarRight, showTextRight, rightText);
        }

        private static void setText(HMTextView view, boolean show, String text) {
            // A layout without this view is skipped silently.
            if (view == null)
                return;
            view.setText(text);
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The method form: sets up and shows the toolbar at once. */
    public void ToolbarBottomMenuControl(HMBaseViewBindingActivity activity, String tag, String title, boolean showBottomMenu,
                                         boolean showProfilePic, boolean showLogo, boolean showTitle, boolean showIconLeft,
                                         boolean showBack, boolean showBackText, String backText, boolean showIconRight,
                                         boolean showTextRight, String rightText) {
        // Builds the control and applies it at once; applying also registers it in toolbarOfTag
        // for later pops.
        new ToolbarBottomMenuControl(activity, tag, title, showBottomMenu, showProfilePic, showLogo, showTitle, showIconLeft,
                showBack, showBackText, backText, showIconRight, showTextRight, rightText).handleToolbarBottomMenu();
    }

    /**
     * Same as above, with explicit back and right icon resources.
     */
    public void ToolbarBottomMenuControl(HMBaseViewBindingActivity activity, String tag, String title, boolean showBottomMenu,
                                         boolean showProfilePic, boolean showLogo, boolean showTitle, boolean showIconLeft,
                                         boolean showBack, int backIcon, boolean showBackText, String backText,
                                         boolean showIconRight, int rightIcon, boolean showTextRight, String rightText) {
        new ToolbarBottomMenuControl(activity, tag, title, showBottomMenu, showProfilePic, showLogo, showTitle, showIconLeft,
                showBack, backIcon, showBackText, backText, showIconRight, rightIcon, showTextRight, rightText).handleToolbarBottomMenu();
    }

    /** The dashboard shows its bottom menu here; other activities have none. */
    public void showBottomMenu(boolean show) {
    }

    /**
     * Null-safe, because layouts without a toolbar leave these fields null; GONE collapses the
     * view's space, unlike INVISIBLE.
     */
    private static void setVisible(View view, boolean show) {
        if (view != null)
            view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Setting a title also makes it visible, whatever showHideToolbarTitle set before.
     */
    public void setToolbarTitle(String title) {
        if (tvToolbarTitle != null) {
            tvToolbarTitle.setText(title);
            tvToolbarTitle.setVisibility(View.VISIBLE);
        }
    }

    /** The title with a drawable (0 for none) before it. */
    public void setToolbarTitle(String title, int drawableLeft) {
        // A drawableLeft of 0 clears any drawable that an earlier call set.
        setToolbarTitle(title);
        if (tvToolbarTitle != null)
            tvToolbarTitle.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, 0, 0, 0);
    }

    public void showToolbar() {
        setVisible(toolbar, true);
    }

    public void hideToolbar() {
        setVisible(toolbar, false);
    }

    public void showHideToolbarTitle(boolean show) {
        setVisible(tvToolbarTitle, show);
    }

    /**
     * Shows or hides the logo view ivToolbarBeaurerLogo.
     */
    public void showHideToolbarObbetiaLogo(boolean show) {
        setVisible(ivToolbarBeaurerLogo, show);
    }

    public void setVisibilityToolbarProfilePic(boolean show) {
        setVisible(ivToolbarProfilePic, show);
    }

    public void showHideToolbarTextRight(boolean show) {
        setVisible(tvToolbarRight, show);
    }

    /**
     * The right icon is the ivToolbarInfo view; setToolbarIconRight changes its image.
     */
    public void showHideToolbarIconRight(boolean show) {
        setVisible(ivToolbarInfo, show);
    }

    public void showHideToolbarIconLeft(boolean show) {
        setVisible(ivToolbarLeft, show);
    }

    public void setToolbarIconRight(int resId) {
        if (ivToolbarInfo != null)
            ivToolbarInfo.setImageResource(resId);
    }

    public void setToolbarIconLeft(int resId) {
        if (ivToolbarLeft != null)
            ivToolbarLeft.setImageResource(resId);
    }

    /**
     * Changes the image and shows it in one step; hiding is done with hideBackButtonAndText or by
     * the toolbar control.
     */
    public void showBackButton(int resId) {
        if (ivToolbarBack != null) {
            ivToolbarBack.setImageResource(resId);
            ivToolbarBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows both views with whatever image and text they already hold.
     */
    public void showBackButtonAndText() {
        setVisible(ivToolbarBack, true);
        setVisible(tvToolbarBack, true);
    }

    public void showBackButtonAndText(String text, int resId) {
        showBackButton(resId);
        if (tvToolbarBack != null)
            tvToolbarBack.setText(text);
        setVisible(tvToolbarBack, true);
    }

    public void hideBackButtonAndText() {
        setVisible(ivToolbarBack, false);
        setVisible(tvToolbarBack, false);
    }

    public void setStatusBarColor(int colorRes) {
        // colorRes is a color resource id, resolved here to the color value the window needs.
        getWindow().setStatusBarColor(getResources().getColor(colorRes));
    }

    public void setDividerColor(android.widget.NumberPicker picker, int color) {
        if (picker == null)
            return;
        // If the reflection fails, the error is logged and the picker keeps its own divider; the
        // height below is still applied.
        try {
            // NumberPicker draws its selection lines with this drawable and has no setter for it.
            java.lang.reflect.Field divider = android.widget.NumberPicker.class.getDeclaredField("mSelectionDivider");
            divider.setAccessible(true);
            divider.set(picker, new android.graphics.drawable.ColorDrawable(color));
            picker.invalidate();
        } catch (ReflectiveOperationException e) {
            App.error(TAG, "setDividerColor", e);
        }
        // setSelectionDividerHeight exists from Android Q on and takes pixels, so the lines are 2
        // px thick on those versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q)
            picker.setSelectionDividerHeight(2);
    }

    // ---- dialogs ----

    /** Shows a Dialog, AlertDialog.Builder, PopupWindow-less dialog fragment; false when nothing was shown. */
    public boolean show(String from, Object object) {
        try {
            // A null object, or an activity that is finishing or destroyed, shows nothing and
            // returns false.
            if (object == null || isActivityNotRunning())
                return false;
            // AlertDialog is a Dialog, so a built AlertDialog takes this first branch; a Builder
            // creates and shows its dialog in one call.
            if (object instanceof Dialog) {
                ((Dialog) object).show();
            } else if (object instanceof AlertDialog.Builder) {
                ((AlertDialog.Builder) object).show();
            } else if (object instanceof androidx.appcompat.app.AlertDialog.Builder) {
                ((androidx.appcompat.app.AlertDialog.Builder) object).show();
            } else if (object instanceof DialogFragment) {
                ((DialogFragment) object).show(getSupportFragmentManager(), from);
            } else {
                // Any other type, including a framework android.app.DialogFragment, is reported as
                // not shown.
                return false;
            }
            return true;
        } catch (Exception ex) {
            // An exception from showing is logged under from plus "_show" and reported as false
            // rather than thrown.
            App.error(TAG, from + "_show", ex);
            return false;
        }
    }

    public boolean show(String from, Object object, android.app.FragmentManager fragmentManager) {
        // Uses from as the fragment tag as well.
        return show(from, object, fragmentManager, from);
    }

    public boolean show(String from, Object object, android.app.FragmentManager fragmentManager, String tag) {
        try {
            // Only a framework DialogFragment with a manager is shown here; with a null manager it
            // falls through to the general show, which returns false for that type.
            if (object instanceof android.app.DialogFragment && fragmentManager != null) {
                ((android.app.DialogFragment) object).show(fragmentManager, tag);
                return true;
            }
        } catch (Exception ex) {
            App.error(TAG, from + "_show", ex);
            return false;
        }
        return show(from, object);
    }

    /** Dismisses a dialog, dialog interface, dialog fragment or popup window that is showing. */
    public boolean dismiss(String from, Object object) {
        try {
            // Checked before DialogInterface, because every Dialog is one; a Dialog that is not
            // showing returns false and is left untouched.
            if (object instanceof Dialog) {
                if (!((Dialog) object).isShowing())
                    return false;
                ((Dialog) object).dismiss();
            } else if (object instanceof DialogInterface) {
                ((DialogInterface) object).dismiss();
            } else if (object instanceof DialogFragment) {
                ((DialogFragment) object).dismissAllowingStateLoss();
            } else if (object instanceof android.app.DialogFragment) {
                ((android.app.DialogFragment) object).dismissAllowingStateLoss();
            } else if (object instanceof PopupWindow) {
                ((PopupWindow) object).dismiss();
            } else {
                // null and unknown types land here and return false.
                return false;
            }
            return true;
        } catch (Exception ex) {
            App.error(TAG, from + "_dismiss", ex);
            return false;
        }
    }

    // ---- activities and the application ----

    public void startActivityWithAnimation(Intent intent) {
        startActivity(intent);
        // Called straight after startActivity, so the fade animations apply to this transition.
        overridePendingTransition(R.anim.fade_in_new, R.anim.fade_out_new);
    }

    public void finishAffinity(String from) {
        App.debug(TAG, "finishAffinity from:" + from);
        finishAffinity();
    }

    /** Finishes the current activity; with restart the app starts again from the launcher. */
    public static void finishActivity(String from, boolean restart) {
        App.debug(TAG, "finishActivity from:" + from);
        // With restart, the launch intent of the package is started in a fresh task; otherwise
        // only the activity in instance finishes, whichever activity called this.
        if (restart) {
            restartApplication(from);
        } else if (instance != null) {
            instance.finish();
        }
    }

    /** Starts the launcher activity (SplashActivity) in a new task and closes the activities of the old one. */
    public static void restartApplication(String from) {
        App.debug(TAG, "restartApplication from:" + from);
        // Falls back to App.actCurrent; with neither set, the call does nothing.
        Context context = instance != null ? instance : App.actCurrent;
        if (context == null)
            return;
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null)
            return;
        // NEW_TASK together with CLEAR_TASK starts the launch activity in a new task and clears
        // the old task's activities.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // Also finishes the activities below instance that share its affinity.
        if (instance != null)
            instance.finishAffinity();
    }

    public static void hideSoftKeyboard(FragmentActivity activity, View view) {
        if (activity == null)
            return;
        // Without an explicit view, the focused view's window token is used; with no focus at all,
        // nothing happens.
        View target = view != null ? view : activity.getCurrentFocus();
        if (target != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
        }
    }

    public void hideSoftKeyboard(View view) {
        hideSoftKeyboard(this, view);
    }

    public void hideSoftKeyboard() {
        hideSoftKeyboard(this, null);
    }

    public static void setDateFormats(String dateFormat) {
        // A null or empty format leaves the previous Constants.DATE_FORMAT in place.
        if (dateFormat != null && !dateFormat.isEmpty())
            Constants.DATE_FORMAT = dateFormat;
    }

    /** Applies Constants.TIME_FORMAT to the time format the fragments share. */
    public static void setTimeFormats() {
        // Must run after Constants.TIME_FORMAT changes; setSystemSettingsConstants calls it last
        // for that reason.
        HMBaseViewBindingFragment.sdfTimeWithoutMeridian = HMBaseViewBindingFragment.getTimeFormatWithoutMeridian();
    }

    public static void destroyAsync(AsyncTask... asyncTasks) {
        if (asyncTasks == null)
            return;
        for (AsyncTask task : asyncTasks) {
            // Only tasks that are pending or running are cancelled, and true lets the running
            // thread be interrupted.
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
                task.cancel(true);
        }
    }

    public static void destroyAsync(HMAsyncTask... asyncTasks) {
        if (asyncTasks == null)
            return;
        for (HMAsyncTask task : asyncTasks) {
            // Cancelled whatever their state, since HMAsyncTask's status is not checked here.
            if (task != null)
                task.cancel(true);
        }
    }

    /** The text of an asset file (an info page), empty when it cannot be read. */
    public String getAssetsDataPrivacy(String path) {
        // Try-with-resources closes the asset stream on every path, including failures.
        try (InputStream in = getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which stops the loop.
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            // Decoded once, after all the bytes are collected, so a multi-byte character split
            // across two 4096-byte reads still comes out whole; an empty file gives an empty
            // string.
            return out.toString("UTF-8");
        } catch (Exception ex) {
            App.error(TAG, "getAssetsDataPrivacy " + path, ex);
            return "";
        }
    }

    /** Loads the date, time, unit, language and first-day-of-week settings of Constants.USER_ID. */
    public static void setSystemSettingsConstants(HMBaseViewBindingActivity activity) {
        // Every openDatabase here is paired with closeDatabase in the finally block.
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        android.database.Cursor cursor = null;
        try {
            cursor = myDb.rawQuery("Select * from Settings where UserId = ?", new String[]{String.valueOf(Constants.USER_ID)});
            // Only the first row is read; when the user has no settings row, all the constants
            // keep their previous values.
            if (cursor != null && cursor.moveToFirst()) {
                // The date format skips null and empty values, while the time, metric and language
                // values below are copied even when null.
                setDateFormats(cursor.getString(cursor.getColumnIndex("DateFormat")));
                Constants.TIME_FORMAT = cursor.getString(cursor.getColumnIndex("TimeFormat"));
                Constants.METRIC_FORMAT = cursor.getString(cursor.getColumnIndex("MetricFormat"));
                Constants.LANGUAGE = cursor.getString(cursor.getColumnIndex("Language"));
                Constants.FIRST_DAY_OF_WEEK = cursor.getInt(cursor.getColumnIndex("FirstDayOfWeek"));
                // Runs last, so the shared time format is built from the TIME_FORMAT just read.
                setTimeFormats();
            }
        } finally {
            if (cursor != null)
                cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    // ---- users ----

    /** Turns the current user into a local guest (a cloud account deleted on the server is kept on the phone). */
    public long makeGuestuser(Context context, UserDataHelper userDataHelper, String from) {
        App.debug(TAG, "makeGuestuser from:" + from);
        // The session flags change before the row is written and stay changed even if the update
        // fails.
        Constants.IS_GUEST = true;
        Constants.IS_CLOUD = false;
        ContentValues cv = new ContentValues();
        cv.put("IsGuestUser", Constants.IS_GUEST);
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        try {
            // Returns the number of rows changed, which is 0 when no User row has the current
            // USER_ID.
            return myDb.update("User", cv, "UserId = ?", new String[]{String.valueOf(Constants.USER_ID)});
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /** Deletes the current user with all its rows and sync settings and clears the session. */
    public void deleteUser(Context context, UserDataHelper userDataHelper, SharedPreferences synchronizationPreferences, String from) {
        // Read before the reset below sets USER_ID to 0, because both the delete and the sync key
        // need the old id.
        int userId = Constants.USER_ID;
        (userDataHelper != null ? userDataHelper : new UserDataHelper(context)).deleteUser(userId, context, from);
        if (synchronizationPreferences != null)
            synchronizationPreferences.edit().remove("SyncIntervalTime_" + userId).apply();
        Constants.USER_ID = 0;
        Constants.PASSWORD = "";
        Constants.EMAIL_ID = "";
        Constants.FINAL_IDENTIFIER = "";
        Constants.IS_CLOUD = false;
        Constants.IS_GUEST = false;
        currentUserDetail = null;
        isRequireLoadDeviceClassCategory = true;
        // The cockpit list goes back to its defaults and isRequireLoadDeviceClassCategory is
        // raised again, so the next user's configuration is loaded afresh.
        deviceClasses = defaultDeviceClasses();
    }

    /** Queues the user's device class configuration for sync when a change was written. */
    public void manageDeviceClassConfigurationHistory(int changedRows, int userId) {
        // Nothing is queued when the write changed no rows, for example an update returning 0.
        if (changedRows > 0)
            new DeviceClassConfigurationDataHelper(this).manageHistory(userId);
    }

    /** The cockpit configuration as stored in DeviceClassConfiguration: {"DeviceClassList": [...]}. */
    public JSONObject prepareDeviceClassJson(DeviceDataHelper deviceDataHelper) {
        JSONObject deviceClassJsonObject = new JSONObject();
        try {
            // Gson writes the list as JSON text, which is then parsed into a JSONArray; if that
            // fails, the object is returned without the DeviceClassList key.
            deviceClassJsonObject.put("DeviceClassList", new JSONArray(new Gson().toJson(deviceClasses)));
        } catch (JSONException e) {
            App.error(TAG, "prepareDeviceClassJson", e);
        }
        return deviceClassJsonObject;
    }

    /** A device was added (true) or forgotten (false): the device list screen on the stack reads the devices again. */
    public void showSelectedDevices(boolean added) {
        App.debug(TAG, "showSelectedDevices added:" + added);
        // Walks the whole stack, not only the top, so a device list that is covered by other
        // screens is refreshed before it becomes visible again.
        for (Fragment frg : frgStack) {
            // The tag must be exactly DeviceSettingScreenFragment, which is the default tag for a
            // class of that simple name. Fragments whose view does not exist yet are skipped.
            if ("DeviceSettingScreenFragment".equals(frg.getTag()) && frg.getView() != null && frg instanceof HMViewBindingInterface)
                ((HMViewBindingInterface) frg).loadData();
        }
    }

    /** True when the location permission is granted; otherwise asks for it on behalf of fragment. */
    public boolean checkLocationService(Fragment fragment) {
        // True only when both permissions are granted; otherwise the missing ones are requested
        // with code 1012, and the result goes to the fragment.
        return checkAndAskPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, fragment, 1012);
    }

    public boolean haveInternet() {
        return Utilities.isInternetTobeUsed(this);
    }

    /** The keep-weight hint after a scale measurement, once until the user closes it. */
    public void showKeepWeightDialog(HMBaseViewBindingActivity activity) {
        if (activity == null || activity.isActivityNotRunning())
            return;
        // The flag is read from preferences each time; once it is true, the dialog is never shown
        // again.
        if (new HMSharedPreferences(activity).getBoolean(HMSharedPreferences.PREF_IS_KEEP_WEIGHT_DIALOG_SHOWN, false))
            return;
        Fragment top = activity.frgStack.isEmpty() ? null : activity.frgStack.peek();
        // Passed with the framework fragment manager and a fixed tag; show falls back to the other
        // dialog types if the object is not a framework DialogFragment.
        activity.show(TAG, HMScaleKeepWeightWarningDialogFragment.getInstance(activity, top), activity.getFragmentManager(), "HMScaleKeepWeightWarningDialogFragment");
    }

    /** Tells the user how many records a device has just transmitted. */
    public static void showToastDeviceTransmitsRecords(int recordCount, Enumeration.DeviceClassesName deviceClassesName) {
        // A count of zero or less, or a null instance, shows nothing.
        if (instance == null || recordCount <= 0)
            return;
        App.debug(TAG, deviceClassesName + " transmitted " + recordCount);
        // Called from the tasks that store the records too: the toast is shown on the UI thread.
        final HMBaseViewBindingActivity activity = instance;
        // getQuantityString picks the plural form for recordCount and inserts the number, so 1
        // gets the singular text and 3 the plural one with 3.
        activity.runOnUiThread(() -> Toast.makeText(activity, activity.getResources().getQuantityString(R.plurals.device_transmits_records, recordCount, recordCount), Toast.LENGTH_SHORT).show());
    }

    /** True when the Bluetooth permissions of this Android version are granted; otherwise asks for them. */
    public boolean checkAndAskPermissionBLE(Fragment fragment, int requestCode) {
        // From Android S on, scanning and connecting have their own permissions; before that,
        // Bluetooth scanning needs fine location.
        String[] permissions = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        return checkAndAskPermission(permissions, fragment, requestCode);
    }

    /** The folder the logs are written to and zipped from. */
    public void checkAndCreateLogFolder() {
        File folder = getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; a failed mkdirs is
        // only logged.
        if (folder != null && !folder.exists() && !folder.mkdirs())
            App.debug(TAG, "log folder not created: " + folder);
    }

    // ---- permissions and pickers ----

    /** True when all permissions are granted; otherwise asks for the missing ones on behalf of fragment. */
    public boolean checkAndAskPermission(String[] permissions, Fragment fragment, int requestCode) {
        ArrayList<String> missing = new ArrayList<>();
        // Only the missing permissions are requested; an empty array counts as all granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        if (missing.isEmpty())
            return true;
        // fragment must not be null once something is missing; asking through it sends the result
        // to that fragment's onRequestPermissionsResult.
        fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * Asks (request code 5) for what the tracker notifications need: phone state and SMS, and with
     * callerNames also the call log and contacts that give a caller's name.
     */
    public void requestMultiplePermissions(boolean callerNames) {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.RECEIVE_SMS);
        if (callerNames) {
            permissions.add(Manifest.permission.READ_CALL_LOG);
            permissions.add(Manifest.permission.READ_CONTACTS);
        }
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                missing.add(permission);
        }
        // Unlike checkAndAskPermission, this asks through the activity, so the result with code 5
        // reaches the activity rather than a fragment; when nothing is missing, no prompt appears.
        if (!missing.isEmpty())
            androidx.core.app.ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 5);
    }

    public boolean checkAndAskPermissionCamera(Fragment fragment, HMBaseViewBindingActivity activity) {
        // Asks through the given activity with request code 1029, so the result reaches fragment.
        return activity.checkAndAskPermission(new String[]{Manifest.permission.CAMERA}, fragment, 1029);
    }

    /** Lets the user pick a picture; the result comes back to fragment with request code 1027. */
    public void startIntentLoadImage(HMBaseViewBindingActivity activity, Fragment fragment) {
        // ACTION_PICK on the external images collection lets the user choose from the gallery.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(fragment, intent, 1027);
    }

    public void startActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        // Started through the fragment, so onActivityResult is delivered to that fragment.
        fragment.startActivityForResult(intent, requestCode);
    }

    // ---- scales ----

    private static Class<?> scaleService(String scaleName) {
        // A switch on a String throws NullPointerException for a null scaleName; names without a
        // case give null, and the callers then start nothing.
        switch (scaleName) {
            case "BF105":
                return com.dalnenor.bleapi.BF105ScaleService.class;
            case "BF600":
                return com.dalnenor.bleapi.BF600ScaleService.class;
            case "BF850":
                return com.dalnenor.bleapi.BF850ScaleService.class;
            case "BF950":
                return com.dalnenor.bleapi.BF950ScaleService.class;
            case "BF1000":
                return com.dalnenor.bleapi.BF1000ScaleService.class;
            default:
                return null;
        }
    }

    /** Asks the connected scale for its target weight; the service broadcasts what it reads. */
    public void readTargetWeight(HMBaseViewBindingActivity activity, String scaleName) {
        Class<?> service = scaleService(scaleName);
        // The scale service is started with the extra readTargetWeight set.
        if (service != null)
            activity.startService(new Intent(activity, service).putExtra("readTargetWeight", true));
    }

    /** Writes the target weight, in whole kilograms, to the connected scale. */
    public void writeTargetWeight(HMBaseViewBindingActivity activity, int targetWeightKg, String scaleName) {
        Class<?> service = scaleService(scaleName);
        // Started with isTargetWeight set and the weight under TargetWeight.
        if (service != null)
            activity.startService(new Intent(activity, service).putExtra("isTargetWeight", true).putExtra("TargetWeight", targetWeightKg));
    }

    /** Writes the user's current weight goal to the scale (nothing without a goal). */
    public void writeTargetWeightBF105OrBF1000(HMBaseViewBindingActivity activity, String scaleName) {
        // Looks up the goal stored for the DiagnosticScaleClass device class.
        GoalSettings goal = GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
        if (goal == null || goal.getGoal() == null)
            return;
        try {
            // The WeightKG value is parsed as a float and truncated toward zero by the cast, so
            // "72.9" is written as 72. A missing key or a bad number is logged, and nothing is
            // written.
            writeTargetWeight(activity, (int) Float.parseFloat(new JSONObject(goal.getGoal()).getString("WeightKG")), scaleName);
        } catch (JSONException | NumberFormatException e) {
            App.error(TAG, "writeTargetWeightBF105OrBF1000 " + scaleName, e);
        }
    }

    /** Values that close the current advanced scale settings row (pregnancy or tare mode) now. */
    public ContentValues prepareContentValueForASS() {
        // Locale.US keeps the digits ASCII, and UTC makes GlobalTime independent of the phone's
        // time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        ContentValues currentValues = new ContentValues();
        // EndDate comes from App.getCalendar(), while UpdatedDate below uses the clock now; both
        // use the same format.
        currentValues.put("EndDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(App.getCalendar().getTime()));
        currentValues.put("UpdatedDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()));
        currentValues.put("GlobalTime", dateFormat.format(new Date()));
        return currentValues;
    }

    // ---- NFC ----

    public static void initializeIntent(HMBaseViewBindingActivity activity) {
        // SINGLE_TOP hands a tag to the running instance through onNewIntent instead of starting a
        // second copy of the activity.
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Mutable, because the system adds the tag extras to this intent when it fires.
        nfcPendingIntent = PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE);
    }

    /** Sends the tags the phone reads to this activity while it is in front. */
    public static void startNFC(HMBaseViewBindingActivity activity) {
        // Fetched lazily on the first call.
        if (mNfcAdapter == null)
            mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        // null filters and tech lists send every tag the phone reads to this activity. Android
        // accepts the call only while the activity is in the foreground.
        if (mNfcAdapter != null && nfcPendingIntent != null && !activity.isActivityNotRunning())
            mNfcAdapter.enableForegroundDispatch(activity, nfcPendingIntent, null, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Every new intent is handed to the tag reader; intents that are not tag discoveries are
        // dropped there.
        readNfcTag(intent);
    }

    /**
     * Reads a tag that foreground dispatch delivered, one at a time: a BM75 or GL50 evo (told
     * apart by the product code of the tag's system information) is reported connected, which
     * the pairing screen stores the device on, and its readings are read and stored by the nfc
     * readers; an overview update follows when any was new, then the disconnected event.
     */
    private void readNfcTag(Intent intent) {
        // Tags arrive as this extra of the dispatch intent.
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Ignored while a read is running, when there is no tag, for an action other than tech or
        // tag discovery, or for a tag without NfcV.
        if (isNfcReading || tag == null || !(NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())
                || NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) || !Arrays.asList(tag.getTechList()).contains(NfcV.class.getName()))
            return;
        DataDevice dataDevice = new DataDevice();
        dataDevice.setCurrentTag(tag);
        // The reader uses this DataDevice later, so it is filled with the tag before any command
        // is sent.
        byte[] systemInfo = NFCCommand.SendGetSystemInfoCommandCustom(tag, dataDevice);
        // The UID comes least significant byte first in bytes 2..9; its product code (UID byte 2) is byte 7.
        int product = systemInfo != null && systemInfo.length >= 12 && systemInfo[0] == 0 ? systemInfo[7] : 0;
        // Product values 76 to 79 read as blood pressure and 92 to 95 as glucose. Java bytes are
        // signed, so values above 127 become negative and match neither range; a product of 0 (no
        // reply, fewer than 12 bytes, or a non-zero first byte) also returns below.
        boolean bloodPressure = product >= 76 && product <= 79;
        if (!bloodPressure && !(product >= 92 && product <= 95))
            return;
        // Set before the connected event and before the task starts, so a tag delivered meanwhile
        // is ignored.
        isNfcReading = true;
        // The connected event is posted on the UI thread before any reading is read.
        BleApi.getNotificationInstance().post(bloodPressure ? new BM75DeviceConnected() : new GL50NFCDeviceConnected("GL50evo_NFC"));
        // Runs on the thread pool rather than the serial executor, so the read does not wait
        // behind other AsyncTasks.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // The Integer the reader returns is treated in onPostExecute as the number of
                // readings stored.
                return bloodPressure ? new NfcBloodPressureData(HMBaseViewBindingActivity.this, dataDevice).readNfcTag()
                        : new NfcGlucoseData(HMBaseViewBindingActivity.this, dataDevice).readNfcTag();
            }

            @Override
            protected void onPostExecute(Integer inserted) {
                // Cleared first, so the next tag can be read even if posting the events below
                // fails.
                isNfcReading = false;
                // Only a read that stored something produces an update, with exactly one of the
                // two flags set, matching the reader that ran.
                if (inserted > 0) {
                    OverviewDataUpdateEvent event = new OverviewDataUpdateEvent();
                    event.setBloodPressureDataUpdated(bloodPressure);
                    event.setGlucoseDataUpdated(!bloodPressure);
                    BleApi.getNotificationInstance().post(event);
                }
                // Posted after every read, for blood pressure and glucose alike, and whether or
                // not anything was stored.
                BleApi.getNotificationInstance().post(new BM75DeviceDisconnected());
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
