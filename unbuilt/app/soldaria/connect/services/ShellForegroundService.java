/*
 * Runs as a started, unbindable service that initializes the shared shell controller with the
 * application context and then enters the foreground. It creates a low-importance notification
 * channel and posts a persistent notification through startForeground.
 */
package app.soldaria.connect.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.soldaria.connect.R;

import shell.ShellController;

import util.AppState;
import util.Logger;

public final class ShellForegroundService extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null rejects binding, so the service can only be started.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Logger.log("ShellForegroundService Created");
        ShellController shellController = AppState.shellController;
        Context applicationContext = getApplicationContext();
        // An unset shared controller makes this throw, so service creation fails before the
        // notification is posted.
        shellController.init(applicationContext);
        NotificationChannel notificationChannel = new NotificationChannel("adb_shell_channel", "ADB Shell", 2);
        notificationChannel.setDescription("Keeps ADB shell alive");
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        if (notificationManager != null) {
            // Creating the channel again on a later onCreate keeps the existing channel with this
            // id.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // Persistent notification that keeps the service in the foreground
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "adb_shell_channel");
        builder.e = NotificationCompat.Builder.limitCharSequenceLength("ADB Shell Running");
        builder.f = NotificationCompat.Builder.limitCharSequenceLength("LADB Connect: Server Running");
        builder.p.icon = R.drawable.ic_launcher_background;
        builder.c(2);
        Notification notification = builder.build();
        // startForeground needs a nonzero notification id, and posting again with the same id
        // replaces the notification.
        startForeground(1337, notification);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // 2 is START_NOT_STICKY, so if the process is killed the system does not recreate the
        // service until it is started again.
        return 2;
    }
}
