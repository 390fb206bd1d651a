/*
 * Background task that looks up a pasted video link through the fragment and then updates the
 * screen. It times fetchVideoInfo and treats a non-empty returned string as an error, which it
 * reports to the server along with the link. It then checks fragment.videoId: an empty id leads to
 * a message box and hides the progress bar. A non-empty id swaps the paste and help layouts for
 * the video layout on the UI thread. Because MessageBox.show and showOk wait for an answer, run
 * has to execute off the UI thread.
 */
package app.getviews;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.ads.MessageBox;

import com.beldetec.utbpromoter.R;
import com.beldetec.utbpromoter.ui.getviews.GetViewsFragment;

public class PasteVideoLinkTask implements Runnable{
    public final GetViewsFragment fragment;
    /**
     * True when the link was entered by hand, false when it came from automatic pasting; it picks
     * the message shown and the Mode field in the report.
     */
    public final boolean manual;

    public PasteVideoLinkTask(GetViewsFragment getViewsFragment, boolean manual) {
        fragment = getViewsFragment;
        this.manual = manual;
    }

    @Override
    public void run() {
        try {
            long startingTime = System.currentTimeMillis();
            String response = fragment.fetchVideoInfo();
            // Elapsed time of fetchVideoInfo alone, sent as TimeTakenMillis.
            long timeTakenMillis = System.currentTimeMillis() - startingTime;

            // Report the unrecognized link to the server
            if (response.length() > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                // The link is cut to 1000 characters and the error text to 2000; a 1500-character
                // link sends only its first 1000.
                stringBuilder.append("InvalidVideoLinkReadFromClipboard - " + fragment.activity.getUserName())
                        .append(" Stars " + fragment.activity.getIntSetting("MyStars"))
                        .append(" Ver " + "3.0.38")
                        .append(" Country " + fragment.activity.getCountryCode(false))
                        .append(" API " + Build.VERSION.SDK_INT)
                        .append(" Mode " + (manual ? "Manual" : "AutoPaste"))
                        .append(" VideoLink " + (fragment.videoUrl.length() > 1000 ? fragment.videoUrl.substring(0, 1000) : fragment.videoUrl))
                        .append(" TimeTakenMillis " + timeTakenMillis)
                        .append(" ErrorMsg " + (response.length() > 2000 ? response.substring(0, 2000) : response));
                fragment.activity.sendSocialLog("LogSocialDataYT", stringBuilder.toString(), false);
            }

            if (fragment.videoId.length() == 0) {

                if (manual) {
                    MessageBox.showOk("Unable to recognize the given Video.\n\nPlease check that you typed it correctly.");
                } else {
                    // Yes maps to MB_OK, which calls openVideoUrl with an empty link; No leaves
                    // the screen as it is.
                    MessageBox.Result result = MessageBox.show("Unable to recognize the Video link.\n\nOpen YT to get a new Video link?", MessageBox.ButtonType.MBT_YESNO);
                    if (result == MessageBox.Result.MB_OK) {
                        fragment.openVideoUrl("");
                    }
                }

                // Runs only after the message box above is answered, so the progress bar stays
                // visible while the box is open.
                fragment.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ProgressBar progressBar = fragment.rootView.findViewById(R.id.video_paste_progress);
                            progressBar.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            fragment.activity.logError(e.toString());
                        }
                    }
                });
            } else {
                fragment.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            fragment.updateVideoViews();

                            ScrollView scrollView = fragment.rootView.findViewById(R.id.scrollView3);
                            scrollView.setVisibility(View.GONE);

                            ConstraintLayout constraintLayout = fragment.rootView.findViewById(R.id.video_paste_layout);
                            constraintLayout.setVisibility(View.GONE);

                            ImageView imageView = fragment.rootView.findViewById(R.id.how_to_copy_video_link);
                            imageView.setVisibility(View.GONE);

                            constraintLayout = fragment.rootView.findViewById(R.id.show_how_layout);
                            constraintLayout.setVisibility(View.GONE);

                            constraintLayout = fragment.rootView.findViewById(R.id.video_layout);
                            constraintLayout.setVisibility(View.VISIBLE);

                            constraintLayout = fragment.rootView.findViewById(R.id.add_manually_layout);
                            constraintLayout.setVisibility(View.GONE);
                        } catch (Exception e) {
                            fragment.activity.logError(e.toString());
                        } finally {
                            // Inside finally, so the progress bar is hidden even when one of the
                            // view lookups above throws.
                            ProgressBar progressBar = fragment.rootView.findViewById(R.id.video_paste_progress);
                            progressBar.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        } catch (Exception e) {
            fragment.activity.logError(e.toString());
        }
    }
}
