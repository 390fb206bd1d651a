/*
 * Receives alarm broadcasts and, on a background thread, either checks that a server answers or
 * posts a notification inviting the user back into the app. scheduleAlarms needs the static
 * mainActivity to be set. It registers a repeating invitation alarm, every 15 minutes when an ad
 * is loaded and daily otherwise. When the ServerIsAlive config value is "0", it also registers a
 * one-minute check alarm. onReceive tells the two alarms apart by the "isalive" extra. The server
 * check tries up to three times, saves the working server list in config.txt, and guards itself
 * with an IsAliveInAction flag stored in the same file.
 */
package com.beldetec.utbpromoter;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Date;

import app.ads.ServerClient;
import app.ads.StorageUtils;
import app.ads.ConfigStore;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.Lifecycle;

public class Notifier extends BroadcastReceiver {

    /**
     * Static, so instances the system creates through the no-argument constructor still see the
     * activity passed to the other constructor. scheduleAlarms needs it non-null, and onReceive
     * treats null as the app not being in the foreground.
     */
    public static MainActivity mainActivity;

    /**
     * The channel created in showNotification and the builder both use this id, which ties each
     * post to that channel.
     */
    public String channelId = "channel_name";

    public void showNotification(Context context, String title, String text, String bigText){
        String channelName = "P2PNotificationChannel";
        String description = "P2PNotificationChannel - description";

        MainActivity.writeLog(context, "Entering sendNotification");

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        // Creating a channel whose id already exists does not add a second channel, so this step
        // can run on every post.
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(description);
        // Register the channel with the system.
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);


        Intent intent = new Intent(context, MainActivity.class);
        // A fresh action on each call makes this Intent differ from earlier ones. getActivity with
        // request code 0 then builds a new PendingIntent instead of matching an older one.
        intent.setAction(Long.toString(System.currentTimeMillis()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        PendingIntent pendingIntent = PendingIntent.getActivity(context,0,intent, 0);
        NotificationCompat.Builder builder  = new NotificationCompat.Builder(context , channelId);
        // small icon
        builder.setSmallIcon(R.drawable.app_icon);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // The millisecond time cast to int gives each post its own id, so a new notification does
        // not replace the previous one. Two posts in the same millisecond would share an id.
        int id = (int) System.currentTimeMillis();
        Notification notification = builder.build();
        NotificationManagerCompat.from(context).notify(id, notification);
    }

    public void showInviteNotification(Context context, String userName){
        String title = "TubePromoter App - Notification";
        String message = "TubePromoter invites you to earn new Stars";
        String bigMessage="";

        try {
            // An empty name gives "Hello  there,". A null name makes length() throw, and the catch
            // puts the exception text into the body instead.
            if (userName.length() == 0) {
                userName = " there";
            }
            bigMessage = "TubePromoter invites you to earn new Stars" +
                    "\n\nHello " + userName + ", you are invited to get into the TubePromoter App to earn new Stars and promote your Account." +
                    "\nContinue?";
        } catch (Exception e) {
            bigMessage = "Failed in getSyncMessage " + e.toString();
        }

        showNotification(context, title, message,bigMessage );
    }

    public Notifier(){};

    public Notifier(MainActivity mainActivity){
       Notifier.mainActivity=mainActivity;
    };

    public void checkServerAlive(Context context){
        final String LastServerList="LastServerList";

        String lastServers;
        boolean locked = false;

        try {
            ConfigStore configStore = new ConfigStore(context, "config.txt");

            // Skip this run while another check holds the IsAliveInAction flag; only the check
            // that took the flag clears it.
            locked = acquireIsAliveLock(context);
            if (!locked)
                return;

            lastServers = configStore.getString(LastServerList);

            if(ServerClient.serverList== null)
                ServerClient.serverList=new StorageUtils().new ServerList();

            String returnMsg = "";
            long TimeAtStart;
            long TimeAtEnd;
            // Up to three attempts. Each attempt reloads the list saved at the last success,
            // because the request can leave ServerClient.serverList.servers different from
            // lastServers. The failure log records the two side by side.
            for (int i = 0; i < 3; i++) {
                ServerClient.serverList.load(lastServers);

                TimeAtStart=System.currentTimeMillis();
                returnMsg = new ServerClient(null).sendRequest("ServerIsAlive","",8000);

                TimeAtEnd=System.currentTimeMillis();
                long duration= (TimeAtEnd-TimeAtStart);
                if (!returnMsg.equals("OK")) {
                    MainActivity.writeLog(context, "IsAlive Failed (" + i + ") " + duration + "ms.\nServer list before calling: \"" + lastServers
                            + "\".\nServer list after calling: \"" + ServerClient.serverList.servers
                            + "\".\nReturn msg is: \""+returnMsg+"\"");
                } else {
                    // Only a reply of exactly "OK" counts. The list in use at that moment is
                    // saved, so the next check starts from it.
                    configStore.putValue(LastServerList, ServerClient.serverList.servers);
                    MainActivity.writeLog(context, "IsAlive - OK (" + i + ") " + duration + "ms");

                    return;
                }
            }

            // After three failures the list is reset to the saved one and the saved copy is then
            // cleared, so the next check loads an empty string. The last reply goes into the
            // notification.
            ServerClient.serverList.load(lastServers);

            configStore.putValue(LastServerList,"");
            showIsAliveFailedNotification(context,returnMsg);
        }catch (Exception e)
        {
            MainActivity.writeLog(context, "Exception In sendIsAlive " + e.toString());

        }
        finally {
            // Clears the flag only if this run set it, including when an exception was caught.
            if (locked)
                releaseIsAliveLock(context);
        }
    }

    public void scheduleAlarms(){
        try {

            // schedule recurring alarms
            AlarmManager alarmMgr = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(mainActivity, Notifier.class);
            intent.putExtra("onetime", Boolean.FALSE);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call,
            // so rescheduling replaces the earlier alarm instead of adding one.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(mainActivity, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Two hours is 7,200,000 ms. Divided by 8 it is 900,000 ms, or 15 minutes, and times
            // 12 it is 86,400,000 ms, or one day.
            long twoHoursInMillis = 1000 * 60 * 60 * 2;
            long oneDayInMillis = twoHoursInMillis * 12;

            if(MainActivity.adLoaded) {
                // repeat every 15 minutes starting now
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), twoHoursInMillis/8, alarmIntent);
            }
            else {
                // daily alarm eight hours after the start of today, or of tomorrow if that time has passed
                Date todayDate = MainActivity.getTodayDate();
                long AlarmTime = todayDate.getTime() + twoHoursInMillis * 4;
                // For example, at 10:00 the 08:00 time has passed, so the first alarm moves to
                // 08:00 the next day.
                if (AlarmTime < System.currentTimeMillis())
                    AlarmTime += oneDayInMillis;

                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, AlarmTime, oneDayInMillis, alarmIntent);
            }

