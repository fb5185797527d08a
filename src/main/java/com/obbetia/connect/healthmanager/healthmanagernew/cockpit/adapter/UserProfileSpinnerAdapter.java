/*
 * A spinner adapter over a list of user profiles, where the closed spinner shows an empty TextView
 * and only the drop-down rows show each profile. Each row comes from user_spinner. It shows a
 * divider on the first row only, then a photo bitmap, the add-account icon in the highlight text
 * colour, or the user's initials, followed by the first and last name. The list is kept by
 * reference and read on every call, with no copy.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.cockpit.adapter;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CircleImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.util.ArrayList;

public class UserProfileSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    private LayoutInflater inflater;
    private DashboardActivity activity;
    /**
     * Callers that change this list must keep positions in range, because getCount and getItem
     * read it directly each time.
     */
    public ArrayList<UserDetailsProfile> userDataList;
    public UserProfileSpinnerAdapter(DashboardActivity activity, ArrayList<UserDetailsProfile> userDataList) {
        this.userDataList = userDataList;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return userDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return userDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the profile itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh, empty TextView is returned for the selected item each time, so the closed
        // spinner shows no text and convertView is ignored.
        return new TextView(activity);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is, so every view state below is set again for each
            // position to clear values left by an earlier row.
            convertView = inflater.inflate(R.layout.user_spinner, null);
        }
        View viewHeaderDivider = convertView.findViewById(R.id.viewHeaderDivider);
        CircleImageView civProfilePic = (CircleImageView) convertView.findViewById(R.id.civProfilePic);
        HMTextView txtProfileName = (HMTextView) convertView.findViewById(R.id.txtProfileName);
        HMTextView txtInitials = (HMTextView) convertView.findViewById(R.id.txtInitials);

        viewHeaderDivider.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        // Reset to the header colour first because the add-account branch below overrides it, and
        // a recycled row would otherwise keep the highlight.
        txtProfileName.setTextColor(activity.getResources().getColor(R.color.settings_font_header));
        UserDetailsProfile userDetailsProfile = (UserDetailsProfile) getItem(position);
        // A bitmap wins over imgRes. The add-account icon is chosen only when there is no bitmap
        // and imgRes equals that drawable, so any other resource id, or the default 0, falls
        // through to initials.
        if (userDetailsProfile.getBitmap() != null) {
            civProfilePic.setVisibility(View.VISIBLE);
            txtInitials.setVisibility(View.GONE);
            civProfilePic.setImageBitmap(userDetailsProfile.getBitmap());
        } else if (userDetailsProfile.getImgRes() == R.drawable.icon_add_account) {
            civProfilePic.setVisibility(View.VISIBLE);
            txtInitials.setVisibility(View.GONE);
            civProfilePic.setImageResource(userDetailsProfile.getImgRes());
            txtProfileName.setTextColor(
                    activity.getResources().getColor(R.color.tabnavi_highlighted_O));
        } else {
            civProfilePic.setVisibility(View.GONE);
            txtInitials.setVisibility(View.VISIBLE);
            // getUser must be non-null here, and also for the name below, even in the add-account
            // case.
            txtInitials.setText(userDetailsProfile.getUser().getInitials());
        }

        // Empty or null parts become "", so a user with first name A and no last name shows "A "
        // with a trailing space, and one with neither shows a single space.
        txtProfileName.setText(
                String.format("%s %s",
                        !TextUtils.isEmpty(userDetailsProfile.getUser().getFirstName()) ? userDetailsProfile.getUser().getFirstName() : "",
                        !TextUtils.isEmpty(userDetailsProfile.getUser().getLastName()) ? userDetailsProfile.getUser().getLastName() : ""));

        return convertView;
    }

    /**
     * Pairs a user with either a bitmap or a drawable resource id; each constructor leaves the
     * other field at null or 0.
     */
    public static class UserDetailsProfile {
        Bitmap bitmap;
        UserDetails user;
        int imgRes;

        public UserDetailsProfile(Bitmap bitmap, UserDetails user) {
            this.bitmap = bitmap;
            this.user = user;
        }

        public UserDetailsProfile(int imgRes, UserDetails user) {
            this.imgRes = imgRes;
            this.user = user;
        }

        public int getImgRes() {
            return imgRes;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public UserDetails getUser() {
            return user;
        }
    }

}
