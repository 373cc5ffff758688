/*
 * Builds a map guide bubble as a horizontal row of views: an icon column, then either one fixed
 * hint line or a two-row text column naming the road to enter. setBubblePosition only fills the
 * public anchor pair, which callers read to place the bubble. updateGuideBubble reads a
 * WaitPsgGuideInfo for the background, icon, colours and texts, and appends its child views to
 * whatever the bubble already holds.
 */
package com.amap.sctx.driver.waitpsgguide.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.sctx.driver.waitpsgguide.WaitPsgGuideInfo;
import com.amap.sctx.utils.SCTXUtil;

public class GuideBubbleView extends LinearLayout {
    /**
     * Two fractions, horizontal then vertical, each 0 or 1. Only setBubblePosition writes them,
     * and they start as (0, 0).
     */
    public float[] anchor = new float[2];
    /**
     * Kept so updateGuideBubble can create its child views.
     */
    private Context context;

    public GuideBubbleView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Maps a corner code to the anchor: 0 gives (0, 0), 1 gives (1, 0), 2 gives (0, 1) and 3 gives
     * (1, 1). The array is written in place, so a caller holding the anchor reference sees the
     * change.
     */
    public void setBubblePosition(int position) {
        if (position == 0) {
            float[] anchor = this.anchor;
            anchor[0] = 0.0f;
            anchor[1] = 0.0f;
        } else if (position == 1) {
            float[] anchor = this.anchor;
            anchor[0] = 1.0f;
            anchor[1] = 0.0f;
        } else if (position == 2) {
            float[] anchor = this.anchor;
            anchor[0] = 0.0f;
            anchor[1] = 1.0f;
        } else if (position != 3) {
            float[] anchor = this.anchor;
            anchor[0] = 1.0f;
            anchor[1] = 0.0f;
        } else {
            float[] anchor = this.anchor;
            anchor[0] = 1.0f;
            anchor[1] = 1.0f;
        }
    }

    /**
     * A null info leaves the bubble untouched. The icon column is added first, so it always sits
     * to the left of the text in this horizontal layout.
     */
    public void updateGuideBubble(WaitPsgGuideInfo waitPsgGuideInfo) {
        if (waitPsgGuideInfo == null) {
            return;
        }
        setBackgroundDrawable(waitPsgGuideInfo.getDrawable());
        // 16 is Gravity.CENTER_VERTICAL, so the children line up on the bubble's vertical midline.
        setGravity(16);
        ImageView imageView = new ImageView(this.context);
        imageView.setImageBitmap(waitPsgGuideInfo.getIcon().getBitmap());
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout iconLinearLayout = new LinearLayout(this.context);
        iconLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams iconLinearLayoutLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLinearLayoutLP.gravity = Gravity.CENTER;
        iconLinearLayout.addView(imageView, iconLinearLayoutLP);
        LayoutParams iconContainerLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconContainerLP.gravity = Gravity.CENTER;
        addView(iconLinearLayout, iconContainerLP);
        // The subtitle acts as a mode flag here. When it equals SINGLE_TWO_WAY, the bubble shows
        // only a fixed U-turn hint, and the info's extra and text are ignored.
        if ("SINGLE_TWO_WAY".equals(waitPsgGuideInfo.getSubtitle())) {
            TextView tv = new TextView(this.context);
            tv.setTextColor(waitPsgGuideInfo.getHighlightColor());
            tv.setSingleLine();
            tv.setTextSize(SCTXUtil.dipToPx(this.context, 5));
            tv.setText("出发后立即掉头");
            LinearLayout pickUpLayout = new LinearLayout(this.context);
            pickUpLayout.setOrientation(LinearLayout.VERTICAL);
            LayoutParams pickUpLayoutLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            pickUpLayoutLP.gravity = Gravity.CENTER;
            addView(pickUpLayout, pickUpLayoutLP);
            LayoutParams tLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tLP.gravity = Gravity.CENTER;
            pickUpLayout.addView(tv, tLP);
            // Returning here keeps the two-row layout below from being added as well.
            return;
        }
        TextView tv2 = new TextView(this.context);
        tv2.setTextColor(waitPsgGuideInfo.getHighlightColor());
        tv2.setSingleLine();
        tv2.setTextSize(SCTXUtil.dipToPx(this.context, 5));
        tv2.setText(waitPsgGuideInfo.getExtra());
        // Suffix label shown after the extra text on the first row. Like tv3, it starts GONE (8)
        // and becomes VISIBLE (0) only when a road name is present.
        TextView tv22 = new TextView(this.context);
        tv22.setVisibility(8);
        TextView tv3 = new TextView(this.context);
        tv3.setVisibility(8);
        // A road name is shown only when it is non-empty and differs from the fixed unnamed-road
        // label. Otherwise tv22 and tv3 both stay GONE, and the bubble shows only the extra text.
        if (!TextUtils.isEmpty(waitPsgGuideInfo.getText()) && !"无名道路".equals(waitPsgGuideInfo.getText())) {
            tv3.setTextColor(waitPsgGuideInfo.getHighlightColor());
            tv3.setSingleLine();
            tv3.setTextSize(SCTXUtil.dipToPx(this.context, 5));
            tv3.setText(waitPsgGuideInfo.getText());
            tv3.setVisibility(0);
            tv22.setTextColor(waitPsgGuideInfo.getTextColor());
            tv22.setSingleLine();
            tv22.setPadding(SCTXUtil.dipToPx(this.context, 1), 0, 0, 0);
            // The suffix uses the info's plain text colour and a smaller size than the highlighted
            // lines. A one-dip left gap separates it from the extra text.
            tv22.setTextSize(SCTXUtil.dipToPx(this.context, 4));
            tv22.setText("进入");
            tv22.setVisibility(0);
        }
        // Right column: row one holds the extra text and its suffix, row two holds the road name.
        // Both rows are left-aligned and vertically centred beside the icon.
        LinearLayout rightLinearLayout = new LinearLayout(this.context);
        rightLinearLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams rightLinearLayoutLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightLinearLayoutLP.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        addView(rightLinearLayout, rightLinearLayoutLP);
        LinearLayout hLinearLayout = new LinearLayout(this.context);
        hLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams hLinearLayoutLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hLinearLayoutLP.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        rightLinearLayout.addView(hLinearLayout, hLinearLayoutLP);
        LayoutParams t2LP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Bottom gravity makes the two differently sized texts sit on a common bottom edge. The
        // same params object serves both children.
        t2LP.gravity = Gravity.BOTTOM | Gravity.LEFT;
        hLinearLayout.addView(tv2, t2LP);
        hLinearLayout.addView(tv22, t2LP);
        LinearLayout h2LinearLayout = new LinearLayout(this.context);
        h2LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams h2LinearLayoutLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        h2LinearLayoutLP.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        rightLinearLayout.addView(h2LinearLayout, h2LinearLayoutLP);
        LayoutParams t3LP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        t3LP.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        h2LinearLayout.addView(tv3, t3LP);
    }
}
