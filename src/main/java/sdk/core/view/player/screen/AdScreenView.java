/*
 * Builds the video ad screen in code as a stack of full-size layers and offers small animation
 * helpers. The order of the addView calls sets the drawing order: the video at the bottom, then
 * the ScreenLayout controls, then the feedback layer on top. loadOverlay later inserts an overlay
 * between the controls and the feedback layer. ScreenLayout creates every control, mostly hidden,
 * and tags it, leaving the presenter to show and wire them.
 */
package sdk.core.view.player.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ad.card.VideoAdPresenter;
import app.net.model.DeviceInfo;
import app.net.task.ImageLoadTask;
import sdk.core.view.player.VideoView;

/**
 * The video ad screen, built in code: the video view, the controls over it (ScreenLayout), the
 * feedback overlay and, when the ad has one, an overlay image.
 */
public class AdScreenView extends FrameLayout {

    /**
     * Created once in the constructor and returned by getTellalinVideoView.
     */
    public VideoView videoView;
    public ScreenLayout screenLayout;
    public FeedbackLayout feedbackLayout;
    public View overlayView;

    public AdScreenView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        // Gravity CENTER matters once VideoView measures itself smaller than this layout to keep
        // its aspect ratio; the black background fills the rest.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        screenLayout = new ScreenLayout(context);
        addView(screenLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        feedbackLayout = new FeedbackLayout(context);
        addView(feedbackLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Gives the controls a reference to the feedback layer added above them.
        screenLayout.feedbackLayout = feedbackLayout;
    }

    public ScreenLayout getScreenLayout() {
        return screenLayout;
    }

    public VideoView getTellalinVideoView() {
        return videoView;
    }

    public FeedbackLayout getTellalinFeedbackLayout() {
        return feedbackLayout;
    }

    /**
     * The overlay image view, or null when none was loaded
     */
    public View getOverlayView() {
        // Stays null until loadOverlay has run.
        return overlayView;
    }

    /**
     * The views drawn over the video
     */
    public ArrayList<View> getSubViews() {
        // Builds a new list on each call: the controls, the feedback layer, then the overlay when
        // one was added.
        ArrayList<View> views = new ArrayList<>();
        views.add(screenLayout);
        views.add(feedbackLayout);
        if (overlayView != null) {
            views.add(overlayView);
        }
        return views;
    }

    /**
     * Show the ad's overlay image with its title after the campaign's overlay delay (seconds); a tap
     * on it works as the click-through button.
     */
    public void loadOverlay(String url, String title, final VideoAdPresenter presenter) {
        final LinearLayout overlay = new LinearLayout(getContext());
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setBackgroundColor(0xCC000000);
        // The overlay is built hidden and only becomes visible after the delay below.
        overlay.setVisibility(View.GONE);
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        overlay.addView(titleView);
        final ImageView imageView = new ImageView(getContext());
        overlay.addView(imageView);
        // A tap on the overlay goes to the presenter as a tap on the click-through view, so both
        // take the same path.
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onViewClick(screenLayout.getTellalinClickThroughView());
            }
        });
        // Inserting at the feedback layer's index puts the overlay above the controls but under
        // the feedback layer.
        addView(overlay, indexOfChild(feedbackLayout), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        overlayView = overlay;
        // Set as soon as the overlay is added, before its image loads or it becomes visible.
        presenter.overlayAdded = true;

        // The image loads asynchronously; if it fails, the image stays empty but the title still
        // shows.
        new ImageLoadTask(getContext().getApplicationContext(), url, new ImageLoadTask.ImageResultListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(String reason) {
            }
        }).execute();
        // The delay is in seconds and is multiplied as a long: a delay of 5 shows the overlay
        // after 5000 ms, and a delay of 0 shows it on the next message-loop pass.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                overlay.setVisibility(View.VISIBLE);
            }
        }, presenter.getCampaign().getOverlayDelay() * 1000L);
    }

    /**
     * Forwards to the video view, which requests a new layout and measures itself to the ratio.
     */
    public void setAspectRatio(float aspectRatio, boolean fill) {
        videoView.setAspectRatio(aspectRatio, fill);
    }

    public void fadeIn(View view, int durationMillis) {
        // Cancelling first stops a running fade from competing with this one; alpha restarts at 0
        // even if the view was already visible.
        view.animate().cancel();
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(durationMillis);
    }

    public void fadeOut(final View view) {
        view.animate().cancel();
        // After 500 ms the end action hides the view and restores alpha 1, so a later
        // setVisibility(VISIBLE) shows it fully opaque without a fade.
        view.animate().alpha(0f).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });
    }

    public void pulse(final View view) {
        view.animate().cancel();
        // Scales up to 1.2 for 250 ms and back for 250 ms, 500 ms in all; a pulse started during
        // another begins from the current scale.
        view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(250).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(250);
            }
        });
    }

    /**
     * Fade the first view out and the second in, in its place
     */
    public void crossFade(View from, View to) {
        fadeOut(from);
        // Made visible before the fade, because fadeIn only changes alpha.
        to.setVisibility(View.VISIBLE);
        fadeIn(to, 500);
    }

    /**
     * The player's controls, each a plain view with its tag: skip, mute, click-through, replay,
     * play button, timer texts, progress bars, branding, idle text and the companion (action) strip.
     */
    public static class ScreenLayout extends RelativeLayout {

        /**
         * The feedback layout whose callback the presenter sets up; null when the screen has none
         */
        public FeedbackLayout feedbackLayout;

        /**
         * Each control is created in the constructor and never replaced; the getters below return
         * these same instances.
         */
        public TextView skipButton;
        public TextView skipText;
        public TextView incentText;
        public CheckBox audioStateButton;
        public TextView clickThroughView;
        public TextView replayView;
        public PlayButton playButton;
        public TextView brandingButton;
        public ProgressBar bufferProgress;
        public ProgressBar videoProgressBar;
        public TextView idleText;
        public LinearLayout videoAction;
        public TextView icon360;

        public ScreenLayout(Context context) {
            super(context);

            // Created first and given an id, because later controls are placed ABOVE it by that
            // id.
            videoProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            videoProgressBar.setTag("tellalin_tag_video_progress_bar");
            videoProgressBar.setId(View.generateViewId());
            // A 6 dp strip along the bottom edge.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, dp(6));
            params.addRule(ALIGN_PARENT_BOTTOM);
            addView(videoProgressBar, params);

            audioStateButton = new CheckBox(context);
            audioStateButton.setTag("tellalin_tag_mute_button");
            // No check box drawable: the text and background set by showAudioState alone show the
            // state.
            audioStateButton.setButtonDrawable(null);
            audioStateButton.setTextColor(Color.WHITE);
            audioStateButton.setPadding(dp(12), dp(6), dp(12), dp(6));
            // Any change of the checked state, whether by a tap or by setChecked from code,
            // updates the look.
            audioStateButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean audioOn) {
                    showAudioState(audioOn);
                }
            });
            // Starts with the muted look, matching the unchecked state.
            showAudioState(false);
            addView(audioStateButton, params(ALIGN_PARENT_TOP, ALIGN_PARENT_LEFT));

            skipButton = button(context, "tellalin_tag_skip_button", "Skip");
            // Needs an id because the two timer texts are placed LEFT_OF it.
            skipButton.setId(View.generateViewId());
            skipButton.setVisibility(View.GONE);
            addView(skipButton, params(ALIGN_PARENT_TOP, ALIGN_PARENT_RIGHT));

            // The two timer texts take turns left of the skip button (at the corner while it is gone).
            skipText = label(context, "tellalin_tag_skip_text");
            // Both timer texts start hidden; whichever one is shown sits in the same spot.
            skipText.setVisibility(View.GONE);
            addView(skipText, beside(LEFT_OF, skipButton, ALIGN_PARENT_TOP));

            incentText = label(context, "tellalin_tag_incent_text");
            incentText.setVisibility(View.GONE);
            addView(incentText, beside(LEFT_OF, skipButton, ALIGN_PARENT_TOP));

            clickThroughView = button(context, "tellalin_tag_clickthrough_button", "Learn More");
            clickThroughView.setBackgroundColor(0xCC1565C0);
            clickThroughView.setVisibility(View.GONE);
            // Sits just above the progress bar at the right; the action strip takes the left side
            // and the branding text the center of that row.
            addView(clickThroughView, beside(ABOVE, videoProgressBar, ALIGN_PARENT_RIGHT));

            videoAction = new LinearLayout(context);
            videoAction.setTag("tellalin_tag_extra_actions");
            videoAction.setOrientation(LinearLayout.HORIZONTAL);
            addView(videoAction, beside(ABOVE, videoProgressBar, ALIGN_PARENT_LEFT));

            brandingButton = label(context, "tellalin_tag_branding_button");
            // The branding text is read once, when the layout is built.
            brandingButton.setText(DeviceInfo.getInstance(context).getBrandingText());
            brandingButton.setVisibility(View.GONE);
            addView(brandingButton, beside(ABOVE, videoProgressBar, CENTER_HORIZONTAL));

            bufferProgress = new ProgressBar(context);
            bufferProgress.setTag("tellalin_tag_buffer_progress_bar");
            bufferProgress.setVisibility(View.GONE);
            // The buffer spinner, idle text, play button and replay view all share the center;
            // when several are visible, the one added later is drawn on top.
            addView(bufferProgress, params(CENTER_IN_PARENT));

            idleText = label(context, "tellalin_tag_device_idle");
            idleText.setVisibility(View.GONE);
            addView(idleText, params(CENTER_IN_PARENT));

            playButton = new PlayButton(context);
            playButton.setVisibility(View.GONE);
            addView(playButton, params(CENTER_IN_PARENT));

            replayView = button(context, "tellalin_tag_replay_image_view", "Replay");
            replayView.setVisibility(View.GONE);
            addView(replayView, params(CENTER_IN_PARENT));

            icon360 = label(context, "tellalin_tag_icon_360");
            icon360.setText("360");
            icon360.setVisibility(View.GONE);
            // Hidden at the top center until the presenter shows it.
            addView(icon360, params(ALIGN_PARENT_TOP, CENTER_HORIZONTAL));
        }

        public TextView getTellalinSkipButton() {
            return skipButton;
        }

        public TextView getTellalinSkipText() {
            return skipText;
        }

        public TextView getTellalinIncentText() {
            return incentText;
        }

        /**
         * Checked while the audio is on
         */
        public CheckBox getTellalinAudioStateButton() {
            return audioStateButton;
        }

        public TextView getTellalinClickThroughView() {
            return clickThroughView;
        }

        public TextView getImgViewReplay() {
            return replayView;
        }

        public PlayButton getOSPlayButton() {
            return playButton;
        }

        public TextView getTellalinBrandingButton() {
            return brandingButton;
        }

        public ProgressBar getTellalinVideoBufferProgress() {
            return bufferProgress;
        }

        public ProgressBar getTellalinVideoProgressBar() {
            return videoProgressBar;
        }

        public TextView getTellalinIdleText() {
            return idleText;
        }

        public LinearLayout getTellalinVideoAction() {
            return videoAction;
        }

        public TextView getImgIcon360() {
            return icon360;
        }

        /**
         * Changes only the text and color; playback volume is not touched here.
         */
        public final void showAudioState(boolean audioOn) {
            audioStateButton.setText(audioOn ? "Sound on" : "Muted");
            audioStateButton.setBackgroundColor(audioOn ? 0xCC2E7D32 : 0xCC616161);
        }

        /**
         * Shared style for text controls; button() builds on it.
         */
        public final TextView label(Context context, String tag) {
            TextView view = new TextView(context);
            view.setTag(tag);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0x99000000);
            view.setPadding(dp(8), dp(4), dp(8), dp(4));
            return view;
        }

        /**
         * The larger padding replaces the padding that label set.
         */
        public final TextView button(Context context, String tag, String text) {
            TextView view = label(context, tag);
            view.setText(text);
            view.setGravity(Gravity.CENTER);
            view.setPadding(dp(12), dp(6), dp(12), dp(6));
            return view;
        }

        /**
         * For rules without an anchor, such as ALIGN_PARENT_TOP; every view placed this way gets 8
         * dp margins on all sides.
         */
        public final LayoutParams params(int... verbs) {
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            for (int verb : verbs) {
                params.addRule(verb);
            }
            params.setMargins(dp(8), dp(8), dp(8), dp(8));
            return params;
        }

        /**
         * Params placing a view next to another (relation LEFT_OF, ABOVE...) and along a parent edge
         */
        public final LayoutParams beside(int relation, View anchor, int verb) {
            LayoutParams params = params(verb);
            // Relies on the anchor's generated id, which is why the skip button and the progress
            // bar are given one.
            params.addRule(relation, anchor.getId());
            // With alignWithParent set, RelativeLayout aligns the view to the parent edge instead
            // when the anchor is GONE.
            params.alignWithParent = true;
            return params;
        }

        public final int dp(int value) {
            // Truncates toward zero: at density 1.5, dp(6) gives 9 px and dp(5) gives 7 (7.5 cut).
            return (int) (value * getResources().getDisplayMetrics().density);
        }
    }
}
