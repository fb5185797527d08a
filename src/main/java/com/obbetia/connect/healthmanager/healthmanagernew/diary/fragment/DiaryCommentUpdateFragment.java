/*
 * Drives a screen for adding, editing or deleting one diary comment that carries a date, a time
 * and free text. getInstance stores the host activity, the argument bundle and a result callback
 * on a new instance, and the overridden hooks then build the formatters, bind the views and read
 * the bundle to show either a stored comment or the current date and time. The toolbar's right
 * button validates the form and starts SaveCommentData with true, which inserts or updates through
 * UserCommentDataHelper. A confirmed delete starts the same task with false. When the task ends,
 * it sets shared Constants flags, reports to the callback and pops the screen with the activity's
 * back handling.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.UserComments;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.UserCommentDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputBloodPressureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiaryCommentUpdateFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Used both to check whether this screen is the activity's current fragment and as the tag
     * when the progress dialog is shown and dismissed.
     */
    private static final String TAG = "DiaryCommentUpdateFragment";
    private final Logger log = LoggerFactory.getLogger(InputBloodPressureFragment.class);

    /**
     * The activity, bundle and callback go straight into fields, not into fragment arguments, so
     * they exist only on this instance. Setting requiredToLoad makes the first initVariables run
     * build the formatters and makes the first onResume skip the delete-button update.
     */
    public static DiaryCommentUpdateFragment getInstance(DashboardActivity activity,
            Bundle bndArgs,
            DiaryCommentUpdateFragmentInterface diaryCommentUpdateFragmentInterface)
    {
        DiaryCommentUpdateFragment f = new DiaryCommentUpdateFragment();

        f.activity = activity;

        f.bndArgs = bndArgs;

        f.diaryCommentUpdateFragmentInterface = diaryCommentUpdateFragmentInterface;

        f.requiredToLoad = true;

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_diary_comment_update, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Called from postInitViews for every view and again from fetchData when the bundle describes
     * a new comment. Any exception goes to App.error, so a formatting failure leaves fields unset
     * instead of ending the screen.
     */
    private void setDefaultValues() {
        try {
            Date date = new Date(System.currentTimeMillis());

            btnDiaryDelete.setVisibility(View.GONE);
            etDiaryDate.setText(sdfDateDisplay.format(date));
            // The time goes in as text without the meridian plus a separate suffix, and timeFormat
            // joins value and suffix again before parsing.
            etDiaryTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(date), getCurrentMeridianInTimeFormat(date));
        } catch (Exception ex) {
            App.error(ex);
        }
    }

    /**
     * Receives the result after a save or delete, and may be null because each call site checks it
     * first.
     */
    private DiaryCommentUpdateFragmentInterface diaryCommentUpdateFragmentInterface;

    /**
     * Starts as a date-only formatter, and measurementDateTimeFormat replaces it with a
     * date-plus-time formatter before each insert or update parse.
     */
    private SimpleDateFormat simpleDateFormat;

    //Widgets
    private HMEditText etDiaryDate,etDiaryTime,etComment;
    private HMButton btnDiaryDelete;
    private ProgressDialog progressDialog;
    private RelativeLayout rlDiaryCommentDelete;
    private SimpleDateFormat simpleTimeFormat;

    private DashboardActivity activity;
    /**
     * Set to the moment initVariables runs, and onPostExecute formats it into the date and time
     * handed to the callback.
     */
    private Date commanDate;
    private String comment;
    private int commentId;
    private String time;
    private String commentDate;
    /**
     * Read from the bundle key "isUpdatedRecord". It picks update over insert in the background
     * task and decides whether onResume shows the delete button.
     */
    private boolean isUpdateRecord;
    private UserCommentDataHelper commentDataHelper;
    private Bundle bndArgs;

    /**
     * Written on the background thread and read in onPostExecute. A value above zero counts as a
     * successful save, and a failed insert leaves the earlier value in place.
     */
    private int insertOrUpdateDataCount;
    private boolean isFromCategory;
    private boolean isFutureTimeAllow;
    private SimpleDateFormat simpleDateFormatForTime;
    private DateFormatSymbols dateFormatSymbols;
    private int insertedRecordId;
    /**
     * Meridian strings that timeFormat installs into dateFormatSymbols, so the suffix shown in the
     * time field can be parsed back.
     */
    private String[] meridianFormat;
    private LinearLayout llInputEntryCommonLayout;
    private LinearLayout llDiaryMedication;
    private LinearLayout llDiaryLastUsed;
    private LinearLayout common_ll_medication;
    private HMTextView tvMedicationLink;

    private boolean isAddedManually;
    /**
     * True only from getInstance until the first onResume, and it guards the one-time setup in
     * initVariables.
     */
    private boolean requiredToLoad;

    @Override
    public void initVariables()
    {
        // Taken again from getActivity on every call, so the field is set even if getInstance was
        // not used.
        activity = (DashboardActivity) getActivity();

        // Later calls, such as when the view is rebuilt from the back stack, skip this block, so
        // the formatters and the flags below keep their values.
        if (requiredToLoad) {

            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

            simpleTimeFormat = getTimeFormatWithMeridian();

            commentDataHelper = new UserCommentDataHelper(activity);

            commanDate= new Date();

            dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());

            todayDateTime = new Date(System.currentTimeMillis());

            meridianFormat = getAmPmStrings();

            commanDate.setTime(System.currentTimeMillis());

            // These defaults make the screen a new, manually added entry until fetchData reads the
            // bundle.
            isFromCategory=false;

            isUpdateRecord = false;

            isAddedManually = true;

        }
    }

    @Override
    public void initViews(View view) {
        etDiaryDate=view.findViewById(R.id.etDiaryDate);
        etDiaryTime=view.findViewById(R.id.etDiaryTime);
        etComment=view.findViewById(R.id.etComment);
        btnDiaryDelete= view.findViewById(R.id.btnDiaryDelete);
        rlDiaryCommentDelete=view.findViewById(R.id.rlDiaryCommentDelete);
        llInputEntryCommonLayout=view.findViewById(R.id.llInputEntryCommonLayout);
        llDiaryMedication=view.findViewById(R.id.llDiaryMedication);
        llDiaryLastUsed=view.findViewById(R.id.llDiaryLastUsed);
        common_ll_medication=view.findViewById(R.id.common_ll_medication);
        tvMedicationLink=view.findViewById(R.id.tvMedicationLink);
    }

    @Override
    public void postInitViews() {

        // The layout is shared with other diary inputs, so every section except the common date,
        // time and comment entry is hidden here.
        llInputEntryCommonLayout.setVisibility(View.VISIBLE);
        llDiaryMedication.setVisibility(View.GONE);
        llDiaryLastUsed.setVisibility(View.GONE);
        common_ll_medication.setVisibility(View.GONE);
        tvMedicationLink.setVisibility(View.GONE);

        setDefaultValues();
    }

    @Override
    public void addListeners()
    {
        etDiaryDate.setOnClickListener(this);
        etDiaryTime.setOnClickListener(this);
        btnDiaryDelete.setOnClickListener(this);
        activity.tvToolbarRight.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData()
    {
        fetchData();
    }

    @Override
    public void onResume() {

        super.onResume();

        // On the first resume this only clears the flag. On later resumes it undoes the GONE that
        // setDefaultValues puts on the delete button, so an existing record can still be deleted.
        if (!requiredToLoad){btnDiaryDelete.setVisibility(isUpdateRecord ? View.VISIBLE : View.GONE); }
        else { requiredToLoad = false; }
    }

    @Override
    public void onClick(View v)
    {

        switch (v.getId())
        {
            case R.id.etDiaryDate:

                showDatePicker(etDiaryDate, sdfDateDisplay, "start");
                break;

            case R.id.etDiaryTime:
                // true only when future times are not allowed and a date other than today is selected
                isFutureTimeAllow = !Constants.isAllowFutureTime && !TextUtils.isEmpty(etDiaryDate.getValue()) && !etDiaryDate.getValueTrim().equalsIgnoreCase(simpleDateFormat.format(todayDateTime));
                // The flag computed above is passed along and decides how the time dialog treats
                // times after now.
                setTimeFromDialog(etDiaryTime, isFutureTimeAllow);
                break;

            case R.id.btnDiaryDelete:
                // This only opens the confirmation dialog, and IS_NEW_TASK is set whether or not
                // the user confirms.
                deleteRecord();
                Constants.IS_NEW_TASK = true;
                break;

            case R.id.tvToolbarRight:
                //check validation first
                 if(validation())
                 {
                     // An AsyncTask can execute only once, so each save builds a new one. The
                     // argument true selects insert or update, and THREAD_POOL_EXECUTOR lets it
                     // run beside other tasks instead of on the serial default executor.
                     saveCommentData = new SaveCommentData();
                     saveCommentData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                     Constants.IS_NEW_TASK = true;
                 }
                break;

            case R.id.ivToolbarBack:
                // The toolbar back view belongs to the activity, so this listener acts only while
                // this fragment is the current one.
                if(activity.isCurrentFragment(TAG))
                {
                    activity.onBackPressed();
                }
                break;
        }
    }

    /**
     * Checks every field before reporting, so the user sees every missing field in one message.
     * For example, an empty time and an empty comment produce the required-field heading, a
     * newline, then the time label and the comment label, one per line. Date and time are tested
     * by length, and the comment by TextUtils.isEmpty, which also accepts null.
     */
    private boolean validation()
    {
        String message = "";
        boolean isValidation = true;

        if (etDiaryDate.getValue().length() == 0) {
            isValidation = false;
            message = message + getString(R.string.Common_lbl_Date) + "\n";

        }

        if (etDiaryTime.getValue().length() == 0) {
            isValidation = false;
            message = message + getString(R.string.Common_lbl_Time) + "\n";
        }

        if (TextUtils.isEmpty(etComment.getValue())) {
            isValidation = false;
            message = message + getString(R.string.Common_lbl_Comment) + "\n";
        }

        if (!isValidation) { showErrors(getString(R.string.Common_lbl_ValidationRequiredField) + "\n" + message); }

        return isValidation;
    }

    /**
     * A null bundle changes nothing, so the defaults from postInitViews remain. A missing
     * "isUpdatedRecord" reads as false and a missing "id" as 0, and a record flagged for update
     * but with an id of zero or less is treated as new. isFromCategory depends only on whether its
     * key is present, not on its value.
     */
    private void fetchData()
    {
     if(bndArgs!=null)
        {
            isUpdateRecord=bndArgs.getBoolean("isUpdatedRecord");
            commentId=bndArgs.getInt("id");

            if(bndArgs.containsKey("isFromCategory"))
            {
                isFromCategory = true;
            }

            if(isUpdateRecord && commentId >0 )
            {
                btnDiaryDelete.setVisibility(View.VISIBLE);
                getData();
            }
            else {setDefaultValues();}
        }
    }

    /**
     * Reads the record by commentId and shows its first row, and an empty or null result leaves
     * the fields unchanged. If the date fails to parse, commentDate keeps the raw stored string
     * and tempDate stays at now. If only the time fails, tempDate keeps the parsed date, so the
     * time field shows that date's time of day.
     */
    private void getData()
    {
        Date tempDate = new Date();
        ArrayList<UserComments> userComments;
        userComments = commentDataHelper.getSelectedCommentData(commentId);
        UserComments comments = null;
        if(userComments != null && userComments.size() > 0)
        {
            comments = userComments.get(0);
            try {
                commentDate=comments.getDate();
                tempDate = Constants.DATE_FORMAT_YYYYMMDD.parse(comments.getDate());
                commentDate = sdfDateDisplay.format(tempDate);
                time=comments.getTime();
                tempDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time);
            } catch (ParseException e) {
                App.error("getData() - ", e);
            }
            comment = comments.getComment();

            etDiaryTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(tempDate), getCurrentMeridianInTimeFormat(tempDate));

            etDiaryDate.setText(commentDate);

            etComment.setText(comment);
        }
    }

    private SaveCommentData saveCommentData;

    /**
     * Takes one Boolean: true saves through insert or update, and false deletes commentId. The
     * same value comes back as the result, so onPostExecute knows which path ran.
     */
    private class SaveCommentData extends AsyncTask<Boolean, Void, Boolean> {

        UserComments userComments;

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            // Created on the UI thread. The background step sets its time, and onPostExecute fills
            // in the date, time and comment before it goes to the callback.
            userComments = new UserComments();

            // The dialog is created once and reused for later runs of the task.
            if (progressDialog == null) { progressDialog = new ProgressDialog(activity); }
            try {
                progressDialog .setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception ex) {
                App.error(ex);
            }
        }

        @Override
        protected Boolean doInBackground(Boolean... isInsert) {

            // Expects exactly one argument, as both call sites pass.
            boolean isInsertOrDelete = isInsert[0];

            if (isInsertOrDelete) {
                if (!isUpdateRecord) {
                    try {
                        // A ParseException is only logged, so insertOrUpdateDataCount keeps its
                        // earlier value.
                        insertOrUpdateDataCount = insertRecords(userComments);
                    } catch (ParseException e) {
                        App.error("SaveDataAsyncTask - insert record", e);
                    }

                } else if (isUpdateRecord) {

                    insertOrUpdateDataCount = updateRecords(userComments);
                }
            } else {
                try {
                    UserComments comments = new UserComments();
                    comments.setCommentId(commentId);
                    // The success flag is set only when both the delete and the history call
                    // return without throwing.
                    commentDataHelper.deleteCommentRecord(commentId);
                    commentDataHelper.manageHistory(commentId);
                    Constants.isCommentRecordAddedOrUpdated = true;

                } catch (Exception e) {
                    App.error("SaveDataAsyncTask - delete record", e);
                }
            }
            return isInsertOrDelete;
        }

        @Override
        protected void onPostExecute(Boolean isInsertDeleteData)
        {
            if (progressDialog.isShowing()) { dismiss(TAG, progressDialog); }

            // A save that affected nothing just dismisses the dialog and leaves the screen open,
            // with no message.
            if (isInsertDeleteData)
            {
                if (insertOrUpdateDataCount > 0)
                {
                    userComments.setDate(Constants.DATE_FORMAT_YYYYMMDD.format(commanDate));
                    userComments.setTime(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(commanDate));
                    userComments.setComment(etComment.getValue());
                    Constants.isBackpressed = true;
                    Constants.isAS87Backpressed = true;
                    Constants.IS_NEW_TASK = true;
                    Constants.isCommentRecordAddedOrUpdated = true;

                    if (diaryCommentUpdateFragmentInterface != null) {
                        // isAdded is the opposite of isUpdateRecord, so an insert reports true and
                        // an update reports false.
                        diaryCommentUpdateFragmentInterface.isSave(true, isUpdateRecord ? false : true, false,userComments);
                    }
                    activity.onBackPressed();
                }
            }
            else {
                userComments.setDate(Constants.DATE_FORMAT_YYYYMMDD.format(commanDate));
                userComments.setTime(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(commanDate));
                userComments.setComment(etComment.getValue());
                Constants.isBackpressed = true;
                Constants.isAS87Backpressed = true;
                Constants.IS_NEW_TASK = true;

                if (diaryCommentUpdateFragmentInterface != null) {
                    // The delete path reports isDeleted as true and closes the screen even if the
                    // delete threw in the background.
                    diaryCommentUpdateFragmentInterface.isSave(true, false,true,userComments);
                }

                activity.onBackPressed();
            }
        }
    }

    /**
     * Yes starts SaveCommentData with false, which deletes. No only dismisses the dialog.
     */
    private void deleteRecord()
    {
        App.showDialogNotification(true, activity, getString(R.string.DiaryCommentUpdate_lbl_AlertDeleteComment),
                getString(R.string.DiaryCommentUpdate_lbl_AlertConfirmMsg),
                getString(R.string.Common_btn_Yes),false, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveCommentData = new SaveCommentData();
                        saveCommentData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                    }
                }, getString(R.string.Common_btn_No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss(TAG, dialog);
                    }
                }, false);
    }

    @Override
    public void onDestroyView() {
        // Passes the running task to the base class before the view goes, because the task's
        // onPostExecute touches views and the activity.
        destroyAsync(saveCommentData);
        super.onDestroyView();
    }

    /**
     * Reads the stored row again to get its Source for saveUpdateData. It returns 0 when no row
     * exists or when anything throws, including a ParseException or a substring error from
     * saveUpdateData.
     */
    private int updateRecords(UserComments temp)
    {
        int id = 0;
        ArrayList<UserComments> usrComments;
        UserComments userComments;
        usrComments = commentDataHelper.getSelectedCommentData(commentId);
        try {
            if(usrComments!=null) {
                if (usrComments.size() > 0) {
                    userComments = usrComments.get(0);
                    id = saveUpdateData(userComments, temp);
                }
            }
        }
        catch (Exception e)
        {
            App.error(e);
        }
        return id;
    }

    /**
     * Joins the entered date and time, parses them with the formatter that matches
     * Constants.TIME_FORMAT, and writes a new row with creation, UTC global-time and deletion
     * fields. The value returned by insertCommentRecord is also kept in insertedRecordId, and a
     * value above zero counts as success.
     */
    private int insertRecords(UserComments temp) throws ParseException {
        ContentValues values = new ContentValues();

        String createdDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date());
        String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date());
        // In 12-hour mode, a field value of 09:30 with suffix PM and a clock second of 42 gives
        // the time part 09:30:42 PM after the entered date and a space.
        String dateTime = etDiaryDate.getValue() + " " + timeFormat();
        String measurementDate;
        int userCommentsMaxValue = 0;
        try {
            // Must run before the parse below so that simpleDateFormat includes the time pattern
            // that timeFormat produced.
            measurementDateTimeFormat();
            Date tempDate = simpleDateFormat.parse(dateTime);
            measurementDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(tempDate);
            userCommentsMaxValue = commentDataHelper.getUserCommentsMaxValue();
            // Source joins the app type and version, the device id, the marker USC, and a record
            // number derived from the current maximum comment value.
            String source =  Constants.APP_TYPE_AND_VERSION +  Constants.APP_DEVICE_ID+ "USC" + Utilities.getRecordNumber(userCommentsMaxValue);
            String comment = etComment.getValue();

            values.put("UserId", Constants.USER_ID);
            values.put("Date", Constants.DATE_FORMAT_YYYYMMDD.format(tempDate));
            values.put("Time", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(tempDate));
            values.put("Comment", comment);
            values.put("CreatedDate", createdDate);
            values.put("GlobalTime", globalTime);
            values.put("IsDeleted", false);
            values.put("Source", source);

            userCommentsMaxValue = commentDataHelper.insertCommentRecord(values);
            insertedRecordId =userCommentsMaxValue;

            // History is recorded, and the callback object gets the measurement time, only when
            // the insert returned a positive id.
            if(insertedRecordId>0)
            {
                temp.setTime(measurementDate);
                commentDataHelper.manageHistory(insertedRecordId);
            }
        } catch (Exception ex) {
            App.error(ex);
        }
        return userCommentsMaxValue;
    }

    /**
     * Keeps the old Source from the marker USC onward and replaces everything before it with the
     * current app type, version and device id. For example, a Source of anything followed by
     * USC0005 becomes the current prefix plus USC0005. Without USC, indexOf returns -1 and
     * substring throws, which updateRecords catches and turns into 0.
     */
    private int saveUpdateData(UserComments usrComments,UserComments temp) throws ParseException
    {
        int updatedRow;

        String source = usrComments.getSource();

        // UpdatedDate holds only the date, while GlobalTime below holds the full UTC timestamp.
        String updatedDate = Constants.DATE_FORMAT_YYYYMMDD.format(new Date());

        String UpdatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("USC"), source.length());

        ContentValues value = new ContentValues();

        String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date());
        String dateTime =etDiaryDate.getValue() + " " + timeFormat();
        String measurementDateTime;
        measurementDateTimeFormat();
            Date date = simpleDateFormat.parse(dateTime);
            measurementDateTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
            String userDateTime = Constants.DATE_FORMAT_YYYYMMDD.format(date);
            String comment = etComment.getValue();

            value.put("UserId", Constants.USER_ID);
            value.put("Date", userDateTime);
            value.put("Time", measurementDateTime);
            value.put("Comment", comment);
            value.put("UpdatedDate", updatedDate);
            value.put("GlobalTime", globalTime);
            value.put("IsDeleted", false);
            value.put("UpdatedSource", UpdatedSource);

            // manageHistory runs whatever count comes back, and the count is returned so the
            // caller can decide success.
            updatedRow=commentDataHelper.updateCommentRecord(commentId,value);
            commentDataHelper.manageHistory(commentId);
            temp.setTime(measurementDateTime);

        return updatedRow;
    }

    /**
     * Picks the date-plus-time pattern that matches what timeFormat builds for the same
     * TIME_FORMAT setting, so the parse in insert and update lines up.
     */
    private void measurementDateTimeFormat() {
        if(Constants.TIME_FORMAT.equals("24-hours"))
        {
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + "HH:mm:ss", Locale.getDefault());
        }
        else
        {
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT + "hh:mm:ss a", Locale.getDefault());
        }
    }

    /**
     * The time field holds only hours and minutes, so the seconds come from the current clock. For
     * example, 14:05 in 24-hour mode with the clock at second 09 gives 14:05:09. In 12-hour mode,
     * parsing uses meridianFormat as the AM/PM symbols and the output suffix comes from
     * sdfTimeMeridian. If parsing fails, the parts gathered so far are returned, such as "::09 "
     * in 24-hour mode.
     */
    private String timeFormat()
    {
        String strDate = null,strTime="",strTimeSuffix="",strMin="",strSec;
        simpleDateFormatForTime = new SimpleDateFormat("ss", Locale.getDefault());
        strSec = simpleDateFormatForTime.format(new Date());

        try {
            if(Constants.TIME_FORMAT.equals("24-hours"))
            {
                simpleDateFormatForTime = new SimpleDateFormat("HH:mm", Locale.getDefault());
                Date date = simpleDateFormatForTime.parse(etDiaryTime.getValue()+etDiaryTime.getSuffixValue());

                simpleDateFormatForTime = new SimpleDateFormat("HH", Locale.getDefault());
                strTime = simpleDateFormatForTime.format(date);

                simpleDateFormatForTime = new SimpleDateFormat("mm", Locale.getDefault());
                strMin = simpleDateFormatForTime.format(date);
                strDate = strTime + ":" + strMin+ ":" + strSec;
            }
            else
            {
                simpleDateFormatForTime = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                dateFormatSymbols.setAmPmStrings(meridianFormat);
                simpleDateFormatForTime.setDateFormatSymbols(dateFormatSymbols);
                Date date = simpleDateFormatForTime.parse(etDiaryTime.getValue()+etDiaryTime.getSuffixValue());
                simpleDateFormatForTime = new SimpleDateFormat("hh", Locale.getDefault());
                strTime = simpleDateFormatForTime.format(date);

                simpleDateFormatForTime = new SimpleDateFormat("mm", Locale.getDefault());
                strMin = simpleDateFormatForTime.format(date);
                strTimeSuffix = sdfTimeMeridian.format(date);

                strDate = strTime + ":" + strMin+ ":" + strSec+" "+strTimeSuffix;
            }
        } catch (ParseException e)
        {
            App.error("timeFormat - ", e);
            strDate = strTime + ":" + strMin+ ":" + strSec+" "+strTimeSuffix;
        }
        return strDate;
    }

    /**
     * Carries the result of the task. As called here, isSave is always true, isAdded marks an
     * insert, and isDeleted marks a delete.
     */
    public interface DiaryCommentUpdateFragmentInterface {
        void isSave(boolean isSave, boolean isAdded, boolean isDeleted,UserComments userComments);
    }
}
