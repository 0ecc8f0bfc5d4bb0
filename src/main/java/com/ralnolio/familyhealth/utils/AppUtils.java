/*
 * Static helpers that format dates, times and money, read app and device identifiers, and check
 * phone numbers. All money formatting goes through formatAmount; the price, money and goods
 * wrappers only call it or formatPrice, so changing its pattern changes every amount they show.
 * The year, month and day getters share one Calendar lookup.
 */
package com.ralnolio.familyhealth.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.ralnolio.familyhealth.R;

import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public class AppUtils {

    public static String formatDate(Date date) {
        // Creates a new SimpleDateFormat on each call, since that class is not thread-safe and a
        // shared instance would need locking.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * 时分，如 7:05（小时不补零）
     */
    public static String formatHourMinute(Date date) {
        return new SimpleDateFormat("H:mm", Locale.CHINA).format(date);
    }

    /**
     * 时分，如 07:05
     */
    public static String formatTime(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
    }

    /**
     * 日期文本只取 yyyy-MM-dd 部分
     */
    public static String formatDateText(String dateText) {
        // Only strings longer than ten characters are cut, so a value with a time after the day is
        // reduced to its first ten characters. Null and shorter values come back unchanged.
        if (dateText != null && dateText.length() > 10) {
            return dateText.substring(0, 10);
        }
        return dateText;
    }

    private static int get(Date date, int field) {
        // Uses the default time zone, so the returned fields follow the device setting.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }

    public static int getYear(Date date) {
        return get(date, Calendar.YEAR);
    }

    /**
     * 月份从 0 开始，可直接用于 Calendar.set
     */
    public static int getMonth(Date date) {
        return get(date, Calendar.MONTH);
    }

    public static int getDay(Date date) {
        return get(date, Calendar.DAY_OF_MONTH);
    }

    public static String getVersionName(Context context) {
        try {
            // Returns an empty string if the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppChannel(Context context) {
        return ChannelUtil.getChannel(context);
    }

    public static String getDeviceId() {
        // Reads ANDROID_ID through the content resolver of the context returned by
        // ToastUtils.getContext.
        return Settings.Secure.getString(ToastUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getMac() {
        try {
            // Returns the first interface that has a non-empty hardware address, written as
            // upper-case hex pairs; bytes 0x0A and 0x1B give 0A:1B. Any exception, or no such
            // interface, yields an empty string.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] address = networkInterface.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    // A colon is added only once the builder already holds text, so the result has
                    // no leading separator.
                    mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02X", b));
                }
                return mac.toString();
            }
        } catch (Exception e) {
            LogUtils.d("AppUtils", e.toString());
        }
        return "";
    }

    /**
     * 中国大陆手机号：1 开头 11 位
     */
    public static boolean isPhoneNumber(String phone) {
        // matches requires the whole string to fit: a 1, then a digit from 3 to 9, then nine more
        // digits. That makes exactly 11 digits, with no spaces or country prefix.
        return phone != null && phone.matches("1[3-9]\\d{9}");
    }

    public static String formatAmount(double amount) {
        // Always two decimals, rounded half-up, so 9.9 gives 9.90 and 1.005 gives 1.01 or 1.00
        // depending on its binary value. Locale.CHINA keeps the decimal point a dot whatever the
        // device locale.
        return String.format(Locale.CHINA, "%.2f", amount);
    }

    /**
     * 金额数字，不带 ￥（调用处自己加）
     */
    public static String formatMoney(double amount) {
        return formatAmount(amount);
    }

    public static String formatPrice(double price) {
        return formatAmount(price);
    }

    /**
     * 价格与壹豆，例如 ￥9.90+20壹豆；壹豆为 0 时只有价格
     */
    public static String formatPrice(Context context, double price, int integral) {
        // Integral is appended only when positive, so 0 or a negative value shows the price alone.
        // Price 5 with integral 3 gives ￥5.00+3 followed by the integral label.
        String text = "￥" + formatAmount(price);
        if (integral > 0) {
            text += "+" + integral + context.getString(R.string.integral);
        }
        return text;
    }

    public static String formatGoodsPrice(Context context, double price, int integral) {
        return formatPrice(context, price, integral);
    }

    public static String formatPriceWithIntegral(Context context, double price, int integral) {
        return formatPrice(context, price, integral);
    }
}
