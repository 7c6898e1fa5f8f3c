/*
 * Answers connectivity questions using the system ConnectivityManager and the list of network
 * interfaces. getNetWorkState classifies the active network, isNetworkAvailable checks Wi-Fi and
 * mobile separately, and isVpnUsed looks for tunnel interfaces. No state is kept between calls.
 */
package com.cydavan.cartoon.faceapp.anime.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class NetWorkUtil {

    private static final int NETWORK_WIFI = 1;//wifi
    private static final int NETWORK_MOBILE = 0;//手机网络数据连接类型
    private static final int NETWORK_NONE = -1;//无网络连接

    /**
     * Returns 1 for Wi-Fi, 0 for mobile, and -1 when there is no connected active network. A
     * connected network of any other type, such as Ethernet, also yields -1.
     */
    public static int getNetWorkState(Context context){
        // 得到连接管理器对象
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if(activeNetworkInfo != null && activeNetworkInfo.isConnected()){
            if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI){
                return NETWORK_WIFI;
            }else if(activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE){
                return NETWORK_MOBILE;
            }
        }else {
            return NETWORK_NONE;
        }
        return NETWORK_NONE;
    }

    /**
     * Returns false for a null context. Otherwise it returns true only if the Wi-Fi or mobile
     * network reports itself fully connected, so a link that is still connecting does not count.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mMobileNetworkInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if ((mWiFiNetworkInfo != null && mWiFiNetworkInfo.isConnected())
                    || (mMobileNetworkInfo != null && mMobileNetworkInfo.isConnected())) {
                return true;
            }
        }
        return false;
    }

    //当前是否有vpn在使用
    public static boolean isVpnUsed() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if (niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    // Interfaces that are down or have no address are skipped, so an idle tunnel
                    // device is not reported.
                    if (!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }

                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())) {
                        return true;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
