package org.obvivex.sysutillib.packages;

/**
 * Package names of the apps an image can be shared to.
 */
public class OtherAppPackages {
    /**
     * Matched exactly by Intent.setPackage in ShareToApp.start. A package that is not installed
     * only brings up the no-app toast.
     */
    public static String facebookPackage = "com.facebook.katana";
    public static String twitterPackage = "com.twitter.android";
    public static String instagramPackage = "com.instagram.android";
    public static String whatsappPackage = "com.whatsapp";
    public static String qqPackage = "com.tencent.mobileqq";
    public static String qzonePackage = "com.qzone";
    public static String weiboPackage = "com.sina.weibo";
}
