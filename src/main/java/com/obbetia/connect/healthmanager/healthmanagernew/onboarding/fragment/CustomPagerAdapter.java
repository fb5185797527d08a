/*
 * Feeds a ViewPager with fixed tutorial images, one page per drawable in mResources.
 * instantiateItem inflates a page, puts the image in it, attaches it to the container and returns
 * the page view itself as the key. That is why isViewFromObject compares by identity and
 * destroyItem removes that same object.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.onboarding.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.obbetia.connect.healthmanager.R;

public class CustomPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    /**
     * Array order is page order, and getCount follows the length, so adding an entry adds a page;
     * positions run from 0 to 5.
     */
    int[] mResources = {
            R.drawable.tutorialscreen1,
            R.drawable.tutorialscreen2,
            R.drawable.tutorialscreen3,
            R.drawable.tutorialscreen4,
            R.drawable.tutorialscreen5,
            R.drawable.tutorialscreen6,
           };

    public CustomPagerAdapter(Context context) {
        mContext = context;

        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.tutorial_pager_item, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageView);
        imageView.setImageResource(mResources[position]);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast needs the root of tutorial_pager_item to be a LinearLayout; any other root type
        // throws ClassCastException.
        container.removeView((LinearLayout) object);
    }
}
