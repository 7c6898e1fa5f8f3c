/*
 * Decides whether to show the in-app rating dialog and records each showing. showRateDialog runs a
 * chain of gates: a persisted already-rated flag and a random percentage, then page position,
 * blocked Android versions and device models, a minimum page-visit count, a daily cap and an
 * every-N interval. The first gate that fails stops the chain. Limits come from remote config
 * strings read through FireBaseUtils, with defaults when a value is empty, while counters are
 * stored as strings in the preference file named by RATE_PRE_NAME. showDialog updates the daily
 * and lifetime counters before showing the rating UI, and a rating or reaching the lifetime cap
 * turns the dialog off for good.
 */
package com.cydavan.cartoon.faceapp.anime.rate;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.miribex.face.rate.LibRate2RateController;
import com.miribex.face.rate.dialog.LibRate2StarDialogLottie;
import com.cydavan.cartoon.faceapp.anime.R;
import com.cydavan.cartoon.faceapp.anime.firebase.FireBaseUtils;

import java.util.Random;

import org.obvivex.sysutillib.sysutillib.PreferencesUtil;

public class RateUtil {

    public final static String RATE_POSITION = "rate_position";
    public final static String RATE_OLD_USER_KEY = "is_old_user";
    public final static String RATE_IS_RATE = "is_already_rate";//只有1 代表评过分，不需要在弹
    public final static String RATE_MAX_TIMES_PER_DAY = "rate_max_times_pday";
    public final static String RATE_MAX_TIMES_PER_USER = "rate_max_times";
    public final static String RATE_SHOW_INTERVAL = "rate_again_time";
    public final static String SHOW_RATE = "rate_rate";//评分弹出的概率（百分比）
    public final static String RATE_HOMEPAGE_SHOWTIME = "rate_homepage_showtime";
    public final static String RATE_SHAREPAGE_SHOWTIME = "rate_sharepage_showtime";
    public final static String RATE_DEVICE = "rate_device";
    public final static String RATE_ANDROID_VERSION = "rate_android_version";
    public final static String SHOW_INTERVAL_TIMES_CNT = "show_interval_times";
    public final static String TOTAL_SHOW_COUNT = "total_show_cnt";//用户总体的弹出次数
    public final static String LAST_SHOW_TIME = "last_show_time";
    public final static String TODAY_SHOW_COUNT = "today_show_cnt";

    public final static String RATE_PRE_NAME = "sp_rate_prefs";

    private final static int DEFAULT_MAX_TIMES_PER_USER = 5;//默认每个用户最多显示5次
    private final static int DEFAULT_MAX_TIMES_PER_DAY = 3;//默认每个用户每天最多显示3次
    private final static int DEFAULT_SHOW_INTERVAL = 1;//默认每个用户每1次 显示一次
    private final static int DEFAULT_RATE_POSITION = 0;//0为都可以弹，1为主页弹, 2为分享页弹
    private final static int DEFAULT_SHOW_HOME_RATE_TIME = 1;//第几次进入主页才允许弹？
    private final static int DEFAULT_SHOW_SHARE_RATE_TIME = 1;//第几次进入分享页才允许弹？
    private final static int DEFAULT_SHOW_RATE = 100;

    /**
     * In-memory visit counters that showRateDialog increments only after isCanShowDialog passes.
     * They start again at 0 in each new process and are shared by every instance.
     */
    public static int HOME_PAGE_SHOW_TIME = 0;//首页进入次数
    public static int SHARE_PAGE_SHOW_TIME = 0;//分享页进入次数

    /**
     * Static, so each constructor call changes the page type for every RateUtil instance.
     */
    public static boolean isHomePage=false;

    public  RateUtil(boolean isHomePage){
        this.isHomePage=isHomePage;
    }

    /**
     * Opens the Play Store listing for this package, or shows a toast when no app handles the
     * market URI. The outer catch rethrows, so any other failure reaches the caller.
     */
    public static void showGpRate(Context context) {
        try {
            try {
                context.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            } catch (android.content.ActivityNotFoundException e) {
                Toast.makeText(context, "No Play Store installed on device!", Toast.LENGTH_SHORT).show();
            }
        } catch (Throwable ex) {
            throw ex;
        }
    }

