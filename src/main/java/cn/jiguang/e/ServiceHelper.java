/*
 * Finds services in other installed packages that answer a shared action and pass a per-package
 * check, and starts a background thread after being given a delay. getServiceComponents asks the
 * PackageManager for services matching the action, keeps those that are exported, enabled, named
 * and not in the excluded package, and runs checkService on each candidate's package. checkService
 * accepts a package only if it holds a permission derived from its own name, has a 24-character
 * metadata value and declares a named service. Every key, suffix and message text comes from
 * STRINGS, which the static block fills before any method can run.
 */
package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.c.d;

import java.util.ArrayList;
import java.util.List;

public final class ServiceHelper
{
  /**
   * Sixteen entries, indexed 0 to 15, set once by the static block; methods below read them by
   * fixed index.
   */
  static final String[] STRINGS;

  // Decodes the XOR-masked string table
  static
  {
    // i is the slot the next decoded string goes into, j selects what happens after it is stored,
    // and str1 holds the masked source text.
    String[] arrayOfString = new String[16];
    int i = 0;
    String str1 = "";
    // j starts at -1 so the first string falls into the default branch and lands in slot 0; each
    // later case stores into slot i and moves i and j forward by one.
    int j = -1;
    outer:
    while (true)
    {
      char[] arrayOfChar = str1.toCharArray();
      int i1 = arrayOfChar.length;
      int i2 = 0;
      // i3 switches the inner loop between unmasking the next character (0) and testing whether
      // every character is done (1); texts of length 0 or 1 start in the unmasking mode.
      int i3;
      if (i1 <= 1)
        i3 = 0;
      else
        i3 = 1;
      while (true)
      {
        if (i3 == 0)
        {
          int i4 = i2;
          char[] arrayOfChar2 = arrayOfChar;
          while (true)
          {
            char c1 = arrayOfChar2[i2];
            int i7;
            // The key depends only on the character's position modulo 5, so the same five keys
            // repeat along the string.
            switch (i4 % 5)
            {
            case 0:
              i7 = 46;
              break;
            case 1:
              i7 = 87;
              break;
            case 2:
              i7 = 2;
              break;
            case 3:
              i7 = 32;
              break;
            default:
              i7 = 60;
              break;
            }
            arrayOfChar2[i2] = (char)(i7 ^ c1);
            i2 = i4 + 1;
            if (i1 != 0)
              break;
            arrayOfChar2 = arrayOfChar;
            i4 = i2;
            i2 = i1;
          }
          i3 = 1;
          continue;
        }
        if (i1 <= i2)
        {
          // Interning makes equal decoded texts share one String instance.
          String str2 = new String(arrayOfChar).intern();
          switch (j)
          {
          case 0:
            arrayOfString[i] = str2;
            i = 2;
            str1 = "";
            j = 1;
            continue outer;
          case 1:
            arrayOfString[i] = str2;
            i = 3;
            str1 = "";
            j = 2;
            continue outer;
          case 2:
            arrayOfString[i] = str2;
            i = 4;
            str1 = "";
            j = 3;
            continue outer;
          case 3:
            arrayOfString[i] = str2;
            i = 5;
            str1 = "";
            j = 4;
            continue outer;
          case 4:
            arrayOfString[i] = str2;
            i = 6;
            str1 = "";
            j = 5;
            continue outer;
          case 5:
            arrayOfString[i] = str2;
            i = 7;
            str1 = "";
            j = 6;
            continue outer;
          case 6:
            arrayOfString[i] = str2;
            i = 8;
            str1 = "";
            j = 7;
            continue outer;
          case 7:
            arrayOfString[i] = str2;
            i = 9;
            str1 = "";
            j = 8;
            continue outer;
          case 8:
            arrayOfString[i] = str2;
            i = 10;
            str1 = "";
            j = 9;
            continue outer;
          case 9:
            arrayOfString[i] = str2;
            i = 11;
            str1 = "";
            j = 10;
            continue outer;
          case 10:
            arrayOfString[i] = str2;
            i = 12;
            str1 = "";
            j = 11;
            continue outer;
          case 11:
            arrayOfString[i] = str2;
            i = 13;
            str1 = "";
            j = 12;
            continue outer;
          case 12:
            arrayOfString[i] = str2;
            i = 14;
            str1 = "";
            j = 13;
            continue outer;
          case 13:
            arrayOfString[i] = str2;
            i = 15;
            str1 = "";
            j = 14;
            continue outer;
          case 14:
            arrayOfString[i] = str2;
            // The field is published only after slot 15 is written, so no method sees a partly
            // filled table.
            STRINGS = arrayOfString;
            break outer;
          default:
            arrayOfString[i] = str2;
            i = 1;
            str1 = "";
            j = 0;
            continue outer;
          }
        }
        i3 = 0;
      }
    }
  }

