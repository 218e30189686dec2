package sdk.core.view.player.screen;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import ad.card.VideoAdPresenter;
import app.feedback.ui.FeedbackChromeClient;
import app.feedback.ui.FeedbackWebView;

/**
 * The player's feedback overlay: a "Feedback" button (tag tellalin_tag_trigger_info_button) that
 * opens a pop-up (tag tellalin_tag_info_pop_up) with the feedback form page in a FeedbackWebView.
 */
public class FeedbackLayout extends FrameLayout {

    public FeedbackWebView feedbackView;

    /**
     * Visibility of the feedback button when the pop-up opened, given back by restoreState
     */
    public int feedbackState = View.GONE;

    public TextView triggerButton;
    public FrameLayout popUp;
    public FeedbackCallback callback;
    /**
     * Set before the page loads, so open() and setTagVisibility() load it at most once per layout.
     */
    public boolean configured = false;

    public FeedbackLayout(Context context) {
        super(context);
        // 8 dp in pixels. At density 2.0 this is 16 px, and the button's vertical padding is half
        // that, 8 px.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);

        popUp = new FrameLayout(context);
        popUp.setTag("tellalin_tag_info_pop_up");
        popUp.setBackgroundColor(0xCC000000);
        // A clickable backdrop takes the taps itself, so they don't reach the player views under
        // the overlay.
        popUp.setClickable(true);
        popUp.setPadding(pad, pad, pad, pad);
        popUp.setVisibility(View.GONE);
        feedbackView = new FeedbackWebView(context);
        feedbackView.setOnReportSubmitListener(new FeedbackWebView.ReportSubmitListener() {
            @Override
            public void onSubmit(String gender, String age, String reason) {
                if (callback != null) {
                    callback.onSubmitted(gender, age, reason);
                }
            }

            @Override
            public void onClose() {
                // hide() leaves the button hidden. restoreState(feedbackState) is what gives its
                // visibility back.
                hide();
                if (callback != null) {
                    callback.onClosed();
                }
            }
        });
        popUp.addView(feedbackView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added before the button, so in this FrameLayout the button draws above the pop-up.
        addView(popUp, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        triggerButton = new TextView(context);
        triggerButton.setTag("tellalin_tag_trigger_info_button");
        triggerButton.setText("Feedback");
        triggerButton.setTextColor(Color.WHITE);
        triggerButton.setBackgroundColor(0x99000000);
        triggerButton.setPadding(pad, pad / 2, pad, pad / 2);
        // Hidden until setTagVisibility offers it with the button's tag.
        triggerButton.setVisibility(View.GONE);
        triggerButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                open();
            }
        });
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        params.topMargin = pad;
        addView(triggerButton, params);
    }

    public void setupFeedbackListener(FeedbackCallback callback) {
        this.callback = callback;
    }

    /**
     * Load the feedback page, with the chrome client of the video card this layout belongs to
     */
    public void configure() {
        // Null when the parent is not an AdScreenView, for example before the layout is attached.
        // The page then gets a null campaign and the chrome client a null card.
        VideoAdPresenter card = getParent() instanceof AdScreenView
                ? ((AdScreenView) getParent()).getTellalinVideoView().presenter : null;
        // Set before loading, so a load that throws is not tried again.
        configured = true;
        feedbackView.configure(getContext(), card != null ? card.getCampaign() : null);
        feedbackView.setWebChromeClient(new FeedbackChromeClient(getContext(), card));
    }

    /**
     * Show the pop-up in place of the feedback button
     */
    public void open() {
        if (!configured) {
            configure();
        }
        // Saved before hiding. When opened by a tap on the button, this is VISIBLE.
        feedbackState = triggerButton.getVisibility();
        triggerButton.setVisibility(View.GONE);
        popUp.setVisibility(View.VISIBLE);
        if (callback != null) {
            // Only true is reported from this class; nothing here sends false.
            callback.onExtraActionsToggled(true);
        }
    }

    public boolean isVisible() {
        // Only the pop-up counts; a visible button alone gives false.
        return popUp.getVisibility() == View.VISIBLE;
    }

    public void hide() {
        // Only the pop-up is hidden; the button keeps its current visibility.
        popUp.setVisibility(View.GONE);
    }

    /**
     * Close the pop-up and give the feedback button its visibility back
     */
    public void restoreState(int state) {
        hide();
        triggerButton.setVisibility(state);
    }

    public void setTagVisibility(String tag, int visibility) {
        // The tag must match the one set in the constructor. Any other tag is ignored.
        if ("tellalin_tag_trigger_info_button".equals(tag)) {
            // The page is loaded once the button is offered, so a failed load is known by the time
            // the pop-up opens.
            if (visibility == View.VISIBLE && !configured) {
                configure();
            }
            triggerButton.setVisibility(visibility);
        } else if ("tellalin_tag_info_pop_up".equals(tag)) {
            // Showing the pop-up here skips open(): no load, no saved feedbackState, no callback.
            popUp.setVisibility(visibility);
        }
    }

    public interface FeedbackCallback {
        void onClosed();

        /**
         * The form was sent; the values come in the order of FeedbackWebView.submitFeedback
         */
        void onSubmitted(String gender, String age, String reason);

        void onExtraActionsToggled(boolean actionsShown);
    }
}
