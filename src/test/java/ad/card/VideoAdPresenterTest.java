/*
 * Plays the served video ad through show and follows it through card changes, tracker hits and the
 * delegate log. extraData adds nogratify, a copy of video.json without its gratification tracker.
 * Some tests set ShadowMediaPlayer info to fix the video length at 10000 ms or to schedule a
 * playback error. Each test waits for the activity to move from VideoAdPresenter to the HtmlCard
 * end card before checking how the ad ends.
 */
package ad.card;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.tellalin.sdk.TellalinAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.net.URLEncoder;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video ad shown through the facade, and the rules of the player: skip unlock and its
 * confirmation, mute, replay, gratification only with a gratification tracker; feedback through the
 * player's feedback layout.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoAdPresenterTest extends AdDisplayTestBase {

    /**
     * The text being removed must match video.json exactly, including the trailing comma.
     * Otherwise replace leaves the copy unchanged, and the nogratify test would see gratification
     * hits.
     */
    @Override
    protected String[] extraData() throws Exception {
        // The same video ad without its gratification tracker
        return new String[]{"ads/nogratify.json", read("ads/video.json")
                .replace("\"gratification\": [{\"url\": \"{BASE}track/gratification?c=1001\"}],", "")};
    }

    /** Start card, video to its end with its trackers, reward, end card, replay, close */
    @Test
    public void videoPlaysToItsEndIsGratifiedReplaysAndCloses() {
        TellalinAdActivity a = show("video");
        waitFor(() -> a.card instanceof VideoAdPresenter);
        ((VideoAdPresenter) a.card).appendPlaybackLog("0");
        waitFor(() -> a.card instanceof HtmlCard);
        // The trackers are awaited in this order, and each must reach exactly one hit. "start?"
        // keeps the match from also counting other tracker names that begin with start.
        for (String t : new String[]{"impression", "start?", "first_quartile", "midpoint", "third_quartile", "complete", "end_card_fetch"}) {
            waitFor(() -> hits(t) == 1);
        }
        waitFor(() -> hits("gratification") == 2); // the campaign's tracker and the gratification_tracker
        // There is no closed entry yet, because reaching the end card does not close the ad.
        assertEquals(Arrays.asList("video cached true", "video displayed true", "video gratified 10.0"), calls);

        HtmlCard end = (HtmlCard) a.card;
        pageFinished(end.layout.webView);
        waitFor(() -> hits("end_card_view") == 1);
        // Replay fires its tracker and starts a new intent for the ad activity. Handing that
        // intent to the same controller turns the activity's card back into a video presenter.
        end.layout.findViewWithTag("tellalin_tag_replay_image_view").performClick();
        waitFor(() -> hits("replay") == 1);
        controller.newIntent(shadowOf(harness.app).getNextStartedActivity());
        // videoStarted tells the replay's presenter, once it is playing, apart from the end card
        // that was just left.
        waitFor(() -> a.card instanceof VideoAdPresenter && ((VideoAdPresenter) a.card).videoStarted);
        assertEquals("the replay's playback log starts empty", "", ((VideoAdPresenter) a.card).playbackLog.toString());
        waitFor(() -> a.card instanceof HtmlCard);

        end = (HtmlCard) a.card;
        pageFinished(end.layout.webView);
        end.layout.findViewWithTag("tellalin_tag_close_button").performClick();
        waitFor(() -> a.isFinishing());
        // The replay adds no second displayed or gratified entry. The only new entry is the close,
        // with true because the ad was gratified.
        assertEquals(Arrays.asList("video cached true", "video displayed true", "video gratified 10.0",
                "video closed true"), calls);
    }

    /** Skip locked before its offset (button and back), mute/unmute, then skip with confirmation */
    @Test
    public void skipUnlocksAtItsOffsetAndClosesAfterConfirmation() {
        // Showing the skip button animates it, which Robolectric's clock runs through at once
        ShadowMediaPlayer.setMediaInfoProvider(d -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        TellalinAdActivity a = show("video");
        waitFor(() -> a.card instanceof VideoAdPresenter);
        VideoAdPresenter p = (VideoAdPresenter) a.card;
        View skip = p.adView.findViewWithTag("tellalin_tag_skip_button");
        View mute = p.adView.findViewWithTag("tellalin_tag_mute_button");
        // At 2500 ms into the 10000 ms video the skip offset has not passed, so the button must
        // still be hidden.
        waitFor(() -> p.getCurrentPosition() >= 2500);
        assertEquals("skip shown before its offset", View.GONE, skip.getVisibility());
        // Back is locked along with skip, so pressing it shows no confirmation dialog.
        a.onBackPressed();
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // Muting and then unmuting must give exactly one mute hit and one unmute hit.
        mute.performClick();
        mute.performClick();
        waitFor(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Tapping skip only opens the confirmation; the skip tracker waits for the positive
        // button.
        assertEquals(0, hits("skip"));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> hits("skip") == 1 && hits("mute") == 1 && hits("unmute") == 1);
        waitFor(() -> a.card instanceof HtmlCard);
        ((HtmlCard) a.card).onBackPressed();
        waitFor(() -> a.isFinishing());
        // A skipped video never fires complete, and with no reward earned, closed reports false.
        assertEquals(0, hits("complete"));
        assertEquals(Arrays.asList("video cached true", "video displayed true", "video closed false"), calls);
    }

    /** A video that fails to play fires its play-error tracker, reports the failed video and closes */
    @Test
    public void playbackErrorIsReportedAndClosesTheVideo() {
        ShadowMediaPlayer.setMediaInfoProvider(d -> {
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 0);
            // The error is scheduled 1000 ms into playback.
            info.scheduleErrorAtOffset(1000, 1, 0);
            return info;
        });
        TellalinAdActivity a = show("video");
        waitFor(() -> hits("play_error") == 1 && hits("failed") == 1);
        // After the error the ad still moves on to the end card.
        waitFor(() -> a.card instanceof HtmlCard);
    }

    /** A rewarded ad without a gratification tracker plays to its end but is not gratified */
    @Test
    public void rewardedAdWithoutGratificationTrackerIsNotGratified() {
        TellalinAdActivity a = show("nogratify");
        waitFor(() -> a.card instanceof HtmlCard);
        a.card.onBackPressed();
        waitFor(() -> a.isFinishing());
        // The video played to its end, yet without a gratification tracker there is no
        // gratification hit and no gratified callback.
        assertEquals(1, hits("complete"));
        assertEquals(0, hits("gratification"));
        assertEquals(Arrays.asList("nogratify cached true", "nogratify displayed true", "nogratify closed false"), calls);
    }

    /** The player's feedback form submits to submit_feedback and ends the video */
    @Test
    public void feedbackFromThePlayerIsSubmitted() throws Exception {
        TellalinAdActivity a = show("video");
        waitFor(() -> a.card instanceof VideoAdPresenter);
        VideoAdPresenter p = (VideoAdPresenter) a.card;
        View button = p.adView.findViewWithTag("tellalin_tag_trigger_info_button");
        // The button stays GONE until the player offers it; FeedbackLayout.setTagVisibility loads
        // the form page at that point.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        assertTrue(p.adView.getTellalinFeedbackLayout().isVisible());
        int at = p.getCurrentPosition();
        // A condition that never holds just lets 200 ms pass, and the false result is ignored. An
        // unchanged position afterwards shows that playback stopped while the form was open.
        harness.runUntil(() -> false, 200);
        assertEquals("video paused while the form is open", at, p.getCurrentPosition());

        app.feedback.ui.FeedbackWebView form = p.adView.getTellalinFeedbackLayout().feedbackView;
        String json = "{\"gender\":\"female\",\"age\":\"30\",\"reason\":\"too loud\"}";
        shadowOf(form).getWebViewClient().shouldOverrideUrlLoading(form,
                "feedback://submit?report=" + URLEncoder.encode(json, "UTF-8"));
        waitFor(() -> hits("feedback") == 1);
        String sent = harness.server.requests().stream().filter(r -> r.contains("track/feedback")).findFirst().get();
        // The body sent to the server lists offer_id, age, gender, reason, in an order unlike the
        // form's gender, age, reason.
        assertTrue(sent, sent.contains("\"offer_id\":\"of-1001\",\"age\":\"30\",\"gender\":\"female\",\"reason\":\"too loud\""));
        // A submitted form ends the video through the skip tracker.
        waitFor(() -> hits("skip") == 1);
        waitFor(() -> a.card instanceof HtmlCard);
    }
}
