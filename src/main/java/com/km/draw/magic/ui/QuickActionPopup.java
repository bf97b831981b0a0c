/*
 * Builds a popup menu of ActionItem entries in a horizontal or vertical track and shows it next to
 * an anchor view, with an arrow pointing at the anchor. Clicks and dismissals are reported through
 * two callbacks. addItem inflates each entry, puts separators between horizontal entries, and
 * keeps items, itemCount and insertIndex in step so a click's position maps back to its
 * ActionItem. show measures the content, picks a side and screen position, shrinks the scroll area
 * to fit, then places the arrow and picks an animation. actionSelected tells onDismiss whether an
 * entry closed the popup, in which case the dismiss callback is skipped.
 */
package com.km.draw.magic.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.km.draw.magic.R;

import java.util.ArrayList;
import java.util.List;

public class QuickActionPopup extends PopupBase implements PopupWindow.OnDismissListener
{

    private View rootView;
    private ImageView arrowUp;
    private ImageView arrowDown;
    private LayoutInflater inflater;
    private ViewGroup trackContainer;
    private ScrollView scrollView;

    private OnDismissCallback dismissCallback;
    private ItemClickCallback itemClickCallback;

    private List<ActionItem> items = new ArrayList<ActionItem>();
    private boolean actionSelected;

    // 0 = horizontal layout, anything else = vertical layout
    private int orientation;

    /**
     * Next child index in trackContainer. It counts separators too: after three horizontal items,
     * itemCount is 3 and insertIndex is 5.
     */
    private int insertIndex;

    /**
     * Set to 5 in the constructor, so the animation is chosen from the arrow position.
     */
    private int animStyle;
    /**
     * Width measured on the first show is reused on later shows, even if items are added in
     * between.
     */
    private int cachedWidth = 0;

    /**
     * Position handed to the next added item; it matches that item's index in items.
     */
    private int itemCount;

    public QuickActionPopup(Context context, int orientation)
    {
        super(context);

        this.orientation = orientation;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Orientation 0 picks the horizontal layout and entry views; any other value picks the
        // vertical ones.
        if (this.orientation == 0)
        {
            setRootLayout(R.layout.popup_horizontal);
        } else
        {
            setRootLayout(R.layout.popup_vertical);
        }
        animStyle = 5;
        itemCount = 0;
        // Routes every PopupWindow dismissal, including outside touches, to onDismiss below.
        popupWindow.setOnDismissListener(this);

    }


    public ActionItem getItem(int index)
    {
        return items.get(index);
    }

