/*
 * Shared constants: Bluetooth command frames, storage key strings, server URL templates, gender
 * codes and date formats. Any frame handed to BlueManager.send has its final byte replaced by a
 * checksum. The gender codes are the values the account screen reads and writes.
 */
package com.nortadex.bluewater3;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class Constants {
    /**
     * If passed to BlueManager.send, its last byte becomes the checksum of 0x55 and 0x66, which is
     * 0xBB.
     */
    public final static byte[] DATA_STATE_REQ = {0x55, 0x66, 0x30};


    public final static int DRINK_SUCESS = 8;

    /**
     * Key strings must stay distinct from one another; several end in a colon, and the colon is
     * part of the key.
     */
    public static final String MMKV_KEY_DRINK_H2 = "drink:q:";
    public static final String MMKV_KEY_DRINK_LIST = "drink:h:";
    public static final String MMKV_KEY_DRINK_SUCCESS = "drink:sc:";
    public static final String MMKV_KEY_DRINK_VOLUME = "drink:v:";
    public static final String MMKV_KEY_DRINK_GLASS = "drink:g:";
    public static final String MMKV_KEY_DRINK_GLASS_TOTAL = "drink:gt";
    public static final String MMKV_KEY_DRINK_ALARM = "drinkalarm";
    public static final String MMKV_KEY_DRINK_NOTI_TIME = "drinknotim";
    public static final String MMKV_KEY_SELF_SCORE = "selfscore";
    public static final String MMKV_KEY_SELF_SCORE_HEALTHY = "selfscore2";
    public static final String MMKV_KEY_SELF_WEIGHT = "selfweight";
    public static final String MMKV_KEY_SELF_HEIGHT = "selfheight";
    public static final String MMKV_KEY_SELF_ICON = "selficon";
    public static final String MMKV_KEY_SELF_PHONE = "selfphone";
    public static final String MMKV_KEY_SELF_NAME = "selfname";
    public static final String MMKV_KEY_SELF_GENDER = "selfgender";
    public static final String MMKV_KEY_SELF_AGE = "selfage";
    public static final String MMKV_KEY_SELF_CHECKIN = "selfcheckin:";
    public static final String MMKV_KEY_SELF_XT_1 = "selfxt1";
    public static final String MMKV_KEY_SELF_XT_2 = "selfxt2";
    public static final String MMKV_KEY_SELF_XZ_1 = "selfxz1";
    public static final String MMKV_KEY_SELF_XZ_2 = "selfxz2";
    public static final String MMKV_KEY_SELF_XZ_3 = "selfxz3";
    public static final String MMKV_KEY_SELF_XY_L = "selfxyl";
    public static final String MMKV_KEY_SELF_XY_H = "selfxyh";
    public static final String MMKV_KEY_NEWSID_ALL = "newsids";
    public static final String MMKV_KEY_NEWSID_LIKE = "newsidslike";
    public static final String MMKV_KEY_NEWSID_POCKET = "newsidspocket";
    public static final String MMKV_KEY_NEWS_INFO = "news:";

    public static final String SERVER_DOMAIN = "https://server.example/qg8";

    /**
     * String.format templates taking a string for %s and ints or longs for %d. For example,
     * SERVICE_NEWS_LIKE with a base string, 7 and 1 fills id=7 and like=1, while a String given
     * for %d throws IllegalFormatConversionException.
     */
    public static final String SERVICE_NEWS_LIST = "%s/zs/loadnews.php?id=%d";
    /**
     * Takes two strings, unlike the other templates.
     */
    public static final String SERVICE_NEWS_IMG = "%s/img/%s";
    public static final String SERVICE_NEWS_DETAIL = "%s/zs/news.php?id=%d";
    public static final String SERVICE_NEWS_LIKE = "%s/zs/like.php?id=%d&like=%d";
    public static final String SERVICE_NEWS_POCKET = "%s/zs/pocket.php?id=%d&pocket=%d";

    /**
     * The account screen labels only 1 and 2 and shows 0, 3 and unknown codes as not set; its menu
     * can set only 1 or 2.
     */
    public static final int GENDER_NOTSET = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    public static final int GENDER_SECRET = 3;

    /**
     * SimpleDateFormat is not thread-safe, so use each shared instance from one thread at a time.
     * Each uses the default locale and time zone. weekFormat takes the week's own year, so a
     * late-December day in week 1 gets the next year.
     */
    public static final DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
    public static final DateFormat weekFormat = new SimpleDateFormat("YYYYww");
    /**
     * HH is the 0–23 hour, so 2 p.m. appears as 14:00:00 in the time part.
     */
    public static final DateFormat newsDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Zero-padded 24-hour time, so five past nine in the morning prints as 09:05.
     */
    public static final DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    /**
     * Each frame's last byte is a checksum slot that BlueManager.send overwrites in place with the
     * low 8 bits of the sum of the other bytes. For example, DATA_QX_STOP's first eleven bytes sum
     * to 201, so its last byte becomes 0xC9.
     */
    public final static byte[] DATA_DJ_START = {0x55, 0x66, 0x00, 0x06, 0x00, 0x08, 0x07, 0x02, 0x00, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00};
    public final static byte[] DATA_DJ_STOP = {0x55, 0x66, 0x00, 0x06, 0x00, 0x05, 0x0a, 0x01, 0x00, 0x01, 0x00, 0x00};
    public final static byte[] DATA_XQ_START = {0x55, 0x66, 0x00, 0x06, 0x00, 0x05, 0x0a, 0x01, 0x00, 0x01, 0x01, 0x00};
    public final static byte[] DATA_XQ_STOP = {0x55, 0x66, 0x00, 0x06, 0x00, 0x05, 0x0a, 0x01, 0x00, 0x01, 0x00, 0x00};
    public final static byte[] DATA_QX_START = {0x55, 0x66, 0x00, 0x06, 0x00, 0x05, 0x01, 0x01, 0x00, 0x01, 0x01, 0x00};
    public final static byte[] DATA_QX_STOP = {0x55, 0x66, 0x00, 0x06, 0x00, 0x05, 0x01, 0x01, 0x00, 0x01, 0x00, 0x00};
}
