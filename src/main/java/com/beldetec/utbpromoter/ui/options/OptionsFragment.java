/*
 * Builds the options screen: onCreateView inflates the layout, greets the user by time of day,
 * shows the stored star count and wires each row to an action on the host activity. Every handler
 * goes through the shared mainActivity field, so the fragment must be hosted by MainActivity. Many
 * handlers fade the tapped row and pass any exception to mainActivity.logError rather than letting
 * it escape. Slow or waiting work, such as editing the config or rating, goes through
 * runInBackground, while view changes are posted to the UI thread. Test mode is checked once, at
 * creation, to decide whether the log and config rows are shown.
 */
package com.beldetec.utbpromoter.ui.options;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import app.ads.EditResult;
import app.ads.MessageBox;
import app.ads.RateUsDialog;
import app.ads.RefreshTask;
import app.ads.SelectCountryTask;
import app.ads.SetCountryFlagTask;
import app.ads.TextEditorDialog;
import app.ui.me.MeViewModel;

import com.beldetec.utbpromoter.MainActivity;
import com.beldetec.utbpromoter.R;

import androidx.lifecycle.ViewModelProvider;

import java.util.Calendar;
import java.util.Random;

public class OptionsFragment extends Fragment {

    /**
     * Scoped to this fragment by the ViewModelProvider below, so it is not shared with the
     * activity or with other fragments.
     */
    public MeViewModel optionsViewModel;
    /**
     * Null until onCreateView runs; the click handlers capture it and use it after creation.
     */
    public View rootView = null;
    /**
     * Null until onCreateView runs; every handler below dereferences it without a null check.
     */
    public MainActivity mainActivity = null;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The host activity must be a MainActivity, or this cast throws ClassCastException before
        // any view is built.
        mainActivity = (MainActivity)getActivity();
        optionsViewModel = new ViewModelProvider(OptionsFragment.this).get(MeViewModel.class);

        rootView = inflater.inflate(R.layout.fragment_options, container, false);

