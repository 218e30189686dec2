/*
 * Builds an image card's view tree in code instead of inflating XML. It holds a full-size image, a
 * centred spinner that starts hidden, a close button at top right and a hidden replay button at
 * bottom left. Each view is exposed through a public field and a getter, so callers toggle the
 * spinner and replay button themselves. button gives both text buttons their shared look.
 */
package sdk.core.ads.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Layout of an image card, built in code: the image, a close button, a replay button (hidden until
 * the card offers a replay) and a progress spinner shown while the image loads.
 */
public class ImageCardLayout extends FrameLayout {

    public ImageView imgViewAd;
    public TextView imgBtnClose;
    public TextView imgViewReplay;
    public ProgressBar progressBar;

    public ImageCardLayout(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        // Converts eight density-independent pixels to screen pixels, for example 16 at density
        // 2.0. The cast truncates any fraction.
        int margin = (int) (8 * context.getResources().getDisplayMetrics().density);

        imgViewAd = new ImageView(context);
        imgViewAd.setTag("tellalin_tag_img_view_ad");
        imgViewAd.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A FrameLayout draws its children in the order they are added, so the spinner and both
        // buttons sit above the image.
        addView(imgViewAd, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new ProgressBar(context);
        progressBar.setTag("tellalin_tag_progress_bar");
        progressBar.setVisibility(View.GONE);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        imgBtnClose = button(context, "tellalin_tag_img_btn_close", "Close");
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        params.setMargins(margin, margin, margin, margin);
        addView(imgBtnClose, params);

        imgViewReplay = button(context, "tellalin_tag_replay_image_view", "Replay");
        // Starts GONE, so it takes no space until a caller shows it.
        imgViewReplay.setVisibility(View.GONE);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        params.setMargins(margin, margin, margin, margin);
        addView(imgViewReplay, params);
    }

    public ImageView getTellalinImgViewAd() {
        return imgViewAd;
    }

    public TextView getTellalinImgBtnClose() {
        return imgBtnClose;
    }

    public TextView getImgViewReplay() {
        return imgViewReplay;
    }

    public ProgressBar getTellalinProgressBar() {
        return progressBar;
    }

    public final TextView button(Context context, String tag, String text) {
        TextView view = new TextView(context);
        view.setTag(tag);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0x99000000);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        // Horizontal padding is one and a half times the vertical. At density 2.0, pad is 16,
        // giving 24 left and right and 16 top and bottom, around white text on a translucent black
        // backdrop.
        view.setPadding(pad + pad / 2, pad, pad + pad / 2, pad);
        return view;
    }
}