    /**
     * Returns true outright when the configured position matches this page: 1 on the home page, or
     * anything but 1 on the share page. Otherwise it returns canShow unchanged. Example: position
     * 2 on the home page returns the false that showRateDialog started with, and position 0 on the
     * home page keeps its true.
     */
    private boolean checkPageType(Context activity,boolean canShow) {
        //如果是2 为分享页面， 1为主页面， 0为不限
        if (isHomePage) {
            if (getRatePositionIsShowInHomePage(activity)) {
                return true;
            }
        } else {
            if (getRatePositionIsShowInSharePage(activity)) {
                return true;
            }
        }
        return canShow;
    }

    /**
     * 判断每个用户看到的弹窗间隔是否符合设置，如：看到第一次不显示，第二次显示，必须每次显示前判断，显示后添加showIntervalCnt的value
     */
    private boolean checkIntervalCount(Context activity, boolean canShow,boolean isShow) {
        // Applies only after the dialog has been shown at least once and when the interval is
        // positive. A stored counter below the interval blocks the dialog and, when isShow is set,
        // counts the skip. Otherwise the check passes and the counter resets to 0. Example with
        // interval 2: counter 0 blocks and becomes 1, 1 blocks and becomes 2, 2 passes and goes
        // back to 0, so one eligible call in three shows the dialog.
        long curTotalShow = getUserCurrentTotalShowCount(activity);//当前弹出多少次了
        Log.d("pf", "checkIntervalCount  curTotalShow==" + curTotalShow);
        if (curTotalShow > 0) {
            long showInterval = getRateShowInterval(activity);
            Log.d("pf", "checkIntervalCount  showInterval==" + showInterval);
            if (showInterval > 0) {//弹出的间隔判断
                long cnt = getCurrentShowIntervalCount(activity);
                if (cnt < showInterval) {//每5次显示一次 showInterval==5, cnt=4 时不弹出
                    canShow = false;//不弹出
                    if(isShow){
                        addCurrentShowIntervalCount(activity, false);//增加 不弹出时 计数
                    }
                } else {
                    if(isShow){
                        addCurrentShowIntervalCount(activity, true);//设置0，重新计数
                    }
                }
            }
        }
        return canShow;
    }

    /**
     * A cap of -1 turns the daily limit off. When today's count has reached the cap and
     * isCheckForShow is set, the interval counter is pushed past the interval, so
     * checkIntervalCount lets the first eligible call after the daily reset through. Example: with
     * cap 3, a fourth call on the same day returns false.
     */
    private boolean checkMaxCount(final Context activity, boolean isCheckForShow) {
        boolean isShow = true;
        long maxShowDaily = getRateShowMaxTimesPerDay(activity);
        Log.d("pf", "判断每个用户每天最多显示几次  maxShowDaily==" + maxShowDaily);
        if (maxShowDaily != -1) {
            int todayShow = getCurrentDayShowCount(activity);
            Log.d("pf", "判断每个用户每天最多显示几次  todayShow==" + todayShow);
            if (todayShow >= maxShowDaily) {
                isShow = false;
                if (isCheckForShow) {
                    //当天最大次数已经设置了， 设置（累加）弹出间隔。
                    setCurrentShowIntervalIsMax(activity);
                }
            }
        }
        return isShow;
    }

    /**
     * Passes once the page's visit counter reaches the remote minimum. With needSetPageTime true
     * the counter has already been incremented for this visit; with false it has not, so one is
     * added before comparing. Example with minimum 3: the third counted visit passes in both
     * modes. A failure returns false rather than canShow.
     */
    private boolean checkPageShowTime(Context activity, boolean canShow,boolean needSetPageTime) {
        if (isHomePage) {//主页面
            int min = getHomePageShowTime(activity);
            if (!needSetPageTime) {
                if (HOME_PAGE_SHOW_TIME + 1 >= min) {
                    return canShow;
                }
            } else {
                if (HOME_PAGE_SHOW_TIME >= min) {
                    return canShow;
                }
            }
        } else {//分享页面
            int min = getSharePageShowTime(activity);
            if (!needSetPageTime) {
                if (SHARE_PAGE_SHOW_TIME + 1 >= min) {
                    return canShow;
                }
            } else {
                if (SHARE_PAGE_SHOW_TIME >= min) {
                    return canShow;
                }
            }
        }
        return false;
    }