        optionsViewModel.text.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged( String s) {

            }
        });

        //set the user name and greeting
        TextView greeting = rootView.findViewById(R.id.greeting);
        StringBuilder greetingStr = new StringBuilder();
        // HOUR_OF_DAY runs from 0 to 23 on the 24-hour clock.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Tracing the cut-offs: hours 0 to 11 give morning, 12 to 16 afternoon, 17 to 22 evening
        // and only 23 night; for example, hour 16 fails the first test and passes hour < 17,
        // giving "Good Afternoon".
        greetingStr.append(hour < 12 ? "Good Morning" :
                        (hour < 17 ? "Good Afternoon" :
                                (hour < 23 ? "Good Evening" : "Good Night")))
                .append("\n").append(mainActivity.getUserShortName());
        greeting.setText(greetingStr.toString());

        //set the stars
        TextView yourStars = rootView.findViewById(R.id.your_stars);
        // Appending "" turns the setting into text, so setText takes the CharSequence overload
        // rather than TextView's int overload, which would read the number as a resource id.
        yourStars.setText(mainActivity.getIntSetting("MyStars") + "");

        //logout user (same as changing user name to blank)
        TextView logout = rootView.findViewById(R.id.user_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mainActivity.fadeView(logout);
                // Both the cached name and the stored UserName are cleared before the refresh
                // starts, so the background task sees no user name from either source.
                mainActivity.cachedUserName = "";
                mainActivity.configStore.putValue("UserName", "");
                mainActivity.runInBackground("GetUserName", new RefreshTask(mainActivity));
            }
        });

        //contact support
        TextView support = rootView.findViewById(R.id.contact_us);
        support.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                try {
                    mainActivity.fadeView(support);

                    Random rnd = new Random();
                    // nextInt(89999999) returns 0 to 89999998, so the ticket runs from 10000000 to
                    // 99999998 and always has eight digits.
                    String ticket = "" + (10000000 + rnd.nextInt(89999999));
                    String title = "TubePromoter - Support";
                    // The title, user name and ticket are joined into the mailto subject as they
                    // are; only the "#" is encoded, so that it does not start the link's fragment.
                    Spanned msg = Html.fromHtml("<p><b><i>Contacting us:</i></b></p>\n" +
                            "<p>You can always contact us with any issue/query/question at:</p>\n" +
                            "<p><big><a href=\"mailto:support@mail.example" +
                                    "?subject=" + title + " Ticket @" + mainActivity.getUserName() + "%23" + ticket +   //create a subject line
                            "\">" + title + "</a></big></p>\n" +
                            "<p>and we will make our best effort to response back as soon as possible.</p>", 0);
                    // Flag 0 passed to Html.fromHtml above is the legacy HTML mode; the resulting
                    // Spanned keeps the mailto link as a clickable span.
                    AlertDialog.Builder alertbox = new AlertDialog.Builder(mainActivity,
                            R.style.CustomAlertDialog);
                    alertbox.setTitle("");
                    alertbox.setMessage(msg);
                    alertbox.setCancelable(true);
                    AlertDialog dlg = alertbox.create();
                    dlg.show();
                    // The message TextView can only be found after show() has built the dialog's
                    // views; without LinkMovementMethod the link would display but not respond to
                    // taps.
                    TextView linkmsg = dlg.findViewById(android.R.id.message);
                    linkmsg.setMovementMethod(LinkMovementMethod.getInstance());
                } catch(Exception ex) {
                    mainActivity.logError(ex.toString());
                }
            }
        });

        TextView about = rootView.findViewById(R.id.about_us);
        about.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                try {
                    // The text is built at tap time and the third-party credits come from a string
                    // resource, so they can change without touching this code.
                    MessageBox.showAsync("Your best App for getting real and reliable Views quickly.\n" +
                            "\n" +
                            " - App Version: " + "3.0.38" + "\n" +
                            "\n" +
                            " - By: " + "Acme Studio" + "\n" +
                            "\n" +
                            " - Copyright (C) 2021 TubePromoter\n" +
                            "\n" +
                            " - Third Party Licenses:\n" +
                            getString(R.string.about_us_credits));
                } catch(Exception ex) {
                    mainActivity.logError(ex.toString());
                }
            }
        });

        //log viewer
        TextView toggleLog = rootView.findViewById(R.id.toggle_log);
        toggleLog.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                try {
                    // This guard repeats the visibility rule further down, so the action does
                    // nothing even if the row is somehow shown outside test mode.
                    if (!mainActivity.testMode) return;
                    mainActivity.toggleLogView();
                } catch(Exception ex) {
                    mainActivity.logError(ex.toString());
                }
            }
        });

        //edit config
        TextView editConfig = rootView.findViewById(R.id.edit_config);
        editConfig.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Run off the UI thread because the loop below sleeps until the editor closes,
                // which would freeze the screen if done on the main thread.
                mainActivity.runInBackground("EditorDialog", new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (!mainActivity.testMode) return;

                            //show editor
                            EditResult er = new EditResult();
                            String config = mainActivity.configStore.exportConfig();
                            try {
                                // The result fields are set before the dialog is posted, so the
                                // polling loop starts from finished set to false and does not exit
                                // early.
                                er.activity = mainActivity;
                                er.text = "";
                                er.finished = false;
                                mainActivity.runOnUiThread(new TextEditorDialog(er, mainActivity, config));
                                //wait until the editor is closed
                                while (!er.finished) {
                                    // Polls every 200 ms; the dialog, running on the UI thread, is
                                    // what sets finished to end the wait.
                                    mainActivity.sleep(200L);
                                }
                            } catch (Exception ex) {
                                // A failure here is only logged; control still reaches the
                                // accepted check, which decides on its own whether er.text is
                                // imported.
                                mainActivity.logError(ex.toString());
                            }

                            //update stored configuration if changes needed
                            if (er.accepted)
                                mainActivity.configStore.importConfig(er.text);
                        } catch (Exception ex) {
                            mainActivity.logError(ex.toString());
                        }
                    }});
            }
        });


        //show extra options in testmode
        if (mainActivity.testMode) {
            // Visibility is set once when the view is created and does not follow later changes to
            // testMode.
            toggleLog.setVisibility(View.VISIBLE);
            editConfig.setVisibility(View.VISIBLE);
        } else {
            toggleLog.setVisibility(View.GONE);
            editConfig.setVisibility(View.GONE);
        }

        //Get home country
        mainActivity.mainInstance.runOnUiThread(new SetCountryFlagTask(mainActivity, rootView, true));

        //select home country
        final ConstraintLayout homeCountryLayout = rootView.findViewById(R.id.home_country);
        // The task gets rootView, so the country choice can be shown back on this screen's views.
        homeCountryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                mainActivity.fadeView(homeCountryLayout);

                // The greeting uses getUserName, while the top greeting uses getUserShortName.
                String welcome = new StringBuilder().append("Hi ").append(mainActivity.mainInstance.getUserName()).append(", please select your home Country.").toString();
                mainActivity.mainInstance.runInBackground("selectCountry", new SelectCountryTask(mainActivity, true, welcome, rootView));
            }
        });

        //share the app to others
        final ConstraintLayout shareLayout = rootView.findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                try {
                    mainActivity.fadeView(shareLayout);

                    // Build the share link
                    String appPackageName = mainActivity.getApplicationContext().getPackageName();
                    // The store URL is built from the running app's own package name, so it
                    // follows the installed application id.
                    String link = "TubePromoter App\nGet more real Fans\nhttps://play.google.com/store/apps/details?id=" + appPackageName;

                    // Share this app
                    mainActivity.shareApp(link);
                } catch(Exception ex) {
                    mainActivity.logError(ex.toString());
                }
            }
        });

        //invite a friend
        final ConstraintLayout inviteLayout = rootView.findViewById(R.id.invite_a_friend);
        inviteLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                try {
                    // Fading and any other feedback are left to inviteFriend, which receives both
                    // the root view and the tapped row.
                    mainActivity.inviteFriend(rootView, inviteLayout);
                } catch(Exception ex) {
                    mainActivity.logError(ex.toString());
                }
            }
        });

        //rate-us
        final ConstraintLayout rateLayout = rootView.findViewById(R.id.rate_us);
        rateLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                try {
                    mainActivity.fadeView(rateLayout);

                    // The dialog is opened from a background task; the inner catch is needed
                    // because exceptions thrown on that thread cannot reach the outer catch.
                    mainActivity.runInBackground("RateUsDialog", new Runnable() {
                        public void run() {
                            try {
                                RateUsDialog rud = new RateUsDialog();
                                rud.show(mainActivity);
                            } catch (Exception ex) {
                                mainActivity.logError(ex.toString());
                            }
                        }
                    });
                } catch(Exception ex) {
                    mainActivity.logError(ex.toString());
                }
            }
        });

        //Show banner ad
        mainActivity.adManager.loadBanner(rootView, R.id.adbanner_me);

        // The banner load above targets a view inside rootView, so it has to run after inflation
        // and before the view is returned.
        return rootView;
    }

}
