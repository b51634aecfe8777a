/*
 * Gathers app, location, network and hardware details into a DeviceInfo and returns it as a
 * JsonObject. buildDeviceInfo fills the top-level fields from the context it is given, AppInfo and
 * UserSession. It then adds the fuller DeviceOtherInfo, serialized by Gson into a JSON string and
 * built from the context the singleton holds. The single instance is made lazily with
 * double-checked locking and keeps the context from the first call.
 */
package app.util

import android.content.Context
import android.os.Build
import app.AppInfo
import app.navigation.UserSession
import com.prilatia.checkcosmetics.bean.DeviceInfo
import com.prilatia.checkcosmetics.bean.DeviceOtherInfo
import com.google.gson.Gson
import com.google.gson.JsonObject

class DeviceInfoReporter private constructor(private val context: Context) {

    /**
     * This uses the context captured at construction, not the one passed to buildDeviceInfo, so
     * the two can differ. The result is a string and is stored as a string field, not as a nested
     * object.
     */
    private fun buildDeviceOtherInfo(): String {
        val deviceOtherInfo = DeviceOtherInfo();
        deviceOtherInfo.setDisplay(DeviceUtils.getScreenSize(this.context));
        deviceOtherInfo.setNetworkOperator(DeviceUtils.getNetworkOperator(this.context));
        deviceOtherInfo.setNetworkType(DeviceUtils.getNetworkType(this.context));
        deviceOtherInfo.setNetworkOperatorName(DeviceUtils.getNetworkOperatorName(this.context));
        deviceOtherInfo.setDeviceSoftwareVersion(DeviceUtils.getDeviceSoftwareVersion(this.context));
        deviceOtherInfo.setModel(Build.MODEL);
        deviceOtherInfo.setHardware(Build.HARDWARE);
        deviceOtherInfo.setRadioVersion(Build.getRadioVersion());
        deviceOtherInfo.setSdkVersion(Build.VERSION.SDK_INT.toString())
        deviceOtherInfo.setRelease(Build.VERSION.RELEASE);
        deviceOtherInfo.setCpu(Build.CPU_ABI);
        deviceOtherInfo.setProduct(Build.PRODUCT);
        deviceOtherInfo.setManufacturer(Build.MANUFACTURER);
        deviceOtherInfo.setCodeName(Build.VERSION.CODENAME);
        deviceOtherInfo.setTotalMemory(DeviceUtils.getTotalMemory(this.context));
        deviceOtherInfo.setAvailMemory(DeviceUtils.getAvailableMemory(this.context));
        deviceOtherInfo.setUuid(DeviceUtils.getUniqueId(this.context));
        deviceOtherInfo.setImei(DeviceUtils.getImei(this.context));
        deviceOtherInfo.setImsi(DeviceUtils.getSubscriberId(this.context));
        deviceOtherInfo.setSerialNumber(DeviceUtils.serial);
        deviceOtherInfo.setAndroidId(DeviceUtils.getAndroidId(this.context));
        deviceOtherInfo.setCpuInfo(DeviceUtils.getCpuName());
        deviceOtherInfo.setLanguage(DeviceUtils.language);
        deviceOtherInfo.setGsmCellLocation(DeviceUtils.getCellLocationString(this.context));
        return Gson().toJson(deviceOtherInfo)
    }

    /**
     * Both context and UserSession.getInstance() must be non-null, or a !! assertion throws
     * NullPointerException.
     */
    fun buildDeviceInfo(context: Context?, latitude: String, longitude: String): JsonObject {
        val deviceInfo = DeviceInfo()
        deviceInfo.setAppVersion(AppInfo.getVersionCode().toString())
        deviceInfo.setBundleid(AppInfo.getPackageName());
        // isFirst true is sent as "1" and false as "0".
        if (UserSession.getInstance()?.getIsFirst()!!) {
            deviceInfo.setFirstOpen("1");
        } else {
            deviceInfo.setFirstOpen("0");
        }
        deviceInfo.setDeviceId(AppInfo.getAppraiserToken());
        deviceInfo.setUserAgent(DeviceUtils.getUserAgent(context));
        deviceInfo.setLatitude(latitude)
        deviceInfo.setLongitude(longitude)
        deviceInfo.setNetworkAc(DeviceUtils.getNetworkType(context!!))
        deviceInfo.setDeviceManufacturer(Build.MANUFACTURER);
        deviceInfo.setDeviceType(Build.MODEL);
        deviceInfo.setDeviceVersion(Build.VERSION.SDK_INT.toString())
        deviceInfo.setScreenResolution(DeviceUtils.getScreenSize(context));
        deviceInfo.setDeviceInfo(this.buildDeviceOtherInfo());
        return deviceInfo.getJsonObject();
    }

    companion object {
        /**
         * Volatile lets a thread reading outside the lock see a fully built instance once the
         * reference is non-null.
         */
        @Volatile
        private var instance: DeviceInfoReporter? = null

        /**
         * Once an instance exists, the context passed to later calls is ignored.
         */
        fun getInstance(context: Context): DeviceInfoReporter? {
            if (instance == null) {
                synchronized(DeviceInfoReporter::class.java) {
                    if (instance == null) {
                        instance = DeviceInfoReporter(context)
                    }
                }
            }
            return instance
        }
    }
}
