/*
 * Holds the login data of a mobile app in plain fields: seven strings and a web user ID, each set
 * and read on its own, with nothing checked or derived.
 */
package obvatia.dto;

import java.io.Serializable;

/** What a mobile app sends at login: app code and version, device, plant, user and the session UUID. */
public class DTOMobileDeviceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String appCode;
    /**
     * Versions are kept as text, so nothing here compares them in order.
     */
    private String appVersion;
    private String osVersion;
    /**
     * The device, plant and user are held as strings, not as IDs.
     */
    private String mobileDeviceCode;
    private String plantCode;
    private String mobileUser;
    private String uuid;
    /**
     * A primitive long, so an unset web user reads as 0 rather than null.
     */
    private long webUserID;

    /**
     * Leaves every string null and webUserID 0.
     */
    public DTOMobileDeviceInfo() {
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getMobileDeviceCode() {
        return mobileDeviceCode;
    }

    public void setMobileDeviceCode(String mobileDeviceCode) {
        this.mobileDeviceCode = mobileDeviceCode;
    }

    public String getPlantCode() {
        return plantCode;
    }

    public void setPlantCode(String plantCode) {
        this.plantCode = plantCode;
    }

    public String getMobileUser() {
        return mobileUser;
    }

    public void setMobileUser(String mobileUser) {
        this.mobileUser = mobileUser;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getWebUserID() {
        return webUserID;
    }

    public void setWebUserID(long webUserID) {
        this.webUserID = webUserID;
    }

}
