/*
 * Helpers for the app's dialogs and display text: a new-version dialog, a missing-network dialog,
 * a display-length count for strings with Chinese characters, phone number masking, today's date
 * as text, and a default avatar chosen from a number's last digit. The new-version dialog reads
 * MXing.updateContent, updateUrl and currentVersionCode and passes the download to
 * APKDownloadService. Its cancel button records today's date through SharedPreUtility, using
 * TimeUtility's date format.
 */
package com.galvevia.Utility;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.galvevia.MXing;
import com.galvevia.MXingLog;
import com.galvevia.R;
import com.galvevia.Service.APKDownloadService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HelperUtility
{
    public static void showNewVersionDialog(final Context context)
    {
        new AlertDialog.Builder(context).setIcon(R.drawable.icon48).setTitle("发现新版本").setMessage(MXing.updateContent).setPositiveButton("下载", new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    //下载
                    Intent serviceIntent = new Intent(context, APKDownloadService.class);
                    // The service receives the next version code as a string, for example
                    // currentVersionCode 12 gives "13", plus the update URL.
                    serviceIntent.putExtra("ver", String.valueOf(MXing.currentVersionCode + 1));
                    serviceIntent.putExtra("download_url", MXing.updateUrl);

                    context.startService(serviceIntent);
                }
            }).setNegativeButton("取消", new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Stores the date as yyyyMMdd text from TimeUtility.getDateToday, read back
                    // through getLastAlertDate.
                    SharedPreUtility.getInstance(context).setLastAlertDate(TimeUtility.getDateToday());
                }
            }).show();
    }

    /**
     * Returns true at once if the active network reports it is available. Otherwise it shows a
     * dialog and returns false, so context must be able to show a dialog, such as an Activity.
     * getActiveNetworkInfo returns null when no network is active.
     */
    public static boolean isNetworkAvailable(final Context context)
    {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nw = cm.getActiveNetworkInfo();

        if(nw != null && nw.isAvailable())
            return true;

        // The positive button opens the system wireless settings. The negative button has a null
        // listener, so it only dismisses the dialog.
        new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle("网络连接错误").setMessage("请设置网络后重试").setPositiveButton("设置", new OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
            }).setNegativeButton("关闭", null).show();

        return false;
    }

    /**
     * Counts each character from U+4E00 to U+9FA5 twice and every other character once. For
     * example, "ab中文" gives a length of 4 plus 2 matches, which is 6. A null str throws
     * NullPointerException.
     */
    public static int getLenOfString(String str) {
        int lenOfChineseCharacter = 0;
        String regEx = "[\\u4e00-\\u9fa5]";
        Pattern p = Pattern.compile(regEx);
        Matcher m  = p.matcher(str);
        for(; m.find();)
        {
            // The pattern has no groups, so groupCount() is 0 and this loop adds exactly one per
            // match.
            for (int i = 0; i <= m.groupCount(); i++) {
                lenOfChineseCharacter++;
            }
        }
        return str.length() + lenOfChineseCharacter;
    }

    /**
     * Keeps the first three and last four characters, so "13812345678" becomes "138****5678". Null
     * input, or input under four characters, throws inside the try and returns the fixed string
     * below. With four to six characters the kept parts overlap: "12345" gives "123****2345".
     */
    public static String conversePhoneNumber(String phone_num) {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(phone_num.substring(0, 3));
            sb.append("****");
            sb.append(phone_num.substring(phone_num.length() - 4));

            return sb.toString();
        } catch(Exception ex) {

        }

        return "186****8888";
    }

    /**
     * Uses the same yyyyMMdd pattern as TimeUtility.getDateToday, in the device's default time
     * zone.
     */
    public static String getDateToday() {
        SimpleDateFormat today = new SimpleDateFormat("yyyyMMdd");
        String todayString = today.format(new Date());
        return todayString;
    }

    /**
     * A null or empty number keeps the generic icon_default_avatar.
     */
    public static int getDefaultAvatarId(String number) {
        int id = R.drawable.icon_default_avatar;
        MXingLog.log("avatar_number", number);

        if(!TextUtils.isEmpty(number)) {
            try {
                // Only the last character is parsed, and a non-digit throws and keeps the default.
                // Digits 7, 8 and 9 wrap to cases 0, 1 and 2. For example, a number ending in 9
                // gives 9 % 7 = 2, so icon_default_avatar_2.
                int n = Integer.parseInt(number.substring(number.length() - 1));
                switch (n % 7) {
                    case 0:
                        id = R.drawable.icon_default_avatar_0;
                        break;
                    case 1:
                        id = R.drawable.icon_default_avatar_1;
                        break;
                    case 2:
                        id = R.drawable.icon_default_avatar_2;
                        break;
                    case 3:
                        id = R.drawable.icon_default_avatar_3;
                        break;
                    case 4:
                        id = R.drawable.icon_default_avatar_4;
                        break;
                    case 5:
                        id = R.drawable.icon_default_avatar_5;
                        break;
                    case 6:
                        id = R.drawable.icon_default_avatar_6;
                        break;
                }
            } catch (Exception e) {
            }
        }

        return id;
    }
}
