/*
 * Static helpers. getProcessName caches the current process name, taken from Application on API 28
 * and above or from the /proc cmdline file on older versions. getPackageSha1 returns the SHA1
 * digest of a package's single signing certificate, or null when there isn't exactly one signature
 * or no digest is available.
 */
package app.utils;

import app.state.holder.DefaultStateHolder;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.wrappers.PackageManagerWrapper;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class AppInfo {
  public static String processName;
  public static int processId;
  public static final char[] hexDigits = new char[]{
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
  };

  public static String getProcessName() {
    // The name is cached after the first success. A failed /proc read leaves it null, so later
    // calls try again.
    if (processName != null) {
      return processName;
    }
    if (Build.VERSION.SDK_INT >= 28) {
      processName = Application.getProcessName();
      return processName;
    }

    if (processId == 0) {
      processId = android.os.Process.myPid();
    }
    if (processId > 0) {
      BufferedReader reader = null;
      try {
        // Disk reads are permitted only while the file is opened, and the previous thread policy
        // is restored in finally.
        StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskReads();
        try {
          reader =
              new BufferedReader(new FileReader(
                  "/proc/" + processId + "/cmdline"));
        } finally {
          StrictMode.setThreadPolicy(old);
        }
        String line = reader.readLine();
        Preconditions.checkNotNull(line);
        // trim also strips the NUL characters that terminate cmdline entries, because it removes
        // every char at or below a space.
        processName = line.trim();
      } catch (IOException e) {
        /* ignored */
      } finally {
        if (reader != null) {
          try {
            reader.close();
          } catch (IOException e) {
            /* ignored */
          }
        }
      }
    }
    return processName;
  }

  public static byte[] getPackageSha1(Context context, String packageName)
      throws PackageManager.NameNotFoundException {
    DefaultStateHolder holder = DefaultStateHolder.instance;
    PackageManagerWrapper wrapper;
    // The holder is shared, so the manager wrapper is created at most once under its lock and
    // reused by later callers.
    synchronized (holder) {
      if (holder.packageManagerWrapper == null) {
        // The application context is preferred, so the shared wrapper does not hold a
        // shorter-lived context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        holder.packageManagerWrapper = new PackageManagerWrapper(appContext);
      }
      wrapper = holder.packageManagerWrapper;
    }
    PackageInfo packageInfo = wrapper
        .getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
    Signature[] signatures = packageInfo.signatures;
    // No signatures or multiple signers both give null rather than a digest of the first one.
    if (signatures == null || signatures.length != 1) {
      return null;
    }
    MessageDigest messageDigest = null;
    // Makes up to two lookups of the SHA1 implementation. If both fail, the method returns null.
    for (int i = 0; i < 2; i++) {
      try {
        messageDigest = MessageDigest.getInstance("SHA1");
      } catch (NoSuchAlgorithmException e) {
        // Keep trying.
        continue;
      }
      if (messageDigest != null) {
        break;
      }
    }
    if (messageDigest == null) {
      return null;
    }
    byte[] digest = messageDigest.digest(
      packageInfo.signatures[0].toByteArray());
    return digest;
  }
}
