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
  static final String[] STRINGS;

  // Decodes the XOR-masked string table
  static
  {
    String[] arrayOfString = new String[16];
    int i = 0;
    String str1 = "";
    int j = -1;
    outer:
    while (true)
    {
      char[] arrayOfChar = str1.toCharArray();
      int i1 = arrayOfChar.length;
      int i2 = 0;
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
  static List<ComponentName> getServiceComponents(Context paramContext)
  {
    d.c(STRINGS[2], STRINGS[13]);
    List<ComponentName> localList;
    if (paramContext == null)
    {
      d.g(STRINGS[2], STRINGS[11]);
      localList = null;
    }
    else
    {
      localList = new ArrayList<>();
      PackageManager localPackageManager = paramContext.getPackageManager();
      Intent localIntent = new Intent();
      localIntent.setAction(JCoreInterface.a_3);
      List<ResolveInfo> localResolveList = localPackageManager.queryIntentServices(localIntent, 0);
      if ((localResolveList != null) && (localResolveList.size() != 0))
      {
        for (int i = 0; i < localResolveList.size(); i++)
        {
          ServiceInfo localServiceInfo = localResolveList.get(i).serviceInfo;
          String str1 = localServiceInfo.name;
          String str2 = localServiceInfo.packageName;
          if ((str1 != null) && (str2 != null) && (!TextUtils.isEmpty(str1))
              && (!TextUtils.isEmpty(str2)) && (localServiceInfo.exported) && (localServiceInfo.enabled)
              && (!cn.jiguang.b.a_2.c.equals(str2)) && (checkService(localPackageManager, str2)))
          {
            d.c(STRINGS[2], STRINGS[12] + str2 + "" + str1 + "");
            localList.add(new ComponentName(str2, str1));
          }
        }
      }
      else
      {
        localList = null;
      }
    }
    return localList;
  }

  private static boolean checkService(PackageManager paramPackageManager, String paramString)
  {
    boolean bool = true;
    if ((paramPackageManager == null) || (TextUtils.isEmpty(paramString)))
    {
      d.c(STRINGS[2], STRINGS[10]);
      bool = false;
    }
    else
    {
      try
      {
        int i = paramPackageManager.checkPermission(paramString + STRINGS[6], paramString);
        ApplicationInfo localApplicationInfo = paramPackageManager.getApplicationInfo(paramString, 128);
        if ((localApplicationInfo != null) && (localApplicationInfo.metaData != null))
        {
          String str = localApplicationInfo.metaData.getString(STRINGS[8]);
          Intent localIntent = new Intent();
          localIntent.setClassName(paramString, STRINGS[4]);
          List<ResolveInfo> localList = paramPackageManager.queryIntentServices(localIntent, 0);
          d.e(STRINGS[2], STRINGS[7] + i + STRINGS[9] + str + STRINGS[3] + (localList == null ? (Object) STRINGS[5] : (Object) Integer.valueOf(localList.size())));
          if ((i == 0) && (localList != null) && (localList.size() != 0) && (!(TextUtils.isEmpty(str))) && (str.length() == 24))
            return bool;
        }
        bool = false;
      }
      catch (PackageManager.NameNotFoundException localNameNotFoundException)
      {
        d.g(STRINGS[2], STRINGS[0] + paramString);
        bool = false;
      }
      catch (Exception localException)
      {
        d.g(STRINGS[2], STRINGS[1] + localException);
        bool = false;
      }
    }
    return bool;
  }

  public static void start(Context paramContext, long paramLong)
  {
    try
    {
        String str = STRINGS[2];
        String[] arrayOfString = STRINGS;
        byte b = 14;
        d.c(str, arrayOfString[b]);
        new Thread(new m(paramLong, paramContext)).start();
    }
    catch (OutOfMemoryError localOutOfMemoryError)
    {
        String str = STRINGS[2];
        String[] arrayOfString = STRINGS;
        byte b = 15;
        d.g(str, arrayOfString[b]);
    }
  }
}