    /**
     * The layout must contain the tracks, arrow_up, arrow_down and scroller ids, since all four
     * are looked up and used later.
     */
    public void setRootLayout(int id)
    {
        rootView = (ViewGroup) inflater.inflate(id, null);
        trackContainer = (ViewGroup) rootView.findViewById(R.id.tracks);
        arrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);
        arrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);

        scrollView = (ScrollView) rootView.findViewById(R.id.scroller);

        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Goes through PopupBase so that prepare's content-view check passes.
        setContentView(rootView);
    }


    public void setItemClickCallback(ItemClickCallback clickCallback)
    {
        this.itemClickCallback = clickCallback;
    }

    public void setOnDismissCallback(OnDismissCallback dismissCallback)
    {
        this.dismissCallback = dismissCallback;
    }

    public void addItem(ActionItem action)
    {
        items.add(action);
        String title = action.getTitle();
        Drawable icon = action.getIcon();
        View container;
        if (orientation == 0)
        {
            container = inflater.inflate(R.layout.action_item_horizontal, null);
        } else
        {
            container = inflater.inflate(R.layout.action_item_vertical, null);
        }
        ImageView img = (ImageView) container.findViewById(R.id.iv_icon);
        TextView text = (TextView) container.findViewById(R.id.tv_title);
        if (icon != null)
        {
            img.setImageDrawable(icon);
        } else
        {
            img.setVisibility(View.GONE);
        }
        if (title != null)
        {
            text.setText(title);

        } else
        {
            text.setVisibility(View.GONE);
        }
        // Captured per entry, so each click listener reports its own fixed position.
        final int pos = itemCount;
        final int actionId = action.getId();

        container.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // The item callback runs before any dismissal, so the popup is still showing while
                // it runs.
                if (itemClickCallback != null)
                {
                    itemClickCallback.onItemClick(QuickActionPopup.this, pos, actionId);

                }

                // An entry not marked selected closes the popup and flags actionSelected, so
                // onDismiss skips the dismiss callback; a selected entry leaves the popup open.
                if (!getItem(pos).isSelected())
                {
                    actionSelected = true;
                    dismiss();
                }
            }
        });

        container.setFocusable(true);
        container.setClickable(true);

        // A separator goes before every horizontal entry except the first; vertical tracks get
        // none.
        if ((orientation == 0) && (itemCount != 0))
        {
            View sep = inflater.inflate(R.layout.horiz_separator, null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);

            sep.setLayoutParams(params);
            sep.setPadding(5, 0, 5, 0);
            trackContainer.addView(sep, insertIndex);
            insertIndex++;
        }

        trackContainer.addView(container, insertIndex);

        itemCount++;
        insertIndex++;
    }


    public void show(View anchor)
    {
        prepare();

        actionSelected = false;
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                + anchor.getHeight());

        // Measures the content to learn its natural height and width before choosing a position.
        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = rootView.getMeasuredHeight();

        if (cachedWidth == 0)
        {
            cachedWidth = rootView.getMeasuredWidth();
        }

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        int xPos, yPos;
        int arrowPos;

        // The popup would run past the right edge, so it is aligned to the anchor's right side and
        // clamped at 0. For example, with screen 1080, anchor left 900, width 100 and cachedWidth
        // 400: xPos = 900-(400-100) = 600, and arrowPos = 950-600 = 350.
        if (anchorRect.left + cachedWidth > screenWidth)
        {
            xPos = anchorRect.left - (cachedWidth - anchor.getWidth());
            xPos = (xPos < 0) ? 0 : xPos;

            arrowPos = anchorRect.centerX()-xPos;
        } else
        {
            // An anchor wider than the popup gets the popup centered on it: with left 100, width
            // 600 and cachedWidth 400, xPos = 400-200 = 200. A narrower anchor gets the popup
            // aligned to its left edge.
            if (anchor.getWidth() > cachedWidth)
            {
                xPos = anchorRect.centerX() - (cachedWidth/2);
            } else
            {
                xPos = anchorRect.left;
            }

            arrowPos = anchorRect.centerX()-xPos;
        }

        int dyTop = anchorRect.top;
        int dyBottom = screenHeight - anchorRect.bottom;

        // The popup opens on the side with more room; a tie puts it below.
        boolean onTop = (dyTop > dyBottom) ? true : false;

        if (onTop)
        {
            // Too tall for the space above, so the popup is pinned near the top and the scroll
            // area is cut to dyTop minus the anchor height, e.g. 500-100 = 400.
            if (rootHeight > dyTop)
            {
                yPos = 15;
                ViewGroup.LayoutParams l = scrollView.getLayoutParams();
                l.height = (dyTop- anchor.getHeight());
            } else
            {
                yPos = anchorRect.top - rootHeight;
            }
        } else
        {
            // Below the anchor, the scroll area shrinks to the space left under it when the
            // content is taller than that.
            yPos = anchorRect.bottom;

            if (rootHeight > dyBottom)
            {
                ViewGroup.LayoutParams l = scrollView.getLayoutParams();
                l.height = dyBottom;
            }
        }

        // Above the anchor, the down arrow points at it; below, the up arrow does.
        int arrowId = onTop ? R.id.arrow_down : R.id.arrow_up;

        setArrowPosition(arrowId, arrowPos);
        applyAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }


    private void applyAnimationStyle(int screenWidth, int requestedX, boolean onTop)
    {
        // Offsets the anchor's screen center by half the arrow width; both the left and the right
        // thresholds below compare against this value.
        int arrowPos = requestedX - arrowUp.getMeasuredWidth() / 2;

        // 1 = left, 2 = right, 3 = center, 4 = reflect, 5 = chosen from the arrow position
        switch (animStyle)
        {
            case 1:
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                break;
            case 2:
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                break;
            case 3:
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                break;
            case 4:
                popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Reflect : R.style.Animations_PopDownMenu_Reflect);
                break;
            case 5:
                // With a screen width of 1080, the quarter mark is 270: up to 270 gives Left, 271
                // to 809 gives Center, and 810 or more gives Right.
                if (arrowPos <= screenWidth / 4)
                {
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                } else if (arrowPos > screenWidth / 4 && arrowPos < 3 * (screenWidth / 4))
                {
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Center
                            : R.style.Animations_PopDownMenu_Center);
                } else
                {
                    popupWindow.setAnimationStyle(onTop ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                }

                break;
        }
    }

    private void setArrowPosition(int arrowId, int requestedX) {
        ImageView showArrow = (arrowId == R.id.arrow_up) ? arrowUp : arrowDown;
        ImageView hideArrow = (arrowId == R.id.arrow_up) ? arrowDown : arrowUp;

        // Both arrows are offset by arrowUp's measured width.
        final int arrowWidth = arrowUp.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();
        // requestedX is the anchor's center relative to the popup's left edge, so this margin
        // centers the arrow on it.
        param.leftMargin = requestedX - arrowWidth / 2;

        // INVISIBLE, unlike GONE, keeps the hidden arrow's space, so the layout height is the same
        // on either side.
        hideArrow.setVisibility(View.INVISIBLE);
    }


    /**
     * Called for every dismissal; the callback fires only when no entry click closed the popup.
     */
    @Override
    public void onDismiss()
    {
        if (!actionSelected && dismissCallback != null)
        {
            dismissCallback.onDismissed();
        }
    }


    public static interface OnDismissCallback
    {
        public void onDismissed();
    }

    public static interface ItemClickCallback
    {
        public void onItemClick(QuickActionPopup source, int pos, int actionId);
    }
}
