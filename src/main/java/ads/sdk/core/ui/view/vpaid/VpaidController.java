/*
 * Adds a hidden feedback button and a hidden full-size black panel on top of a host FrameLayout
 * and switches the panel on and off. Clicking the button goes to the FeedbackListener when one is
 * set, otherwise to handleClick, which toggles the panel. showDialog creates the FeedbackWebView
 * the first time and keeps it; its submit and close callbacks report to the listener or hide the
 * panel. setViewVisibility finds views such as the button again by their tag.
 */
package ads.sdk.core.ui.view.vpaid;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import ad.card.BaseAdCard;
import app.feedback.ui.FeedbackChromeClient;
import app.feedback.ui.FeedbackWebView;
import sdk.core.ads.data.model.AdCampaign;

/**
 * Feedback button and feedback panel over a VPAID or MRAID view. The panel hosts the feedback
 * page (FeedbackWebView), which also sends the submitted feedback.
 */
public class VpaidController {

    public final Context context;
    public final FrameLayout host;
    public AdCampaign campaign;
    public BaseAdCard card;
    /**
     * Created in the constructor and hidden until showDialog.
     */
    public FrameLayout dialog;
    /**
     * Hidden at first; its tag lets setViewVisibility show it.
     */
    public TextView feedbackButton;
    /**
     * Null until the first showDialog.
     */
    public FeedbackWebView feedbackSender;
    /**
     * Optional; every use checks it for null.
     */
    public FeedbackListener listener;

    public VpaidController(Context context, FrameLayout host, AdCampaign campaign, BaseAdCard card) {
        this.context = context;
        this.host = host;
        this.campaign = campaign;
        this.card = card;

        dialog = new FrameLayout(context);
        dialog.setBackgroundColor(Color.BLACK);
        dialog.setVisibility(View.GONE);
        // The panel is added before the button, so the button draws above it and stays clickable
        // while the panel is open.
        host.addView(dialog, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        feedbackButton = addLabel(host, "Feedback", "tellalin_tag_trigger_info_button", Gravity.BOTTOM | Gravity.END);
        feedbackButton.setVisibility(View.GONE);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the controller does not toggle the panel itself.
                if (listener != null) {
                    listener.onFeedbackButtonClick();
                } else {
                    handleClick(v);
                }
            }
        });
    }

    /**
     * Adds a control that shows a word in white on a dark grey background
     */
    public static TextView addLabel(FrameLayout parent, String text, String tag, int gravity) {
        Context context = parent.getContext();
        // 8 dp in pixels; at density 3 this is 24 px, and the horizontal padding is twice that.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        TextView label = new TextView(context);
        label.setText(text);
        label.setTag(tag);
        label.setTextColor(Color.WHITE);
        label.setBackgroundColor(Color.DKGRAY);
        label.setPadding(2 * pad, pad, 2 * pad, pad);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
        params.setMargins(pad, pad, pad, pad);
        parent.addView(label, params);
        return label;
    }

    public void setViewVisibility(String tag, int visibility) {
        // Searches the host and its descendants; an unknown tag does nothing.
        View view = host.findViewWithTag(tag);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * The feedback button opens the feedback panel, or closes it when open
     */
    public void handleClick(View view) {
        if (dialog.getVisibility() == View.VISIBLE) {
            hideDialog();
        } else {
            showDialog();
        }
    }

    public void showDialog() {
        // Created once and kept in the panel; later openings reuse the same page.
        if (feedbackSender == null) {
            feedbackSender = new FeedbackWebView(context);
            feedbackSender.configure(context, campaign);
            feedbackSender.setWebChromeClient(new FeedbackChromeClient(context, campaign, card));
            feedbackSender.setOnReportSubmitListener(new FeedbackWebView.ReportSubmitListener() {
                @Override
                public void onSubmit(String gender, String age, String reason) {
                    if (listener != null) {
                        // Without a listener, submitted feedback is dropped here.
                        listener.onSendFeedback(gender, age, reason);
                    }
                }

                @Override
                public void onClose() {
                    // The page's own close hides the panel.
                    hideDialog();
                }
            });
            dialog.addView(feedbackSender, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        dialog.setVisibility(View.VISIBLE);
        // The listener hears true even when the panel was already visible.
        if (listener != null) {
            listener.onFeedbackVisibilityChanged(true);
        }
    }

    public void hideDialog() {
        // Hides only a visible panel, so the listener is never told of a change that did not
        // happen.
        if (dialog.getVisibility() == View.VISIBLE) {
            dialog.setVisibility(View.GONE);
            if (listener != null) {
                listener.onFeedbackVisibilityChanged(false);
            }
        }
    }

    public void setupFeedbackListener(FeedbackListener listener) {
        // Replaces any earlier listener; null gives the button back its own toggle.
        this.listener = listener;
    }

    public interface FeedbackListener {
        void onFeedbackVisibilityChanged(boolean visible);

        void onFeedbackButtonClick();

        void onSendFeedback(String gender, String age, String reason);
    }
}
