/*
 * Stand-in for DirectionalViewPager, an outside view (not part of the support library and not
 * served by any registry) that the old landscape chart screens use: a ViewPager that can page
 * vertically. Only the members they call; vertical paging swaps the touch axes and lays each page
 * out one below the other.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class DirectionalViewPager extends ViewPager {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation = HORIZONTAL;

    public DirectionalViewPager(Context context) {
        super(context);
    }

    public DirectionalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        setPageTransformer(false, orientation == VERTICAL ? new VerticalPageTransformer() : null);
        setOverScrollMode(orientation == VERTICAL ? OVER_SCROLL_NEVER : OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    public int getOrientation() {
        return orientation;
    }

    private MotionEvent swapXY(MotionEvent event) {
        float width = getWidth();
        float height = getHeight();
        event.setLocation((event.getY() / height) * width, (event.getX() / width) * height);
        return event;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (orientation == HORIZONTAL) {
            return super.onInterceptTouchEvent(event);
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(event));
        swapXY(event);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(orientation == VERTICAL ? swapXY(event) : event);
    }

    private static final class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // undo the horizontal offset and move the page by the same amount vertically
            page.setTranslationX(page.getWidth() * -position);
            page.setTranslationY(position * page.getHeight());
        }
    }
}
