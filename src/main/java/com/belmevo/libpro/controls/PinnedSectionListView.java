package com.belmevo.libpro.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header row of the section at the top drawn pinned while scrolling. The
 * adapter tells header rows by their view type. The next header pushes the pinned one up as it
 * reaches it. The pinned row is only drawn; touches go to the rows beneath it.
 */
public class PinnedSectionListView extends ListView {

    public interface PinnedSectionAdapter extends ListAdapter {
        boolean isItemViewTypePinned(int viewType);
    }

    private boolean shadowVisible = true;
    private final GradientDrawable shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] {0x50000000, 0x00000000});
    private final int shadowHeight;

    // The pinned row is asked from the adapter again only when the section changes or after a
    // layout, which is where data changes show up. Its view is reused as convertView.
    private View pinnedView;
    private int pinnedPosition = -1;
    private int pinnedViewType = -1;

    public PinnedSectionListView(Context context) {
        this(context, null);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shadowHeight = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        invalidate();
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        pinnedPosition = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedSectionAdapter) || getChildCount() == 0) {
            return;
        }
        PinnedSectionAdapter pinnedAdapter = (PinnedSectionAdapter) adapter;
        int first = getFirstVisiblePosition();
        int count = adapter.getCount();
        if (first >= count) {
            return;
        }

        // The header of the section shown at the top is the nearest header at or above it.
        int section = first;
        while (section >= 0 && !pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(section))) {
            section--;
        }
        if (section < 0) {
            return;
        }

        View header = getPinnedView(pinnedAdapter, section);
        int top = getPaddingTop();
        int bottom = top + header.getHeight();

        // The next visible header pushes the pinned one up once it comes near.
        for (int i = 1; i < getChildCount() && first + i < count; i++) {
            if (pinnedAdapter.isItemViewTypePinned(adapter.getItemViewType(first + i))) {
                int nextTop = getChildAt(i).getTop();
                if (nextTop < bottom) {
                    top -= bottom - nextTop;
                }
                break;
            }
        }

        canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top);
        header.draw(canvas);
        if (shadowVisible) {
            shadowDrawable.setBounds(0, header.getHeight(), header.getWidth(), header.getHeight() + shadowHeight);
            shadowDrawable.draw(canvas);
        }
        canvas.restore();
    }

    private View getPinnedView(PinnedSectionAdapter adapter, int position) {
        if (position == pinnedPosition && pinnedView != null) {
            return pinnedView;
        }

        int viewType = adapter.getItemViewType(position);
        View convertView = viewType == pinnedViewType ? pinnedView : null;
        pinnedView = adapter.getView(position, convertView, this);
        if (pinnedView.getLayoutParams() == null) {
            pinnedView.setLayoutParams(generateDefaultLayoutParams());
        }
        pinnedViewType = viewType;
        pinnedPosition = position;

        // Measured to the list width, and to the row's own height when its layout gives one.
        int widthSpec = MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        ViewGroup.LayoutParams params = pinnedView.getLayoutParams();
        int heightSpec = (params != null && params.height > 0)
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        pinnedView.measure(widthSpec, heightSpec);
        pinnedView.layout(0, 0, pinnedView.getMeasuredWidth(), pinnedView.getMeasuredHeight());
        return pinnedView;
    }
}
