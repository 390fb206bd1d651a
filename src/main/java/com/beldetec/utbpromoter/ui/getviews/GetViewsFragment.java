package com.beldetec.utbpromoter.ui.getviews;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import app.ads.AppUtils;
import app.ads.MessageBox;
import app.ads.RateUsDialog;
import app.ads.VideoIdDialog;
import app.ads.VideoTarget;
import app.getviews.FollowersViewModel;
import app.getviews.PasteVideoLinkTask;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

import androidx.lifecycle.ViewModelProvider;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetViewsFragment extends Fragment {

    public MainActivity activity = null;
    public View rootView = null;
    public String pastedUrl = "";
    public String videoId = "";
    public String videoTitle = "";
    public String viewCountRaw = "";
    public String viewCountText = "";
    public String authorName = "";
    public String videoUrl;
    public String thumbnailUrl = "";
    public Bitmap thumbnail = null;
    public int viewCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FollowersViewModel followersViewModel;
        try {
            activity = ((MainActivity) this.getActivity());
            activity.getViewsFragment = this;

            followersViewModel = new ViewModelProvider(this).get(FollowersViewModel.class);
            rootView = inflater.inflate(R.layout.fragment_get_views, container, false);
            TextView yourStarsView = rootView.findViewById(R.id.your_stars);
            String yourStars = "" + activity.getIntSetting("MyStars");
            yourStarsView.setText(yourStars);

            ConstraintLayout pasteVideoUrl = rootView.findViewById(R.id.video_paste_layout);
            pasteVideoUrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProgressBar progressBar = rootView.findViewById(R.id.video_paste_progress);
                    try {
                        progressBar.setVisibility(View.VISIBLE);
                        videoUrl = getClipboardText();
                        videoUrl = videoUrl.replace("http:", "https:");
                        activity.runInBackground("readVideoInfo", new PasteVideoLinkTask(GetViewsFragment.this, false));
                    } catch (Exception e) {
                        activity.logError(e.toString());
                    }
                }
            });

            activity.adManager.loadBanner(rootView, R.id.adbanner_followers);

            Spinner numOfViewsSpinner = rootView.findViewById(R.id.num_of_views_spinner);
            numOfViewsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    updateNeededStars();
                }
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

            Spinner watchDurationSpinner = rootView.findViewById(R.id.watch_duration_spinner);
            watchDurationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    updateNeededStars();
                }
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            updateNeededStars();

            ImageView sendToServer = rootView.findViewById(R.id.send_to_server);
            sendToServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int neededStars = getNeededStars();
                    int numOfViews = getNumOfViews();
                    int watchDuration = getWatchDuration();
                    String message = "Congratulation!\n\n" +
                            "You are going to get\n\n" +
                            "    -  " + numOfViews + " Views, " + watchDuration + " seconds each, for\n" +
                            "    -  " + neededStars + " Stars.\n\n" +
                            "Notice that it may take YT up to 72 hours to accept the Views.\n\n" +
                            "IMPORTANT: Make sure that the YT option \"Allow embedding\" is Checked for this Video.\n\n" +
                            "Click OK to confirm.\n";
                            sendToServer.setEnabled(false);
                    activity.runInBackground("PromptUserOnRequest", new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int currentStars = activity.getIntSetting("MyStars");
                                if (neededStars > currentStars) {
                                    MessageBox.showOk("At the moment, you only have " + currentStars + " Stars.\n\n" +
                                            "Earn more Stars and try again.");
                                    return;
                                }
                                MessageBox.Result dialogResult = MessageBox.show(message, MessageBox.ButtonType.MBT_OKCANCEL);
                                if (dialogResult != MessageBox.Result.MB_OK)
                                    return;

                                int newStars = activity.getIntSetting("MyStars") - neededStars;
                                activity.configStore.putValue("MyStars", "" + newStars);
                                activity.refreshCurrentTab();
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            sendToServer.setEnabled(true);
                                        } catch (Exception e) {
                                            activity.logError(e.toString());
                                        }
                                    }
                                });

                                boolean succeeded = activity.addSocialRequest(3, numOfViews, watchDuration, viewCount, videoId);
                                if (succeeded) {
                                    MessageBox.showOk("Operation Succeeded!");
                                    int requestCount = activity.getIntSetting("RequestCount") + 1;
                                    activity.configStore.putValue("RequestCount", "" + requestCount);
                                    if (requestCount >= 3) {
                                        RateUsDialog dialog = new RateUsDialog();
                                        dialog.show(activity);
                                    }
                                } else {
                                    // give the stars back when the request was not accepted
                                    int returnStars = activity.getIntSetting("MyStars") + neededStars;
                                    activity.configStore.putValue("MyStars", "" + returnStars);
                                    activity.refreshCurrentTab();
                                    MessageBox.showOk("Operation failed, please try again later");
                                }
                            } catch (Exception ex) {
                                activity.logError(ex.toString());
                            } finally {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        try {
                                            sendToServer.setEnabled(true);
                                        } catch (Exception e) {
                                            activity.logError(e.toString());
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });

            ImageView launchStudioApp = rootView.findViewById(R.id.launch_studio_app);
            launchStudioApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.fadeView(launchStudioApp);

                    activity.runInBackground("ActivateStudioApp", new Runnable() {
                        @Override
                        public void run() {
                            boolean succeeded = false;
                            try {
                                Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.youtube.creator");
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                startActivity(launchIntent);
                                succeeded = true;
                            } catch (Exception e) {
                                activity.logError(e.toString());
                            }
                            if (!succeeded) {
                                try {
                                    String link = "https://play.google.com/store/apps/details?id=com.google.android.apps.youtube.creator";
                                    Uri uri = Uri.parse(link);
                                    Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(openUrlIntent);
                                } catch (Exception e) {
                                    activity.logError(e.toString());
                                }
                            }
                        }
                    });
                }
            });

            ImageView showHowToCopyVideoLink = rootView.findViewById(R.id.how_to_copy_video_link);
            showHowToCopyVideoLink.setVisibility(View.GONE);
            ConstraintLayout showHowLayout = rootView.findViewById(R.id.show_how_layout);
            showHowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        showHowToCopyVideoLink.setVisibility(View.VISIBLE);
                        showHowToCopyVideoLink.setAlpha(.1f);
                        showHowToCopyVideoLink.animate().alpha(1f).setDuration(1000);
                        showHowLayout.setVisibility(View.GONE);
                    } catch (Exception e) {
                        activity.logError(e.toString());
                    }
                }
            });

            ConstraintLayout addManuallyLayout = rootView.findViewById(R.id.add_manually_layout);
            addManuallyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        activity.runInBackground("VideoEditor", new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    VideoTarget videoTarget = new VideoTarget(pastedUrl);
                                    try {
                                        videoTarget.activity = activity;
                                        videoTarget.done = false;
                                        activity.runOnUiThread(new VideoIdDialog(videoTarget, activity));
                                        // wait until the dialog on the UI thread has been closed
                                        while (!videoTarget.done) {
                                            activity.sleep(200L);
                                        }
                                    } catch (Exception e) {
                                        activity.logError(e.toString());
                                    }
                                    pastedUrl = videoTarget.videoId;

                                    if (videoTarget.valid) {
                                        activity.runOnUiThread(new Runnable() {
                                            public void run() {
                                                try {
                                                    ProgressBar progressBar = rootView.findViewById(R.id.video_paste_progress);
                                                    progressBar.setVisibility(View.VISIBLE);
                                                } catch (Exception e) {
                                                    activity.logError(e.toString());
                                                }
                                            }
                                        });
                                        videoUrl = videoTarget.getVideoUrl();
                                        activity.runInBackground("readVideoInfo", new PasteVideoLinkTask(GetViewsFragment.this, true));
                                    }
                                } catch (Exception ex) {
                                    activity.logError(ex.toString());
                                }
                            }
                        });
                    } catch (Exception e) {
                        activity.logError(e.toString());
                    }
                }
            });
        } catch (Exception ex) {
            activity.logError(ex.toString());
        }
        return rootView;
    }

    public static String getVideoId(String videoUrl) {
        String videoId = "";
        String regex = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|shorts\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
        Pattern compiledPattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = compiledPattern.matcher(videoUrl);
        if (matcher.find()) {
            String match = matcher.group(1);
            if (match != null)
                videoId = match;
        }
        return videoId;
    }

    public void updateVideoViews() {
        try {
            TextView videoTitleView = rootView.findViewById(R.id.video_title);
            if (videoTitle.length() == 0 && videoId.length() > 0)
                videoTitle = "Video Id:\n[" + videoId + "]";
            videoTitleView.setText(videoTitle);

            TextView videoViewsView = rootView.findViewById(R.id.video_views);
            String viewsText = "";
            if (viewCountRaw.length() > 0 && !viewCountRaw.equals("0"))
                viewsText = viewCountText.equals(viewCountRaw) ? viewCountText + " views" : viewCountText + " views\n(" + String.format("%,d", Integer.parseInt(viewCountRaw)) + ")";
            videoViewsView.setText(viewsText);

            ImageView videoPicture = rootView.findViewById(R.id.video_picture);
            if (thumbnail != null)
                videoPicture.setImageBitmap(thumbnail);
            videoPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVideoUrl(videoUrl);
                }
            });
        } catch (Exception e) {
            activity.logError(e.toString());
        }
    }

    public int getNeededStars() {
        int neededStars = -1;
        try {
            int numOfViews = getNumOfViews();
            int watchDuration = getWatchDuration();
            neededStars = numOfViews * watchDuration;
        } catch (NumberFormatException e) {
            activity.logError(e.toString());
        }
        return neededStars;
    }

    public int getWatchDuration() {
        int watchDuration = -1;
        try {
            Spinner watchDurationSpinner = rootView.findViewById(R.id.watch_duration_spinner);
            String watchDurationStr = watchDurationSpinner.getSelectedItem().toString();
            watchDuration = Integer.parseInt(watchDurationStr);
        } catch (NumberFormatException e) {
            activity.logError(e.toString());
        }
        return watchDuration;
    }
    public int getNumOfViews() {
        int numOfViews = -1;
        try {
            Spinner numOfViewsSpinner = rootView.findViewById(R.id.num_of_views_spinner);
            String numOfViewsStr = numOfViewsSpinner.getSelectedItem().toString();
            numOfViews = Integer.parseInt(numOfViewsStr);
        } catch (NumberFormatException e) {
            activity.logError(e.toString());
        }
        return numOfViews;
    }
    public String getClipboardText() {
        try {
            ClipboardManager cbManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cbManager.hasPrimaryClip()) {
                ClipDescription cbDesc = cbManager.getPrimaryClipDescription();
                ClipData cbData = cbManager.getPrimaryClip();
                if (cbData != null && cbDesc != null && cbDesc.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    return String.valueOf(cbData.getItemAt(0).getText());
                }
            }
        } catch (Exception e) {
            activity.logError(e.toString());
        }
        return "";
    }

    public String fetchVideoInfo() {
        String errorText = "";
        String pageHtml = "";
        try {
            try {
                pageHtml = AppUtils.fetchText(videoUrl, true, false);
            } catch (Exception e) {
                errorText = e.toString();
            }
            videoId = getVideoId(videoUrl);
            if (videoId.length() == 0)
                return errorText + " [FailToParseVideoId]";

            videoTitle = AppUtils.substringBetween(pageHtml, "\\\"title\\\":\\\"", "\\\",\\\"");
            if (videoTitle.length() == 0)
                videoTitle = AppUtils.substringBetween(pageHtml, "\"title\":\"", "\",\"");
            if (videoTitle.length() > 60)
                videoTitle = videoTitle.substring(0, 60) + "...";
            if (videoTitle.length() > 0)
                activity.videoCache.saveTitle(videoId, videoTitle);

            try {
                viewCountRaw = AppUtils.substringBetween(pageHtml, "\\\"viewCount\\\":\\\"", "\\\",\\\"");
                if (viewCountRaw.length() == 0)
                    viewCountRaw = AppUtils.substringBetween(pageHtml, "\"viewCount\":\"", "\",\"");
                viewCountText = AppUtils.formatCount(Integer.parseInt(viewCountRaw));
                viewCount = Integer.parseInt(viewCountRaw);
            } catch (Exception e) {
                viewCountRaw = "0";
                viewCountText = "0";
                viewCount = 0;
            }
            authorName = AppUtils.substringBetween(pageHtml, "\\\"author\\\":\\\"", "\\\",\\\"");
            if (authorName.length() == 0)
                authorName = AppUtils.substringBetween(pageHtml, "\"author\":\"", "\",\"");
            thumbnailUrl = "https://i.ytimg.com/vi/" + videoId + "/default.jpg";

            try {
                thumbnail = AppUtils.downloadBitmap(thumbnailUrl);
            } catch (IOException e) {
                activity.logError(e.toString());
                return errorText + " [FailedToGetVideoPicture] " + e.toString();
            }
        } catch (Exception e) {
            errorText = e.toString();
            activity.logError(e.toString());
        }
        return errorText;
    }

    public void updateYourStars() {
        try {
            TextView yourStarsView = rootView.findViewById(R.id.your_stars);
            yourStarsView.setText("" + activity.getIntSetting("MyStars"));
        } catch (Exception e) {
            activity.logError(e.toString());
        }
    }

    public void updateNeededStars() {
        try {
            int neededStars = getNeededStars();
            TextView text = rootView.findViewById(R.id.needed_stars_text);
            text.setText("Needed Stars: " + neededStars);
        } catch (NumberFormatException e) {
            activity.logError(e.toString());
        }
    }

    public void openVideoUrl(String videoUrl) {
        try {
            String link = "https://www.youtube.com";
            if (videoId.length() > 0)
                link = videoUrl;
            Uri uri = Uri.parse(link);
            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(openUrlIntent);
        } catch (Exception e) {
            activity.logError(e.toString());
        }
    }
}
