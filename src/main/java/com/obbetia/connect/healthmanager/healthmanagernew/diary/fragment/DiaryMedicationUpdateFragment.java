/*
 * Drives a diary screen where the user records, edits or deletes one medication-taken entry with a
 * date, a time, a comment and a set of chosen medications. The chosen medications live as parallel
 * id and text lists inside spannableEditTextMedication. They can be filled from a stored record,
 * from a pushed MedicationListFragment, or from up to three shortcut rows built from
 * medicationTakenRef. The requireToLoadData flag makes only the first pass through the view hooks
 * set defaults and read the database. onPause snapshots the chips into medicationsTaken so later
 * onResume calls can rebuild them. Saving runs in AsyncTaskMedicationTaken, which converts the
 * date and time fields, rewrites the rows through saveMedications, and reports back through
 * InputDiaryMedicationUpdateInterface.onSave before navigating back.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.MedicationTaken;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSpannableEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One OnClickListener serves every clickable view here, including the two toolbar views owned by
 * the activity, and onClick dispatches on the view id.
 */
public class DiaryMedicationUpdateFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    /**
     * Besides tagging log output, TAG is the identity passed to activity.isCurrentFragment, so
     * toolbar and dialog callbacks act only while that check passes for this fragment.
     */
    private static final String TAG = DiaryMedicationUpdateFragment.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(DiaryMedicationUpdateFragment.class);
    /**
     * Set by getInstance; initVariables falls back to getArguments() only when it is still null,
     * so a bundle passed in directly takes precedence.
     */
    private Bundle bndArgs;
    private DashboardActivity activity;
    private InputDiaryMedicationUpdateInterface updateInterface;

    private LinearLayout llInputEntryCommonLayout;
    private HMTextView tvDiaryHeader,
            tvMedicationOne,
            tvMedicationTwo,
            tvMedicationThree,
            tvMedicationLink;

    private HMEditText etDiaryDate,
            etDiaryTime,
            etComment;

    private LinearLayout llMedicationOne,
            llMedicationTwo,
            llMedicationThree;

    private HMButton btnDiaryDelete;
    private HMImageView ivDiaryHeader;
    private HMSpannableEditText spannableEditTextMedication;


    private String idKey;
    private Date dateTime;
    private String strDate;
    private Date currentDate;
    private Calendar calendarTime, calendarDate;


    /**
     * Holds the id returned by the most recent insertRecord call; 0 until a row has been inserted.
     */
    private int medicationMeasurementId;

    private boolean isUpdateRecord,
            isFromCategory,
            isFutureTimeAllow,
            isAtleastOneMedSel;

    /**
     * True from getInstance until the first onResume; while true, initVariables, postInitViews and
     * loadData do their full setup, and afterwards they leave the user's current input alone.
     */
    private boolean requireToLoadData;
    private String isUpdatedRecordKey;

    /**
     * Primary key of the record being edited, read from the bundle under idKey; 0 means a new
     * entry, and both the delete button and the update path use this id.
     */
    private int medicationTakenIDKey;
    private MedicationDataHelper medicationDataHelper;

    /**
     * medications holds the rows to write (or the rows loaded for an edited record),
     * medicationTakenRef feeds the shortcut rows, and medicationsTaken is the chip snapshot
     * carried across pause and resume.
     */
    private ArrayList<Medication> medications,
            medicationTakenRef,
            medicationsTaken;

    /**
     * Formatted strings written into each inserted row; doInBackground sets both just before
     * calling saveMedications, and they stay empty until then.
     */
    private String stringDateInsert,
            stringTimeInsert;

    private ProgressDialog progressDialog;
    private String[] meridianFormat;

    private int insertedCounts, failCounts;
    private SimpleDateFormat simpleDateFormat, simpleTimeFormat;

    private AsyncTaskMedicationTaken asyncTaskMedicationTaken;
    private String errorMessage, medicationTakenDate, medicationTakenTime;
    String medicationTakenSource;

    /**
     * Fields are assigned directly on the new instance rather than through fragment arguments. The
     * three lists start empty so onResume and updateMedicationTakenForResume never iterate a null
     * list, and requireToLoadData starts true so the first lifecycle pass loads data.
     */
    public static DiaryMedicationUpdateFragment getInstance(DashboardActivity activity,
                                                            Bundle bndArgs,
                                                            Boolean isUpdatedRecord,
                                                            InputDiaryMedicationUpdateInterface updateInterface) {

        DiaryMedicationUpdateFragment diaryMedicationUpdateFragment = new DiaryMedicationUpdateFragment();

        diaryMedicationUpdateFragment.activity = activity;
        diaryMedicationUpdateFragment.bndArgs = bndArgs;
        diaryMedicationUpdateFragment.medicationsTaken = new ArrayList<>();
        diaryMedicationUpdateFragment.medications = new ArrayList<>();
        diaryMedicationUpdateFragment.medicationTakenRef = new ArrayList<>();
        diaryMedicationUpdateFragment.requireToLoadData = true;
        diaryMedicationUpdateFragment.isUpdateRecord = isUpdatedRecord;
        diaryMedicationUpdateFragment.updateInterface = updateInterface;

        return diaryMedicationUpdateFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.frg_diary_comment_update, container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

    }


    @Override
    public void initVariables() {
        // Re-read on every call so listeners and dialogs use the activity the fragment is
        // currently attached to.
        activity = (DashboardActivity) getActivity();
        if (requireToLoadData) {
            if (bndArgs == null)
                bndArgs = getArguments();

            todayDateTime = new Date(System.currentTimeMillis());
            medicationMeasurementId = 0;
            medicationDataHelper = new MedicationDataHelper(activity);
            // The value handed to getInstance is replaced here; fetchData then reads the real flag
            // from the bundle under isUpdatedRecordKey.
            isUpdateRecord = false;
            medicationTakenIDKey = 0;
            isUpdatedRecordKey = "isUpdatedRecord";
            medicationTakenSource = "";
            idKey = "id";
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            // This pattern includes the meridian, which is why doInBackground appends the time
            // field's suffix before parsing.
            simpleTimeFormat = getTimeFormatWithMeridian();
            stringDateInsert = "";
            stringTimeInsert = "";
            progressDialog = null;
            insertedCounts = 0;
            failCounts = 0;
            isFromCategory = false;
            errorMessage = "";
            isAtleastOneMedSel = false;
            calendarTime = Calendar.getInstance();
            calendarDate = Calendar.getInstance();
            dateTime = null;
            strDate = "";
            currentDate = new Date(System.currentTimeMillis());
        }
    }

    @Override
    public void initViews(View v) {
        llInputEntryCommonLayout = v.findViewById(R.id.llInputEntryCommonLayout);
        tvDiaryHeader = v.findViewById(R.id.tvDiaryHeader);
        etDiaryDate = v.findViewById(R.id.etDiaryDate);
        etDiaryTime = v.findViewById(R.id.etDiaryTime);
        btnDiaryDelete = v.findViewById(R.id.btnDiaryDelete);
        ivDiaryHeader = v.findViewById(R.id.ivDiaryHeader);
        tvMedicationOne = v.findViewById(R.id.tvMedicationOne);
        tvMedicationTwo = v.findViewById(R.id.tvMedicationTwo);
        tvMedicationThree = v.findViewById(R.id.tvMedicationThree);
        tvMedicationLink = v.findViewById(R.id.tvMedicationLink);
        spannableEditTextMedication = v.findViewById(R.id.etMedication);
        etComment = v.findViewById(R.id.etComment);
        llMedicationTwo = v.findViewById(R.id.llMedicationTwo);
        llMedicationOne = v.findViewById(R.id.llMedicationOne);
        llMedicationThree = v.findViewById(R.id.llMedicationThree);


    }

    @Override
    public void postInitViews() {
        llInputEntryCommonLayout.setVisibility(View.VISIBLE);
        tvDiaryHeader.setText(getResources().getString(R.string.Common_lbl_Medication));
        ivDiaryHeader.setImageResource(R.drawable.ico_med);
        // The suffix is set each time the views are built, so the time field shows the meridian of
        // the current moment until setDefaultValues or getData overwrite it.
        etDiaryTime.setSuffix(getCurrentMeridianInTimeFormat(new Date()));
        if(requireToLoadData) {
            setDefaultValues();
        }
    }

    @Override
    public void addListeners() {
        etDiaryDate.setOnClickListener(this);
        etDiaryTime.setOnClickListener(this);
        btnDiaryDelete.setOnClickListener(this);
        tvMedicationLink.setOnClickListener(this);
        // The toolbar views belong to the activity, so this replaces whatever listener another
        // fragment installed; onClick then guards these cases with isCurrentFragment.
        activity.tvToolbarRight.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        llMedicationOne.setOnClickListener(this);
        llMedicationTwo.setOnClickListener(this);
        llMedicationThree.setOnClickListener(this);


    }

    @Override
    public void loadData() {
        if(requireToLoadData) {
            fetchData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only clears the flag because loadData has just filled the screen. Later
        // resumes, for example on returning from MedicationListFragment, rebuild the chips from
        // the snapshot taken in onPause and refresh the shortcut rows.
        if(!requireToLoadData) {
            if (medicationsTaken != null) {
                spannableEditTextMedication.clear();
                for (Medication medication : medicationsTaken) {
                    spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
                }
            }
            spannableEditTextMedication.format();
            setOtherMedicationList();
        }else{
            requireToLoadData = false;
        }
    }


    // Listeners
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etDiaryDate:
                showDatePicker(etDiaryDate, simpleDateFormat, "start");
                break;
            case R.id.etDiaryTime:
                // True only when future times are globally disallowed and a date other than today
                // is entered. For example, with Constants.isAllowFutureTime false, yesterday's
                // date gives true, while today's date or an empty date field gives false.
                isFutureTimeAllow = !Constants.isAllowFutureTime &&
                        !TextUtils.isEmpty(etDiaryDate.getValue()) && !etDiaryDate.getValueTrim().
                                equalsIgnoreCase(simpleDateFormat.format(todayDateTime));
                setTimeFromDialog(etDiaryTime, isFutureTimeAllow);
                break;
            case R.id.ivToolbarBack:
                if(activity.isCurrentFragment(TAG)){
                    activity.onBackPressed();
                }
                break;
            case R.id.tvToolbarRight:
                if(activity.isCurrentFragment(TAG)){
                    // The save runs only after validation passes; THREAD_POOL_EXECUTOR lets it run
                    // alongside other tasks instead of waiting in the serial queue, and the
                    // argument true tells doInBackground to write.
                    if (validation()) {
                        asyncTaskMedicationTaken = new AsyncTaskMedicationTaken();
                        asyncTaskMedicationTaken.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    }
                }
                break;
            case R.id.btnDiaryDelete:
                App.showDialogNotification(true, activity,
                        getString(R.string.DiaryMedication_lbl_AlertDelete),
                        getString(R.string.DiaryMedication_lbl_AlertDeleteMessage), getString(R.string.Common_btn_Yes),
                        false, null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The delete runs on the UI thread as soon as Yes is tapped; the
                                // caller is then told isSave true, isNewRecord false, isDeleted
                                // true, with no medication list.
                                medicationDataHelper.deleteMedicationTakenRecord(medicationTakenIDKey);
                                if(activity.isCurrentFragment(TAG)) {
                                    if (updateInterface != null) {
                                        updateInterface.onSave(true, false, true, null);
                                    }
                                    activity.onBackPressed();
                                }
                            }
                        }, getString(R.string.Common_btn_No), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dismiss(TAG, dialogInterface);
                            }
                        }, false);
                break;
            case R.id.tvMedicationLink:
                // The callback adds the picked medication as a chip and refreshes the snapshot.
                // onPause already ran when this screen was pushed, so without the refresh the next
                // onResume would restore the older snapshot and drop the new pick.
                activity.pushFrg(MedicationListFragment.getInstance(activity, null, new MedicationListFragment.MedicationListFragmentInterface() {
                            @Override
                            public void selectedMedication(Medication medication) {
                                if (medication != null) {
                                    spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
                                    spannableEditTextMedication.format();
                                    updateMedicationTakenForResume();
                                }
                            }
                        }),
                        null, true);
                break;
            // Each shortcut row appends the medication it shows, using the id stored on its text
            // view by setOtherMedicationList.
            case R.id.llMedicationOne:
                updateMedicationEditText(tvMedicationOne);
                break;
            case R.id.llMedicationTwo:
                updateMedicationEditText(tvMedicationTwo);
                break;
            case R.id.llMedicationThree:
                updateMedicationEditText(tvMedicationThree);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The save task is handed to destroyAsync before the views go away, because onPostExecute
        // touches progressDialog and the activity.
        destroyAsync(asyncTaskMedicationTaken);
        super.onDestroyView();
    }

    /**
     * Edit mode needs both isUpdatedRecord true and an id above 0; anything else shows defaults.
     * isFromCategory is set by the key's mere presence, whatever its value. The shortcut list is
     * loaded for the current user even when no bundle exists.
     */
    private void fetchData() {
        if (bndArgs != null) {
            isUpdateRecord = bndArgs.getBoolean(isUpdatedRecordKey);
            medicationTakenIDKey = bndArgs.getInt(idKey);
            if(bndArgs.containsKey("isFromCategory"))
                isFromCategory = true;
            if (isUpdateRecord && medicationTakenIDKey > 0) {
                btnDiaryDelete.setVisibility(View.VISIBLE);
                getData();
            } else {
                setDefaultValues();
            }
        }
        medicationTakenRef = medicationDataHelper.getMedicationTakenRef(Constants.USER_ID);
        setOtherMedicationList();

    }

    /**
     * Loads the record with the given id and shows its medications, comment, date and time.
     * Nothing changes when no row comes back.
     */
    private void getData() {
        ArrayList<MedicationTaken> dbResult;
        MedicationTaken medicationTaken;
        Date date = new Date();
        dbResult = medicationDataHelper.getMedicationTakenById(medicationTakenIDKey);
        if (dbResult.size() > 0 && dbResult != null) {
            medicationTaken = dbResult.get(0);
            // In this case we are fetching Medication Id and all are from the Medication source
            // For get only assigned medication use method --> getMedicationName
            medications = getMedications(medicationTaken.getMedicationSource());
            updateSelectedMedication();
            try {
                medicationTakenDate = medicationTaken.getMedicationDate();
                // Both the stored date and the stored time use the full
                // DATE_FORMAT_YYYYMMDD_HHMMSS pattern and are reformatted for display. If a parse
                // fails, the remaining steps in the try are skipped and earlier values stay.
                date = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(medicationTakenDate);
                medicationTakenDate = simpleDateFormat.format(date);
                medicationTakenTime = medicationTaken.getMedicationTime();
                date = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(medicationTakenTime);
                medicationTakenTime = simpleTimeFormat.format(date);
                medicationTakenSource = medicationTaken.getMedicationSource();
            } catch (ParseException pe) {
                log.error(TAG, "getData()", pe);
                App.error("getData() - ", pe);
            }

            String strMedicationTakenNote = medicationTaken.getNote();
            etComment.setText(strMedicationTakenNote);
            etDiaryDate.setText(medicationTakenDate);
            // After the try block, date holds the parsed time value when both parses succeeded;
            // otherwise it holds the parsed date or the Date created at the start of this method.
            etDiaryTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(date), getCurrentMeridianInTimeFormat(date));
        }

    }

    /**
     * Reads MedicationId, MedicationName and Note for every non-deleted MedicationTaken row of
     * Constants.USER_ID; an empty result yields an empty list.
     */
    private ArrayList<MedicationTaken> getMedicationsTaken() {
        ArrayList<MedicationTaken> medications = new ArrayList<>();
        MedicationTaken medication = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.query(
                "MedicationTaken",
                new String[]{
                        "MedicationId",
                        "MedicationName",
                        "Note"},
                "UserId=? AND IsDeleted=?",
                new String[]{
                        "" + Constants.USER_ID,
                        "0"}, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                medication = new MedicationTaken();
                medication.setMedicationId(cursor.getInt(cursor.getColumnIndex("MedicationId")));
                medication.setMedicationName(cursor.getString(cursor.getColumnIndex("MedicationName")));
                medication.setNote(cursor.getString(cursor.getColumnIndex("Note")));
                medications.add(medication);
                cursor.moveToNext();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        cursor.close();
        return medications;
    }

    /**
     * Replaces all chips with the entries of medications, reformatting after each addition; an
     * empty or null list clears the editor text instead.
     */
    private void updateSelectedMedication() {
        if (medications != null && medications.size() > 0) {
            spannableEditTextMedication.clear();
            for (Medication medication : medications) {
                spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
                spannableEditTextMedication.format();
            }
        } else
            spannableEditTextMedication.setText("");
    }

    /**
     * Returns the non-deleted medications of the current user whose Source column equals source,
     * each with only id and name filled and checked set to false.
     */
    private ArrayList<Medication> getMedications(String source) {
        ArrayList<Medication> medications = new ArrayList<>();
        Medication medication = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.query(
                "Medication",
                new String[]{
                        "MedicationId",
                        "MedicationName"},
                "UserId=? AND IsDeleted=? AND Source=?",
                new String[]{
                        "" + Constants.USER_ID,
                        "0",
                        source}, null, null, null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                medication = new Medication();
                medication.setMedicationId(cursor.getInt(cursor.getColumnIndex("MedicationId")));
                medication.setMedicationName(cursor.getString(cursor.getColumnIndex("MedicationName")));
                medication.setChecked(false);
                medications.add(medication);
                cursor.moveToNext();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        cursor.close();
        return medications;
    }


    /**
     * Joins MedicationTaken to Medication on MedicationId to list the medications linked to one
     * taken record, skipping rows deleted on either side. The id is an int, so concatenating it
     * cannot change the SQL text beyond a number.
     */
    public ArrayList<Medication> getMedicationName(int medicationTakenId) {
        Medication item = null;
        ArrayList<Medication> medicationNames = new ArrayList<>();
        Cursor cursor;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        cursor = database.rawQuery("Select m.MedicationId, m.MedicationName " +
                "From MedicationTaken mref," +
                "Medication m where m.IsDeleted=0 AND mref.IsDeleted=0 AND m.MedicationId=mref.MedicationId and mref.MedicationTakenId=" + medicationTakenId, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    item = new Medication();
                    item.setMedicationId(cursor.getInt(cursor.getColumnIndex("MedicationId")));
                    item.setMedicationName(cursor.getString(cursor.getColumnIndex("MedicationName")));
                    medicationNames.add(item);
                    cursor.moveToNext();
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return medicationNames;
    }

    /**
     * Fills dose, dose unit, frequency, strength and strength unit on each passed medication from
     * the first matching non-deleted Medication row. Items with no match keep their values, and
     * the same list object is returned.
     */
    public ArrayList<Medication> setMedicationData(ArrayList<Medication> myMedications) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        for (Medication medication : myMedications) {
            cursor = database.rawQuery("Select * from Medication where IsDeleted=0 AND MedicationId=" + medication.getMedicationId(), null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                medication.setDoseValue(cursor.getDouble(cursor.getColumnIndex("Dose")));
                medication.setDoseUnit(cursor.getString(cursor.getColumnIndex("DoseUnit")));
                medication.setHowOftenTaken(cursor.getString(cursor.getColumnIndex("HowOftenTaken")));
                medication.setStrength((cursor.getDouble(cursor.getColumnIndex("Strength"))));
                medication.setStrengthUnit(cursor.getString(cursor.getColumnIndex("StrengthUnit")));
                cursor.moveToNext();
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return myMedications;
    }

    /**
     * Shows at most three shortcut rows, taken from the first three entries of medicationTakenRef.
     * Rows two and three are hidden first and reopened as the size allows; for example, size 2
     * shows rows one and two and leaves row three hidden. An empty or null list hides all three.
     */
    private void setOtherMedicationList() {
        if (medicationTakenRef != null && medicationTakenRef.size() > 0) {
            llMedicationTwo.setVisibility(View.GONE);
            llMedicationThree.setVisibility(View.GONE);

            tvMedicationOne.setIdForText(String.valueOf(medicationTakenRef.get(0).getMedicationId()));
            tvMedicationOne.setText(medicationTakenRef.get(0).getMedicationName());
            llMedicationOne.setVisibility(View.VISIBLE);
            if (medicationTakenRef.size() > 1) {
                tvMedicationTwo.setIdForText(String.valueOf(medicationTakenRef.get(1).getMedicationId()));
                tvMedicationTwo.setText(medicationTakenRef.get(1).getMedicationName());
                llMedicationTwo.setVisibility(View.VISIBLE);
            }
            if (medicationTakenRef.size() > 2) {
                tvMedicationThree.setIdForText(String.valueOf(medicationTakenRef.get(2).getMedicationId()));
                tvMedicationThree.setText(medicationTakenRef.get(2).getMedicationName());
                llMedicationThree.setVisibility(View.VISIBLE);
            }


        } else {
            llMedicationOne.setVisibility(View.GONE);
            llMedicationTwo.setVisibility(View.GONE);
            llMedicationThree.setVisibility(View.GONE);
        }
    }

    /**
     * The only required input is non-blank chip text. The message starts with the required-field
     * label, and each missing field adds a line, so with no medication it reads label, newline,
     * medication label.
     */
    private boolean validation() {
        String medicationName = spannableEditTextMedication.getText().toString();
        boolean isValidate = true;
        errorMessage = getResources().getString(R.string.Common_lbl_ValidationRequiredField);
        if (medicationName.trim().length() == 0) {
            isValidate = false;
            errorMessage += "\n" + getString(R.string.Common_lbl_Medication);
        }
        if (!isValidate)
            showError(errorMessage);
        return isValidate;
    }

    /**
     * Copies hour, minute and second from timeFrom onto the day of dateFrom; milliseconds come
     * from dateFrom. For example, a date at 00:00:00 and a time at 14:30:00 give that day at
     * 14:30:00. The shared calendars and the dateTime field are reused on each call.
     */
    public Date setTimeInDate(Date dateFrom, Date timeFrom) {
        calendarTime.setTime(timeFrom);
        calendarDate.setTime(dateFrom);

        calendarDate.set(Calendar.HOUR_OF_DAY, calendarTime.get(Calendar.HOUR_OF_DAY));
        calendarDate.set(Calendar.MINUTE, calendarTime.get(Calendar.MINUTE));
        calendarDate.set(Calendar.SECOND, calendarTime.get(Calendar.SECOND));

        dateTime = calendarDate.getTime();
        return dateTime;
    }

    /**
     * With isClearTime the hour, minute and second are zeroed. For example, a value at 14:30:15
     * becomes the same day at 00:00:00 in DATE_FORMAT_YYYYMMDD_HHMMSS. On an exception the
     * previous strDate is returned.
     */
    public String stringFromDate(Date dateFrom, boolean isClearTime) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFrom);

            if (isClearTime) {
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
            }
            Date date = calendar.getTime();
            strDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
        } catch (Exception e) {
            log.error(TAG, "stringFromDate", e);
            App.error("stringFromDate", e);
        }
        return strDate;
    }

    /**
     * Failures are logged, and the editor stays as it was.
     */
    private void updateMedicationEditText(HMTextView tvMedication) {
        try {
            spannableEditTextMedication.addTxtValues(tvMedication.getIdForText(), tvMedication.getValue());
            spannableEditTextMedication.format();
        } catch (Exception e) {
            log.error(TAG, "updateMedicationEditText", e);
            App.error("updateMedicationEditText", e);
        }
    }

    /**
     * Returns how many rows insertRecord reported with a nonzero id; it stays 0 when the editor is
     * empty or holds no ids. An edit is done as a delete of the old record followed by fresh
     * inserts, one per chip.
     */
    private int saveMedications() {
        int count = 0;
        isAtleastOneMedSel = false;

        if (spannableEditTextMedication.getText().toString().length() != 0) {
            if (spannableEditTextMedication.txtValues.size() > 0) {
                updateMedicationTaken();
                if (isUpdateRecord)
                    medicationDataHelper.deleteMedicationTakenRecord(medicationTakenIDKey);
                for (Medication medication : medications) {
                    isAtleastOneMedSel = true;
                    int recordNo = insertRecord(medication);
                    if (recordNo != 0)
                        count++;
                }

                if (!etDiaryDate.getText().toString().isEmpty()) {
                    String date = stringDateInsert;
                    // Keeps only the text before the first space, so a value stored as day
                    // followed by 00:00:00 leaves just the day part for Constants.categoryDate.
                    if (date.contains(" ")) {
                        String parts[] = date.split(" ");
                        if (parts.length > 0)
                            date = parts[0];
                    }
                    // isAtleastOneMedSel turns true only when the insert loop ran at least once,
                    // so an empty medications list leaves categoryDate unchanged.
                    if (isAtleastOneMedSel) {
                        Constants.categoryDate = date;
                    }
                }

            }
        }
        return count;
    }

    /**
     * Rebuilds medications from the editor's parallel txtIds and txtValues lists, pairing them by
     * index. A non-numeric id throws NumberFormatException, which doInBackground catches as a
     * failed save. The helper then adds the stored dose and strength details.
     */
    private void updateMedicationTaken() {
        medications.clear();
        if (spannableEditTextMedication.txtValues.size() > 0) {
            for (int i = 0; i < spannableEditTextMedication.txtValues.size(); i++) {
                Medication medication = new Medication();
                medication.setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(i)));
                medication.setMedicationName(spannableEditTextMedication.txtValues.get(i));
                medications.add(medication);
            }
            medications = medicationDataHelper.setMedicationData(medications);
        }
    }

    /**
     * Tapping OK raises both global back-press flags before the dialog is dismissed.
     */
    private void showError(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle(R.string.Common_lbl_AlertHeader);
        dialog.setMessage(message);
        dialog.setNeutralButton(R.string.Common_btn_Ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Constants.isBackpressed = true;
                Constants.isAS87Backpressed = true;
                dismiss(TAG, dialog);
            }
        });
        AlertDialog alertDialog = dialog.create();
        show(TAG, alertDialog);
    }

    /**
     * lastInsertedID first holds the current maximum id, used only to derive the Source value, and
     * is then replaced by the id from the insert. Created time is local, while GlobalTime is the
     * same moment in the UTC pattern. Exceptions are logged, and the value held at that point is
     * returned.
     */
    private int insertRecord(Medication medication) {
        String strCreatedDate;
        int lastInsertedID = 0;
        Date dateNow = new Date();

        strCreatedDate = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(dateNow);
        String strEntryTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(dateNow);

        try {
            lastInsertedID = medicationDataHelper.getMedicationTakenMaxValue();

            ContentValues values = new ContentValues();
            values.put("UserId", Constants.USER_ID);
            values.put("MedicationName", medication.getMedicationName());
            values.put("Strength", medication.getStrength());
            values.put("StrengthUnit", medication.getStrengthUnit());
            values.put("Dose", medication.getDoseValue());
            values.put("DoseUnit", medication.getDoseUnit());
            values.put("HowTaken", medication.getHowTaken());
            values.put("HowOftenTaken", medication.getHowOftenTaken());
            values.put("ReasonForTaking", medication.getReasonForTaking());
            // Every row written in one save gets the same comment, date and time, since these come
            // from the shared fields and not from the medication.
            values.put("Note", etComment.getText().toString());
            values.put("CreatedDate", strCreatedDate);
            values.put("IsDeleted", false);
            values.put("IsNewRecord", true);
            values.put("Source", medicationDataHelper.getSource(Utilities.getRecordNumber(lastInsertedID)));
            values.put("GlobalTime", strEntryTime);
            values.put("MedicationTakenDate", stringDateInsert);
            values.put("MedicationTakenTime", stringTimeInsert);
            values.put("MedicationSource", medication.getSource());
            values.put("MedicationId", medication.getMedicationId());


            lastInsertedID = medicationDataHelper.insertMedicationTakenRecord(values, medication, stringDateInsert, stringTimeInsert);
            medicationMeasurementId = lastInsertedID;
            // History is updated only for a positive id returned by the insert.
            if (lastInsertedID > 0)
                medicationDataHelper.manageTakenHistory(lastInsertedID);

        } catch (Exception e) {
            App.error(TAG, "insertRecord()", e);
        }
        return lastInsertedID;
    }

    /**
     * Uses currentDate captured in initVariables, so the default date and time come from when the
     * screen was first set up, not when it is shown again; the delete button is hidden because
     * nothing is stored yet.
     */
    private void setDefaultValues() {
        try {
            etDiaryDate.setText(simpleDateFormat.format(currentDate));
            etDiaryTime.setTextWithSuffix(sdfTimeWithoutMeridian.format(currentDate), getCurrentMeridianInTimeFormat(currentDate));
            btnDiaryDelete.setVisibility(View.GONE);
        } catch (Exception e) {
            App.error(e);
        }
    }

    /**
     * Takes the chip snapshot that the next onResume restores.
     */
    @Override
    public void onPause() {
        super.onPause();
        updateMedicationTakenForResume();
    }

    /**
     * The Boolean argument chooses whether to save, and the Boolean result decides whether
     * onPostExecute reports success and leaves the screen.
     */
    private class AsyncTaskMedicationTaken extends AsyncTask<Boolean, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            // One ProgressDialog is created and reused across saves.
            if (progressDialog == null)
                progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage(getString(R.string.Common_lbl_DialogPleaseWait));
            progressDialog.setCancelable(false);
            show(TAG, progressDialog);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            boolean result = params[0];
            if (result) {
                try {
                    Date date = simpleDateFormat.parse(etDiaryDate.getValue());
                    // The time text and its suffix are joined so the string matches the
                    // meridian-aware simpleTimeFormat.
                    Date time = simpleTimeFormat.parse(etDiaryTime.getValue() + etDiaryTime.getSuffixValue());

                    Date dateTime = setTimeInDate(date, time);

                    // stringDateInsert is the chosen day at midnight, and stringTimeInsert is that
                    // day combined with the chosen time.
                    stringDateInsert = stringFromDate(date, true);
                    stringTimeInsert = stringFromDate(dateTime, false);

                    // Any parse or save exception turns the result false, so the caller is not
                    // notified and the screen stays open.
                    saveMedications();
                } catch (ParseException pe) {
                    result = false;
                    log.error(TAG, "AsyncTaskMedicationTaken: Insert Record", pe);
                    App.error("AsyncTaskMedicationTaken: Insert Record", pe);
                } catch (Exception e) {
                    result = false;
                    log.error(TAG, "AsyncTaskMedicationTaken : Insert Record", e);
                    App.error("AsyncTaskMedicationTaken : Insert Record", e);
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the global back-press flags are raised and the caller gets isSave true,
            // isNewRecord true, isDeleted false with the written list, even when an existing
            // record was replaced; on failure only the dialog closes.
            if (progressDialog.isShowing()) {
                dismiss(TAG, progressDialog);
            }
            if (result) {
                Constants.isBackpressed = true;
                Constants.isAS87Backpressed = true;
                if(updateInterface != null)
                    updateInterface.onSave(true, true, false, medications);
                activity.onBackPressed();
            }
        }
    }

    /**
     * Allocates a new list on each call and copies name and parsed id for every chip, in editor
     * order; an empty editor yields an empty snapshot.
     */
    private void updateMedicationTakenForResume() {
        medicationsTaken = new ArrayList<>();
        for (int i = 0; i < spannableEditTextMedication.txtValues.size(); i++) {
            Medication medication = new Medication();
            medication.setMedicationName(spannableEditTextMedication.txtValues.get(i));
            medication.setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(i)));
            medicationsTaken.add(medication);
        }
    }

    /**
     * Callback for the screen that opened this fragment. The flags arrive in the order isSave,
     * isNewRecord, isDeleted; a save sends the written medications, and a delete sends null.
     */
    public interface InputDiaryMedicationUpdateInterface {
        void onSave(boolean isSave, boolean isNewRecord, boolean isDeleted, ArrayList<Medication> medications);
    }

}