  // Collects exported, enabled services of other packages that pass checkService
  static List<ComponentName> getServiceComponents(Context context)
  {
    d.c(STRINGS[2], STRINGS[13]);
    List<ComponentName> services;
    // A null context yields null, and so does a query with no matches, while matches that all fail
    // the filters yield an empty list; callers must handle both null and empty.
    if (context == null)
    {
      d.g(STRINGS[2], STRINGS[11]);
      services = null;
    }
    else
    {
      services = new ArrayList<>();
      PackageManager packageManager = context.getPackageManager();
      Intent intent = new Intent();
      intent.setAction(JCoreInterface.a_3);
      // Flags 0 means no extra resolve options, so only the basic service info of each match is
      // used.
      List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, 0);
      if ((resolveInfos != null) && (resolveInfos.size() != 0))
      {
        for (int i = 0; i < resolveInfos.size(); i++)
        {
          ServiceInfo serviceInfo = resolveInfos.get(i).serviceInfo;
          String name = serviceInfo.name;
          String packageName = serviceInfo.packageName;
          // A candidate needs a non-empty class and package name, must be exported and enabled,
          // must not be the excluded package, and must pass checkService; one failing test skips
          // it without stopping the loop.
          if ((name != null) && (packageName != null) && (!TextUtils.isEmpty(name))
              && (!TextUtils.isEmpty(packageName)) && (serviceInfo.exported) && (serviceInfo.enabled)
              && (!cn.jiguang.b.a_2.c.equals(packageName)) && (checkService(packageManager, packageName)))
          {
            d.c(STRINGS[2], STRINGS[12] + packageName + "" + name + "");
            services.add(new ComponentName(packageName, name));
          }
        }
      }
      else
      {
        services = null;
      }
    }
    return services;
  }

  /**
   * Returns true only when every test below passes; any missing data or exception turns the result
   * false.
   */
  private static boolean checkService(PackageManager packageManager, String packageName)
  {
    boolean valid = true;
    if ((packageManager == null) || (TextUtils.isEmpty(packageName)))
    {
      d.c(STRINGS[2], STRINGS[10]);
      valid = false;
    }
    else
    {
      try
      {
        // The permission name is the package name plus the STRINGS[6] suffix, so each package is
        // checked for its own permission.
        int permission = packageManager.checkPermission(packageName + STRINGS[6], packageName);
        // GET_META_DATA is needed for metaData to be filled; without it the metadata test would
        // always fail.
        ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        if ((appInfo != null) && (appInfo.metaData != null))
        {
          String metaValue = appInfo.metaData.getString(STRINGS[8]);
          Intent intent = new Intent();
          // An explicit class name in that package turns the query into a check that the package
          // declares this particular service.
          intent.setClassName(packageName, STRINGS[4]);
          List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, 0);
          d.e(STRINGS[2], STRINGS[7] + permission + STRINGS[9] + metaValue + STRINGS[3] + (resolveInfos == null ? STRINGS[5] : Integer.valueOf(resolveInfos.size())));
          // All four conditions must hold together, and the metadata value must be exactly 24
          // characters long; any other length rejects the package.
          if ((permission == PackageManager.PERMISSION_GRANTED) && (resolveInfos != null) && (resolveInfos.size() != 0) && (!(TextUtils.isEmpty(metaValue))) && (metaValue.length() == 24))
            return valid;
        }
        // Reached when the metadata bundle is absent or any condition above fails.
        valid = false;
      }
      catch (PackageManager.NameNotFoundException e)
      {
        // Thrown when the package cannot be found, for example if it was removed after the service
        // query ran.
        d.g(STRINGS[2], STRINGS[0] + packageName);
        valid = false;
      }
      catch (Exception e)
      {
        // Any other failure also rejects only this package, so getServiceComponents keeps checking
        // the rest.
        d.g(STRINGS[2], STRINGS[1] + e);
        valid = false;
      }
    }
    return valid;
  }

  /**
   * Returns at once; the delay is handed to the new thread's runnable rather than waited out here.
   */
  public static void start(Context context, long delay)
  {
    try
    {
        d.c(STRINGS[2], STRINGS[14]);
        new Thread(new m(delay, context)).start();
    }
    catch (OutOfMemoryError e)
    {
        // If the thread cannot be created for lack of memory, the error is caught and nothing is
        // started.
        d.g(STRINGS[2], STRINGS[15]);
    }
  }
}
