/*
 * Reads device, network, memory, screen and identifier values from system services, Build fields,
 * settings, /proc/cpuinfo and /proc/meminfo, returning text except for getStatusBarHeight, which
 * returns pixels. The methods are independent and cache nothing, so every call queries again. Most
 * readers that need a permission catch failures and return "" instead of throwing, while the
 * operator and network-type readers let exceptions through. Paired values are joined with '|' as
 * "a|b", and getUniqueId and pseudoUniqueId return UUID strings.
 */
package app.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.location.Criteria
import android.location.LocationManager
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.telephony.CellLocation
import android.telephony.TelephonyManager
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import android.text.TextUtils
import android.text.format.Formatter
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.core.content.ContextCompat

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.Method
import java.net.NetworkInterface
import java.nio.charset.Charset
import java.util.Locale
import java.util.UUID

/**
 * 设备参数获取类
 */
object DeviceUtils {

    var field_serialNumber: Method? = null

    @JvmStatic
    fun getImei(context: Context): String  {
        // The service lookup sits outside the try, so only the permission check and the id read
        // are covered by the catch.
        val tm = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        try {
            // Without READ_PHONE_STATE, or on any exception, the result is "".
            if (context!!.applicationContext.checkCallingOrSelfPermission ( "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                // A null id from getDeviceId fails Kotlin's non-null check on this return, and the
                // catch below turns that into "" as well.
                return tm!!.getDeviceId()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * 获取软件版本号
     */
    @JvmStatic
    @SuppressLint("MissingPermission")
    fun getDeviceSoftwareVersion(context: Context): String {
        // No permission check comes first. A SecurityException or any other failure, including a
        // null version meeting the non-null return type, is caught and gives "".
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return telephonyManager.deviceSoftwareVersion
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return ""
    }

    /**
     * Unlike the readers above, this method and the next two catch nothing, so a failure in the
     * telephony service reaches the caller.
     */
    @JvmStatic
    fun getNetworkOperator(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The platform gives the registered network's numeric operator code, or an empty string
        // when no network is registered.
        return telephonyManager.networkOperator
    }

    @JvmStatic
    fun getNetworkOperatorName(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        return telephonyManager.networkOperatorName
    }

    @JvmStatic
    fun getNetworkType(context: Context): String {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The int constant is returned as decimal text, so NETWORK_TYPE_LTE, whose value is 13,
        // gives "13" rather than a name.
        return telephonyManager.networkType.toString()
    }

    /**
     * 返回最后已知位置的经纬度
     *
     * @param context
     * @return 纬度|经度
     */
    private fun getLocationString(context: Context?): String {
        // A null context skips every lookup and gives "".
        if (context != null) {
            // The LocationManager comes from the application context, so no activity passed in is
            // held by the service.
            val lm = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            // The criteria ask for fine accuracy at low power and allow cost. Altitude and bearing
            // are not required because only latitude and longitude are read from the fix.
            val criteria = Criteria()
            criteria.accuracy = Criteria.ACCURACY_FINE
            criteria.isAltitudeRequired = false
            criteria.isBearingRequired = false
            criteria.isCostAllowed = true
            criteria.powerRequirement = Criteria.POWER_LOW
            // Passing true limits the choice to enabled providers. Null means none matched, which
            // gives "".
            val provider = lm.getBestProvider(criteria, true)

            if (provider != null) {
                try {
                    // Either fine or coarse permission is enough to read the last known location.
                    if (ContextCompat.checkSelfPermission(context,
                                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(context,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // This is the provider's cached fix, returned without waiting for a new
                        // one, so it can be old. It is null when the provider has none, which
                        // leads to "".
                        val location = lm.getLastKnownLocation(provider)
                        if (location != null) {
                            // Format is "latitude|longitude", e.g. "39.9|116.4".
                            return location!!.latitude.toString() + "|" + location!!.longitude
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }

        return ""
    }

    /**
     * 返回基站位置
     * 没有GPS位置时使用基站
     * @param context
     * @return String
     */
    @JvmStatic
    fun getCellLocationString(context: Context?): String {
        // Returns "" instead of throwing when the context is null or any exception occurs below.
        var ret = ""
        if (context != null) {
            try {
                var cellLocation: CellLocation? = null
                val mTelephonyManager = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

                // Without ACCESS_COARSE_LOCATION, cellLocation stays null and "" is returned.
                if (context.applicationContext.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    cellLocation = mTelephonyManager.cellLocation
                }

                if (cellLocation != null) {
                    if (cellLocation is GsmCellLocation) {
                        // GSM yields cell id and area code. CDMA yields base station latitude and
                        // longitude. Any other CellLocation type leaves "".
                        ret = cellLocation.cid.toString() + "|" + cellLocation.lac
                    } else if (cellLocation is CdmaCellLocation) {
                        // CDMA coordinates are the platform's raw integers, written without
                        // conversion, so they are not in the decimal-degree form that
                        // getLocationString gives.
                        ret = cellLocation.baseStationLatitude.toString() + "|" + cellLocation.baseStationLongitude
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return ret
    }

    /**
     * ACCESS_COARSE_LOCATION
     * ACCESS_FINE_LOCATION
     *
     * @param context
     * @return String
     */
    private fun getLocation(context: Context?): String {
        // The cell fallback also returns "a|b", but for GSM that is cid|lac, not coordinates.
        return if (!TextUtils.isEmpty(getLocationString(context))) {
            getLocationString(context)
        } else getCellLocationString(context)        // 此方法得到的经纬度精度很差,但总比没有强

    }

    @JvmStatic
    fun getSubscriberId(context: Context): String {

        val mTelephonyManager = context!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        try {
            // Same rule as getImei: no READ_PHONE_STATE or an exception yields "".
            if (context!!.applicationContext.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // With no SIM the subscriber id can be null, which fails the non-null return check
                // and is caught, giving "".
                return mTelephonyManager.getSubscriberId()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * 获取product android serial num
     *
     * @return Serial
     */
    @JvmStatic
    val serial: String
        get() {
            // Reads the Build.SERIAL constant directly on each access; pseudoUniqueId reads the
            // same field by reflection instead.
            return Build.SERIAL
        }

    /**
     * 获取android language
     *
     * @return Language
     */
    @JvmStatic
    val language: String
        get() {
            // Uses the default locale at the time of the call, so a later locale change shows up.
            // getLanguage gives a lowercase code such as "en" or "zh".
            val locale = Locale.getDefault()
            return locale.getLanguage()
        }

    /**
     * 获取CPU信息
     *
     * @return CpuName
     */
    @JvmStatic
    fun getCpuName(): String {
        var line: String
        // [0]: 第一行第三列起的内容, [1]: 第二行第三列
        val cpuInfo = arrayOf("", "")
        var tokens: Array<String>
        var i: Int

        try {
            var fileReader: FileReader
            // Starting at index 2 expects the first line to be a one-word key followed by a lone
            // colon, as in the example below.
            fileReader = FileReader("/proc/cpuinfo")
            val reader = BufferedReader(fileReader, 8192)
            line = reader.readLine()
            // Tokens from index 2 onward are joined with a trailing space. For example, "Processor
            // : ARMv7 rev 1" gives "ARMv7 rev 1 ". If the file cannot be read, the result is "".
            tokens = line.split("\\s+".toRegex()).toTypedArray()
            i = 2
            while (i < tokens.size) {
                cpuInfo[0] = cpuInfo[0] + tokens[i] + " "
                i++
            }

            line = reader.readLine()
            tokens = line.split("\\s+".toRegex()).toTypedArray()
            cpuInfo[1] = cpuInfo[1] + tokens[2]
            reader.close()
        } catch (ex: IOException) {
        }

        return cpuInfo[0]
    }

    /**
     * 获取Mac地址
     *
     * @return MacAddress
     */
    fun getMacAddress(context: Context): String {
        var strMacAddr = ""

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Only the "wlan0" interface is used. Any exception while reading it leaves the
                // result "".
                val netInterface = NetworkInterface.getByName("wlan0")
                val addr = netInterface.hardwareAddress
                val buf = StringBuffer()

                // A '-' goes before every byte except the first. Six bytes therefore give six
                // two-digit pairs and five separators, 17 characters in all.
                for (b in addr) {
                    if (buf.isNotEmpty()) {
                        buf.append('-')
                    }

                    // Masking with 0xFF maps negative bytes to 0..255, so byte -86 gives "aa".
                    // Single-digit values are padded with '0', so 0x0A gives "0a".
                    val tmp = Integer.toHexString(b.toInt() and 0xFF)

                    if (tmp.length == 1) {
                        buf.append('0')
                    }

                    buf.append(tmp)
                }

                // Result looks like "02-1A-11-..."; the pre-23 branch returns WifiManager's string
                // as given, without this reformatting.
                strMacAddr = buf.toString().uppercase()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        } else {
            // Below API 23 the address comes from the current Wi-Fi connection info, and a null
            // address leaves the result "".
            val wifi = context.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info = wifi.connectionInfo

            if (info.getMacAddress() != null) {
                strMacAddr = info.getMacAddress()
            }
        }

        return strMacAddr
    }

    /**
     * 手机运行内存
     *
     * @return totalMemory
     */
    @JvmStatic
    fun getTotalMemory(context:Context?): String {
        // The context is used only by Formatter at the end; reading the file does not need it.
        var totalBytes: Long = 0
        try {
            val fileReader = FileReader("/proc/meminfo")

            val reader = BufferedReader(fileReader, 8192)
            val line = reader.readLine()

            val tokens = line.split("\\s+".toRegex())
            // The first line looks like "MemTotal: 3809808 kB", and token 1 is the count in kB.
            // The Int is widened to Long before the multiply, so 3809808 * 1024 = 3901243392 bytes
            // does not overflow. If an IOException is caught, 0 is formatted.
            totalBytes = Integer.valueOf(tokens[1]).toInt() * 1024.toLong()//获得系统总内存，单位是KB，乘以1024转换为Byte

            reader.close()
        } catch (ex: IOException) {
        }

        // Byte count is turned into a readable size such as "3.63 GB", using the context's locale.
        return Formatter.formatFileSize(context, totalBytes)// Byte转换为KB或者MB，内存大小规格化
    }

    /**
     * 手机当前可用运存
     *
     * @return availableMemory
     */
    @JvmStatic
    fun getAvailableMemory(ctx: Context): String {

        // getMemoryInfo fills mi in place. availMem is what the system reports as available at
        // this moment, so repeated calls can differ.
        var mi = ActivityManager.MemoryInfo()
        var activityManager = ctx.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(mi)
        // availMem is in bytes and is formatted the same way as getTotalMemory.
        return Formatter.formatFileSize(ctx, mi.availMem)// 将获取的内存大小规格化
    }

    /**
     * 获取分辨率的宽高
     *
     * @return ScreenSize
     */
    @JvmStatic
    @SuppressLint("NewApi")
    fun getScreenSize(mContext: Context): String {
        // getMetrics gives the app's display area in the current orientation and can leave out
        // system bars. A portrait phone may give "1080|1794", and landscape swaps the two numbers.
        val wm = mContext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        wm!!.defaultDisplay.getMetrics(dm)

        var width = dm.widthPixels
        val height = dm.heightPixels

        // Pixels from the default display, joined as "width|height", e.g. "1080|1920".
        return "$width|$height"
    }

    /**
     * 获取AndroidId,Android系统中设备特有的id
     *
     * @return AndroidId
     */
    @JvmStatic
    fun getAndroidId(context: Context): String {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
    }

    /**
     * 屏幕高度减去窗口可见区域高度
     *
     * @param activity
     * @return Int
     */
    fun getStatusBarHeight(activity: Activity): Int {
        val metric = DisplayMetrics()
        var wm = activity.windowManager
        wm.defaultDisplay.getMetrics(metric)
        val windowRect = Rect()
        val window = activity.window
        // The visible frame excludes the status bar, and it also shrinks while a soft keyboard is
        // shown, in which case the difference grows by the keyboard's height.
        window.decorView.getWindowVisibleDisplayFrame(windowRect)

        // Full display height minus the visible frame height, e.g. 1920 - 1848 = 72.
        return metric.heightPixels - windowRect.height()
    }

    /**
     * get ua
     *
     * @param mContext
     * @return String
     */
    @JvmStatic
    fun getUserAgent(mContext: Context?): String? {
        // Returns the http.agent system property, the runtime's default HTTP user agent, or null
        // if that property is not set.
        return System.getProperty("http.agent")
    }

    /**
     * Recomputed on every read and stored nowhere, yet the same Build values and serial always
     * give the same string, including after a reinstall.
     */
    val pseudoUniqueId: String
        get() {
            // "35" plus one digit per Build field (its length mod 10) gives a 15-character string;
            // for example, a BOARD of "msm8996" (7 chars) adds "7". Only its hashCode is used, as
            // the UUID's high 64 bits.
            val szDevIDShort = ("35" +
                    Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                    Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 +
                    Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                    Build.ID.length % 10 + Build.MANUFACTURER.length % 10 +
                    Build.MODEL.length % 10 + Build.PRODUCT.length % 10 +
                    Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                    Build.USER.length % 10)
            // 13 digits
            try {
                // SERIAL is read by reflection. If the field is missing or get fails, the catch
                // uses the fixed text "serial" for the low bits, so the high bits match on both
                // paths.
                val serial = Build::class.java.getField("SERIAL").get(null)!!.toString()
                // hashCode is an Int, and toLong sign-extends it: a hash of -1 becomes
                // ffffffffffffffff, and a positive hash leaves the upper 32 bits zero.
                return UUID(szDevIDShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
            } catch (e: Exception) {
                // Every device without a readable SERIAL gets the same low half here, so only the
                // Build-derived high half then tells such devices apart.
                val serial = "serial"
                return UUID(szDevIDShort.hashCode().toLong(), serial.hashCode().toLong()).toString()
            }
        }

    /**
     * 判断是否插入SDcard
     *
     * @return SDcardStatus
     */
    private fun isSdCardMounted(): Boolean {
        return (Environment.getExternalStorageState()
                == Environment.MEDIA_MOUNTED)
    }

    @JvmStatic
    fun noOpSecond() {

    }

    @JvmStatic
    fun noOpThird() {

    }


    @JvmStatic
    fun noOp() {

    }


    @JvmStatic
    fun getUniqueId(mContext: Context): String {

        // Read from Settings.Secure on every call; the test below is plain string equality.
        val androidId =
                android.provider.Settings.Secure.getString(mContext!!.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
        // Only UnsupportedEncodingException is caught, so any other failure here, such as one from
        // the telephony service, reaches the caller.
        try {
            // Any other Android ID is hashed into a name-based UUID, so the same ID always gives
            // the same result.
            if (androidId != "9774d56d682e549c") {
                // Use the Android ID unless it is 9774d56d682e549c, in which case
                // fall back on deviceId, unless it's not available, then fall back
                // on a random UUID
                return UUID.nameUUIDFromBytes(
                    androidId.toByteArray(Charset.forName("utf8"))).toString()

            } else {
                val tel = mContext!!.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                // A device id is hashed the same way as the Android ID, into a name-based MD5
                // version 3 UUID, so it too gives the same string on every call.
                var deviceId = tel!!.deviceId
                // With no device id, a random UUID is returned, and it differs on every call.
                val uuid = if (deviceId != null) UUID.nameUUIDFromBytes(deviceId.toByteArray(Charset.forName("utf8")))
                else UUID.randomUUID()

                // Every branch returns a 36-character UUID string in the 8-4-4-4-12 hyphen form.
                deviceId = uuid.toString()

                return deviceId
            }
        } catch (e: UnsupportedEncodingException) {
            throw RuntimeException(e)
        }
    }


}