            new ConfigStore(mainActivity, "config.txt").getString("UserName");
            if(mainActivity.configStore.getString("ServerIsAlive").equals("0")) {

                Intent isAliveIntent = new Intent(mainActivity, Notifier.class);
                isAliveIntent.putExtra("isalive", Boolean.TRUE);
                // Its own request code keeps it apart from the notification alarm's PendingIntent.
                PendingIntent isAlivePendingIntent = PendingIntent.getBroadcast(mainActivity, 1, isAliveIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // The variable is reused here, so the check alarm repeats every 60,000 ms (one
                // minute), starting now.
                oneDayInMillis = 1000 * 60;
                alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), oneDayInMillis, isAlivePendingIntent);
            }
        }catch (Exception e){
            // A null mainActivity makes getSystemService throw, and that error goes unlogged.
            if(mainActivity!=null)
                mainActivity.logError(e.toString());
        }
    }

    public void showIsAliveFailedNotification(Context context, String error){
            String title = "TubePromoter App - Notification";
            String message = "TubePromoter - ServerIsAlive Failed";
            String bigMessage = message + "\n\nError: "+error;

            showNotification(context, title, message,bigMessage );
    }

    public boolean acquireIsAliveLock(Context context) {
        ConfigStore configStore=new ConfigStore(context,"config.txt");

        // The flag lives in config.txt. While it reads "True", every call returns false until
        // releaseIsAliveLock writes "False".
        if(configStore.getString("IsAliveInAction").equals("True")){
            MainActivity.writeLog(context, "IsAlive - Concurrent IsAlive Detected - quiting this one.");
            return false;
        }

        configStore.putValue("IsAliveInAction","True");
        return true;
    }

    public void releaseIsAliveLock(Context context) {
        ConfigStore configStore=new ConfigStore(context,"config.txt");

        configStore.putValue("IsAliveInAction","False");
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // A missing extra reads as false, so the invitation alarm, whose intent carries no
        // "isalive" extra, takes the notification branch.
        final Boolean isAliveCheck = intent.getBooleanExtra("isalive", false);

        // The work runs on a new thread because onReceive is called on the main thread, and the
        // server check can wait up to 8000 per attempt.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (isAliveCheck) {
                        checkServerAlive(context);
                    } else{
                        ConfigStore configStore = new ConfigStore(context, "config.txt");

                        MainActivity.writeLog(context, "");
                        MainActivity.writeLog(context, "Entering SendNotification");

                        // No invitation is sent while the activity is resumed.
                        if (mainActivity!=null&&mainActivity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                            MainActivity.writeLog(context, "Found App in foreground - not sending Notification.");
                            return;
                        }
                        if (mainActivity == null)
                            MainActivity.writeLog(context, "MainActivity is null");
                        else
                            MainActivity.writeLog(context, "MainActivity is not null");

                        String userName = configStore.getString("UserName");
                        if (userName.length() == 0)
                            MainActivity.writeLog(context, "User name from config is empty");

                        // send the notification
                        showInviteNotification(context, userName);
                    }
                } catch (Exception e) {
                    System.out.println(e.toString());
                    MainActivity.writeLog(context, "Exception In CheckAndSendNotification " + e.toString());
                }
            }
        }).start();
    }
}
