package app.led;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Installs the downloaded update APK through a PackageInstaller session. The outcome reaches
 * com.dornefen.ptt.InstallReceiver, which starts the confirmation screen when the user has to
 * agree. Fails like requireContext when the controller is not attached.
 */
public final class ApkInstallTask implements Runnable {
    public final UpdateController owner;
    public final String updateFilePath;

    public ApkInstallTask(UpdateController owner, String updateFilePath) {
        this.owner = owner;
        this.updateFilePath = updateFilePath;
    }

    @Override
    public void run() {
        Context context = owner.requireContext();
        PackageInstaller installer = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL);
        File apk = new File(updateFilePath);
        PackageInstaller.Session session = null;
        try {
            session = installer.openSession(installer.createSession(params));
            try (InputStream in = new FileInputStream(apk);
                 OutputStream out = session.openWrite("update.apk", 0, apk.length())) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                session.fsync(out);
            }
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(context, "com.dornefen.ptt.InstallReceiver"));
            // The installer adds its status extras to this intent, so from Android 12 it must be
            // mutable.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            session.commit(PendingIntent.getBroadcast(context, 0, intent, flags).getIntentSender());
        } catch (IOException | RuntimeException e) {
            Log.e("UpdateController", "install of " + updateFilePath + " failed", e);
            if (session != null) {
                session.abandon();
            }
        } finally {
            if (session != null) {
                session.close();
            }
        }
    }
}