    /**
     * Blocks when the SDK level equals any comma-separated entry exactly. Entries are not trimmed,
     * so a space after a comma prevents a match. If the config string is null, split throws and
     * canShow is returned unchanged.
     */
    private boolean checkAndroidVersion(boolean canShow) {
        String version = getRateAndroidVersion();
        try {
            String[] strings = version.split(",");
            int vint = Build.VERSION.SDK_INT;
            for (String item : strings) {
                if (item.equals("" + vint)) {
                    canShow = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return canShow;// 允许弹出
    }

    /**
     * Same exact-match block list, compared against Build.MODEL.
     */
    private boolean checkAndroidDevice(boolean canShow) {
        String devices = getRateDevice();
        try {
            String[] strings = devices.split(",");
            String device = Build.MODEL;
            for (String item : strings) {
                if (item.equals(device)) {
                    canShow = false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return canShow;
    }

    /**
     * 判断是否展示评分dialog
     */
    public void showRateDialog(final Context activity) {
        // Gate one is the already-rated flag plus the random percentage. Only when it passes is
        // this page's visit counter incremented, before checkPageShowTime reads it with
        // needSetPageTime true.
        final boolean canShow = isCanShowDialog(activity);//在此之前不要增加SHARE_PAGE_SHOW_TIME 和 HOME_PAGE_SHOW_TIME 的值
        if (canShow) {    //1.是否已评分 2.用户获取评分概率
            if (isHomePage) {
                HOME_PAGE_SHOW_TIME += 1;
            } else {
                SHARE_PAGE_SHOW_TIME += 1;
            }

            boolean isShow = false;
            // Position 0 (both pages) starts the chain as allowed. checkPageType then turns it true
            // when the configured position matches the current page, and otherwise keeps this value.
            long show_position = getRatePosition(activity);//2为指定分享页后才弹出
            if (show_position == 0) isShow = true;
            isShow=checkPageType(activity,isShow);//分享页，主页判断
            if (isShow) {
                isShow = checkAndroidVersion(isShow);//安卓版本号
            }
            if (isShow) {
                isShow = checkAndroidDevice(isShow);//设备型号的判断
            }
            if (isShow) {
                isShow = checkPageShowTime(activity, isShow, true);//页面次数的判断
            }
            if (isShow) {
                // Passing true lets a reached daily cap also set the interval counter so the next
                // day's first eligible call passes.
                isShow = checkMaxCount(activity, true);//每天弹出次数的判断
            }
            if (isShow) {
                isShow = checkIntervalCount(activity, isShow,true);//判断每个用户看到的弹窗间隔是否符合设置，如：看到第一次不显示，第二次显示
            }
            if (isShow) {
                showDialog(activity);
            }
        }
    }

    private void showDialog(final Context activity) {
        // Both counters are updated before the dialog appears, so a failure inside the rating
        // library still uses up a daily and a lifetime slot.
        if(activity==null)return;
        //当天显示+1
        addTodayShowCount(activity);
        //每个用户最大次数+1
        long maxTimesPerUser = getRateShowMaxTimesPerUser(activity);
        // A cap below -1 skips lifetime accounting entirely. A cap of -1 means unlimited: a total
        // of 0 or more is never below -1, so the total is not incremented and the forever flag is
        // not set. Example with cap 5: a stored total of 4 becomes 5, and since 4 >= 4 the dialog
        // is turned off, making this the fifth and last showing.
        if (maxTimesPerUser >= -1) {
            long curTotalShow = getUserCurrentTotalShowCount(activity);
            if (curTotalShow < maxTimesPerUser) {
                setUserCurrentTotalShowCountAdd(activity);
            }
            if (curTotalShow >= maxTimesPerUser - 1 && maxTimesPerUser != -1) {
                //以后不在弹出评分框
                setNotShowRateDialogForever(activity);
            }
        }
        try {
            LibRate2RateController rateController = new LibRate2RateController(activity, activity.getResources().getString(R.string.app_name), activity.getResources().getString(R.string.feedback_email));
            rateController.showRateDialog(new LibRate2StarDialogLottie.OnRateListener() {
                @Override
                public void rateOf(int star) {
                    // Any star count, low or high, stops all future prompts.
                    setNotShowRateDialogForever(activity);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Percentage of eligible calls that may show the dialog; an empty or non-numeric config value
     * gives 100.
     */
    public static long getRateProportion(Context activity) {
        String value = FireBaseUtils.getRemoteConfigString(SHOW_RATE);
        if (!TextUtils.isEmpty(value)) {
            try {
                return Long.parseLong(value);
            } catch (Exception e) {
                return DEFAULT_SHOW_RATE;
            }
        }
        return DEFAULT_SHOW_RATE;
    }

    /**
     * Reads from preferences rather than remote config. An empty value gives 0, and a non-numeric
     * value makes Integer.parseInt throw to the caller.
     */
    public static int getRateTimeUser(Context activity) {
        String key = "rate_time_user";
        String value = PreferencesUtil.get(activity, RATE_PRE_NAME, key);
        if (value == null || value.length() == 0) {
            return 0;
        }
        return Integer.parseInt(value);
    }

    /**
     * 不弹出评分的安卓版本，逗号分隔，如1,2,3
     */
    public static String getRateAndroidVersion() {
        // An empty string splits into one empty entry, which never equals an SDK level, so nothing
        // is blocked.
        return FireBaseUtils.getRemoteConfigString(RATE_ANDROID_VERSION);
    }

    /**
     * 不弹出评分的设备型号，逗号分隔
     */
    public static String getRateDevice() {
        return FireBaseUtils.getRemoteConfigString(RATE_DEVICE);
    }

    /**
     * 分享页第几次 打开才弹
     */
    public static int getSharePageShowTime(Context activity) {
        // Unlike the Long getters below, a non-numeric value is not caught: Integer.parseInt
        // throws up into showRateDialog.
        String value = FireBaseUtils.getRemoteConfigString(RATE_SHAREPAGE_SHOWTIME);
        if (value != null && value.length() > 0) {
            return Integer.parseInt(value);
        }
        return DEFAULT_SHOW_SHARE_RATE_TIME;
    }

    /**
     * 主页第几次 打开才弹
     */
    public static int getHomePageShowTime(Context activity) {
        // Parsed the same way as the share-page minimum, so a non-numeric value throws here too.
        String value = FireBaseUtils.getRemoteConfigString(RATE_HOMEPAGE_SHOWTIME);
        if (value != null && value.length() > 0) {
            return Integer.parseInt(value);
        }
        return DEFAULT_SHOW_HOME_RATE_TIME;
    }

    /**
     * 用户打开页面,位置，0都弹， 1在主页，2在分享页
     */
    public static boolean getRatePositionIsShowInHomePage(Context activity) {
        return getRatePosition(activity) == 1;
    }

    public static boolean getRatePositionIsShowInSharePage(Context activity) {
        // True for every position except 1, so 0, 2 and any other number all allow the share page.
        return getRatePosition(activity) != 1;
    }

    /**
     * 用户打开页面,位置，0都弹， 1在主页，2在分享页
     */
    public static long getRatePosition(Context activity) {
        // An empty or non-numeric config value falls back to 0, which allows both pages.
        long value = DEFAULT_RATE_POSITION;
        String key = RATE_POSITION;
        String sval = FireBaseUtils.getRemoteConfigString(key);
        if (!TextUtils.isEmpty(sval)) {
            try {
                value = Long.parseLong(sval);
            } catch (Exception e) {
                return value;
            }
        }
        return value;
    }

    /**
     * 每隔x 次弹一次
     */
    public static long getRateShowInterval(Context activity) {
        // Defaults to 1; a value of 0 or less turns the interval check in checkIntervalCount off.
        long value = DEFAULT_SHOW_INTERVAL;
        String key = RATE_SHOW_INTERVAL;
        String sval = FireBaseUtils.getRemoteConfigString(key);
        if (!TextUtils.isEmpty(sval)) {
            try {
                value = Long.parseLong(sval);
            } catch (Exception e) {
                return value;
            }
        }
        return value;
    }

    /**
     * 每个用户评分弹出框最多显示几次
     */
    public static long getRateShowMaxTimesPerUser(Context activity) {
        // Defaults to 5; showDialog treats -1 as unlimited.
        long value = DEFAULT_MAX_TIMES_PER_USER;
        String key = RATE_MAX_TIMES_PER_USER;
        String sval = FireBaseUtils.getRemoteConfigString(key);
        if (!TextUtils.isEmpty(sval)) {
            try {
                value = Long.parseLong(sval);
            } catch (Exception e) {
                return value;
            }
        }
        return value;
    }

    /**
     * 每个用户一天最多弹出几次
     */
    public static long getRateShowMaxTimesPerDay(Context activity) {
        // Defaults to 3; checkMaxCount treats -1 as no daily cap.
        long value = DEFAULT_MAX_TIMES_PER_DAY;
        String key = RATE_MAX_TIMES_PER_DAY;
        String sval = FireBaseUtils.getRemoteConfigString(key);
        if (!TextUtils.isEmpty(sval)) {
            try {
                value = Long.parseLong(sval);
            } catch (Exception e) {
                return value;
            }
        }
        return value;
    }

    /**
     * 用户是否还能弹出对话框
     */

    public static boolean isCanShowDialog(Context activity) {
        // Any stored non-zero number under the rated key blocks the dialog, while a non-numeric
        // value parses as 0 and does not. Otherwise the result is a random draw: with proportion
        // 30, about 30 of every 100 calls pass.
        boolean canShow = true;
        String key = RATE_IS_RATE;
        String sval = PreferencesUtil.get(activity, RATE_PRE_NAME, key);
        if (!TextUtils.isEmpty(sval)) {
            long value = 0;
            try {
                value = Long.parseLong(sval);
            } catch (Exception e) {
            }
            if (value != 0) {
                canShow = false; //1 代表不能弹
            }
        }
        if (canShow) {
            return getRandomRate(getRateProportion(activity));
        }
        return canShow;
    }

    /**
     * 设置为已评分
     */
    public static void setNotShowRateDialogForever(Context activity) {
        // Stores 1 under the rated key, which isCanShowDialog treats as blocked from then on.
        PreferencesUtil.save(activity, RATE_PRE_NAME, RATE_IS_RATE, "1");
    }

    /**
     * 判断评分功能 是否老用户
     */
    public static boolean isOldUser(Context activity) {
        // True only when the stored marker parses to a positive number; an empty or non-numeric
        // value counts as a new user.
        boolean isOld = false;
        String key = RATE_OLD_USER_KEY;
        String sval = PreferencesUtil.get(activity, RATE_PRE_NAME, key);
        if (!TextUtils.isEmpty(sval)) {
            long ucnt = 0;
            try {
                ucnt = Long.parseLong(sval);
            } catch (Exception e) {
            }
            if (ucnt > 0) {
                isOld = true;
            }
        }
        return isOld;
    }

    /**
     * 设置老用户
     */
    public static void setOldUserFlag(Context activity) {
        // Two-step marker: the first call stores 0 and the next stores 1, so isOldUser becomes
        // true only from the second call on. A non-numeric stored value is left as it is.
        String key = RATE_OLD_USER_KEY;
        String sval = PreferencesUtil.get(activity, RATE_PRE_NAME, key);
        if (TextUtils.isEmpty(sval)) {
            PreferencesUtil.save(activity, RATE_PRE_NAME, key, "" + 0);
        } else {
            try {
                long ucnt = Long.parseLong(sval);
                if (ucnt < 1) {
                    PreferencesUtil.save(activity, RATE_PRE_NAME, key, "" + 1);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获取当前弹出框的显示次数，隔一天会清零
     */
    public static int getCurrentDayShowCount(Context activity) {
        //目前看到几次
        long current = 0;
        // The window is 24 hours from the last reset, not a calendar day, because LAST_SHOW_TIME
        // is written only on first use and on reset. On first use current stays 0, so the check
        // below resets and returns 0. Example: reset at 09:00 with three showings by 20:00, then
        // at 08:59 the next day this still returns 3, and after 09:00 it returns 0 and resets both
        // keys.
        String key = LAST_SHOW_TIME;
        String savedValue = PreferencesUtil.get(activity, RATE_PRE_NAME, key);
        if (!TextUtils.isEmpty(savedValue)) {
            try {
                current = Long.parseLong(savedValue);
            } catch (Exception e) {
            }
        } else {
            long now = System.currentTimeMillis();
            PreferencesUtil.save(activity, RATE_PRE_NAME, key, "" + now);
        }

        key = TODAY_SHOW_COUNT;
        long todayCnt = 0;
        savedValue = PreferencesUtil.get(activity, RATE_PRE_NAME, key);
        if (!TextUtils.isEmpty(savedValue)) {
            try {
                todayCnt = Long.parseLong(savedValue);
            } catch (Exception e) {
            }
        } else {
            PreferencesUtil.save(activity, RATE_PRE_NAME, key, "" + todayCnt);
        }

        long now = System.currentTimeMillis();
        if ((now - current) > DateUtils.DAY_IN_MILLIS) {
            PreferencesUtil.save(activity, RATE_PRE_NAME, LAST_SHOW_TIME, "" + System.currentTimeMillis());
            PreferencesUtil.save(activity, RATE_PRE_NAME, TODAY_SHOW_COUNT, "" + 0);
            return 0;
        } else {
            return (int) todayCnt;
        }
    }

    /**
     * Draws a number from 1 to 100 and passes when the draw is at most rate, so 0 or less never
     * passes and 100 or more always does.
     */
    public static Boolean getRandomRate(long rate) {
        if (rate > 0) {
            Random randomFlag = new Random();
            int a = randomFlag.nextInt(100) + 1;//1-100
            if (a <= rate) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * 当日显示次数+1
     */

    public static void addTodayShowCount(Context activity) {
        // Increments without checking the 24-hour window; the rollover happens only in
        // getCurrentDayShowCount, which checkMaxCount calls before each showing.
        long todayCnt = 0;
        String key = TODAY_SHOW_COUNT;
        String savedValue = PreferencesUtil.get(activity, RATE_PRE_NAME, key);
        if (!TextUtils.isEmpty(savedValue)) {
            try {
                todayCnt = Long.parseLong(savedValue);
            } catch (Exception e) {
            }
        }
        todayCnt = todayCnt + 1;
        PreferencesUtil.save(activity, RATE_PRE_NAME, key, "" + todayCnt);
    }

    /**
     * 获取当前弹出间隔计数，没有时初始化为0
     */
    public static long getCurrentShowIntervalCount(Context activity) {
        // A missing value is stored as 0, so later reads find it.
        long current = 0;
        String key = SHOW_INTERVAL_TIMES_CNT;
        String savedValue = PreferencesUtil.get(activity, RATE_PRE_NAME, key);
        if (!TextUtils.isEmpty(savedValue)) {
            try {
                current = Long.parseLong(savedValue);
            } catch (Exception e) {
            }
        } else {
            PreferencesUtil.save(activity, RATE_PRE_NAME, key, "" + current);
        }
        return current;
    }

    /**
     * 弹出间隔计数+1，reset为true时清零
     */
    public static void addCurrentShowIntervalCount(Context activity, boolean reset) {
        // checkIntervalCount resets the counter when its check passes and increments it when the
        // check blocks.
        if (reset) {
            String key = SHOW_INTERVAL_TIMES_CNT;
            PreferencesUtil.save(activity, RATE_PRE_NAME, key, "" + 0);
        } else {
            String key = SHOW_INTERVAL_TIMES_CNT;
            long current = getCurrentShowIntervalCount(activity);
            PreferencesUtil.save(activity, RATE_PRE_NAME, key, "" + (current + 1));
        }
    }

    /**
     * Stores the interval plus one, so the next checkIntervalCount sees a counter at or above the
     * interval and passes. Example: interval 5 stores 6.
     */
    public static void setCurrentShowIntervalIsMax(Context activity) {
        long max = getRateShowInterval(activity);
        String key = SHOW_INTERVAL_TIMES_CNT;
        PreferencesUtil.save(activity, RATE_PRE_NAME, key, "" + (max + 1));
    }

    /**
     * Lifetime count of showings. It is stored as 0 when absent, and a non-numeric value reads as
     * 0.
     */
    public static long getUserCurrentTotalShowCount(Context activity) {
        long current = 0;
        String key = TOTAL_SHOW_COUNT;
        String savedValue = PreferencesUtil.get(activity, RATE_PRE_NAME, key);
        if (!TextUtils.isEmpty(savedValue)) {
            try {
                current = Long.parseLong(savedValue);
            } catch (Exception e) {
            }
        } else {
            PreferencesUtil.save(activity, RATE_PRE_NAME, key, "" + current);
        }
        return current;
    }

    /**
     * showDialog calls this only while the lifetime count is below the per-user cap.
     */
    public static void setUserCurrentTotalShowCountAdd(Context activity) {
        long currentShowTimes = getUserCurrentTotalShowCount(activity);
        String key = TOTAL_SHOW_COUNT;
        PreferencesUtil.save(activity, RATE_PRE_NAME, key, "" + (currentShowTimes + 1));
    }

}
