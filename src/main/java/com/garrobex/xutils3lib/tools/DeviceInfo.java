/*
 * Gathers app and device identity into public static fields and offers helpers for the local IP
 * and MAC address. init must run before the fields are read. It first sets versionNo to "1.1" and
 * replaces it with the package's versionCode when that lookup succeeds. It then builds mobileOS
 * and chooses deviceID. getLocalMacAddressFromIp finds the interface that owns the address
 * getLocalIpAddress returns.
 */
package com.garrobex.xutils3lib.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.garrobex.xutils3lib.base.BaseApplication;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**设备信息
 */
public class DeviceInfo {

    /** 版本号 */
    public static String versionNo;
    /** 版本名称 */
    public static String versionName;
    public static String mobileOS;

    public static String deviceID;

    private DeviceInfo() {

    }

    public static void init(Context ctx, String sysType) {
        // This fallback is kept if the package lookup below throws.
        versionNo = "1.1";
        initVersionNo();
        initOsVersion(ctx);
    }

    private static void initVersionNo() {
        try {
            // The package lookup uses the BaseApplication instance, not ctx.
            PackageManager pm = BaseApplication.getBaseInstance().getPackageManager();
            PackageInfo packInfo = pm.getPackageInfo(BaseApplication.getBaseInstance().getPackageName(), 0);
            // versionNo gets the integer versionCode as text.
            versionNo = packInfo.versionCode + "";
            versionName = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initOsVersion(Context ctx) {
        String release = Build.VERSION.RELEASE;
        String model = Build.MODEL;

        // For example, model "Pixel 5" on release "11" gives "android-Pixel 5-11".
        mobileOS = "android-" + model + "-" + release;

        String mac = "";
        try {
            // Any failure while reading the Wi-Fi connection leaves mac empty, and the choice
            // below treats an empty mac as unavailable.
            WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = (wifi == null) ? null : wifi.getConnectionInfo();
            if (info != null) {
                mac = info.getMacAddress();
            }
        } catch (Exception e) {

        }
        @SuppressLint("HardwareIds") String android_id = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceTelID = null;
        try {
            // Without the phone state permission, or from Android 10 on, reading it throws.
            deviceTelID = tm.getDeviceId();
        } catch (SecurityException e) {

        }
        // From API 23 the MAC is skipped even when present; a null or empty ANDROID_ID falls
        // through to the telephony id, which may itself be null.
        int api = Build.VERSION.SDK_INT;
        // 优先使用 MAC（仅 API 23 以下），其次 ANDROID_ID，最后设备号
        if (mac != null && !StringUtil.isEmpty(mac) && api < Build.VERSION_CODES.M) {
            DeviceInfo.deviceID = mac;
        } else if (android_id != null && !StringUtil.isEmpty(android_id)) {
            DeviceInfo.deviceID = android_id;
        } else {
            DeviceInfo.deviceID = deviceTelID;
        }
    }

    /**
     * 返回第一个非回环、非链路本地的地址
     * @return
     */
    public static String getLocalIpAddress() {
        try {
            // Walks every interface and each of its addresses in enumeration order and returns the
            // first that is neither loopback nor link-local, IPv4 or IPv6 alike; returns null if
            // there is none or on SocketException.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * mac地址通过ip地址
     */
    public static String getLocalMacAddressFromIp(Context context) {
        String mac_s = "";
        try {
            byte[] mac;
            // Any exception, including a null hardware address reaching byte2hex, is printed and
            // leaves the empty string.
            NetworkInterface ne = NetworkInterface.getByInetAddress(InetAddress.getByName(getLocalIpAddress()));
            mac = ne.getHardwareAddress();
            mac_s = byte2hex(mac);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac_s;
    }

    /**
     * mac地址 转换为 16进制
     */
    public static String byte2hex(byte[] b) {
        StringBuffer hs = new StringBuffer(b.length);
        String stmp;
        int len = b.length;

        for (int n = 0; n < len; n++) {
            // Masking with 0xFF turns a signed byte such as -1 into 255, so it prints "ff" rather
            // than "ffffffff".
            stmp = Integer.toHexString(b[n] & 0xFF);
            // A single hex digit gets a leading zero, so bytes 0x0A and 0xFF give "0a:ff"; a colon
            // goes between bytes but not after the last one.
            if (stmp.length() == 1) {
                hs = hs.append("0").append(stmp);
            } else {
                hs = hs.append(stmp);
            }
            if (n < len - 1) {
                hs = hs.append(":");
            }
        }
        return String.valueOf(hs);
    }

}
