/*
 * Holds one device profile as strings, plus an optional nested DeviceProfileMoreBean, and moves it
 * between Android components as a Parcel. writeToParcel and the Parcel constructor handle the same
 * sixteen values in the same order. That order differs from the field order here, so both methods
 * must change together. clone also copies the nested bean, so the copy's more section can be
 * edited without touching the original's.
 */
package com.eltera.buzzi.databean;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceProfileBean implements Parcelable, Cloneable {
    private String name;
    private String group;
    private String description;
    private String model;
    private String serial;
    private String customer;
    private String vendor;
    private String power_status;
    private String power_countdown;
    private String power_delivery;
    private String last_power_on;
    private String last_power_off;
    /**
     * Optional, and null is handled on every path: it parcels as a null marker, toString skips it,
     * and clone leaves it null.
     */
    private DeviceProfileMoreBean more;
    private String owner_uname;
    /**
     * These two are parcelled last, after the power values, and toString does not print them.
     */
    private String min_app_ver = null;
    private String ir_revision = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }
    
    public String getPowerStatus() {
        return power_status;
    }
    
    public void setPowerStatus(String powerStatus) {
        power_status = powerStatus;
    }
    
    public String getPowerCountDown() {
        return power_countdown;
    }
    
    public void setPowerCountDown(String powerCountDown) {
        power_countdown = powerCountDown;
    }
    
    public String getPowerDelivery() {
        return power_delivery;
    }
    
    public void setPowerDelivery(String powerDelivery) {
        power_delivery = powerDelivery;
    }
    
    public String getLastPowerOn() {
        return last_power_on;
    }
    
    public void setLastPowerOn(String lastPowerOn) {
        last_power_on = lastPowerOn;
    }
    
    public String getLastPowerOff() {
        return last_power_off;
    }
    
    public void setLastPowerOff(String lastPowerOff) {
        last_power_off = lastPowerOff;
    }
    
    public String getOwnerName() {
        return this.owner_uname;
    }
    
    public void setOwnerName(String owner_uname) {
        this.owner_uname = owner_uname;
    }
    
    public String getMinAppVer() {
        return this.min_app_ver;
    }
    
    public void setMinAppVer(String min_app_ver) {
        this.min_app_ver = min_app_ver;
    }
    
    public String getIRRevision() {
        return this.ir_revision;
    }
    
    public void setIRRevision(String ir_revision) {
        this.ir_revision = ir_revision;
    }
    
    @Override
    public int describeContents() {
        // Zero declares that the parcelled contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(group);
        dest.writeString(description);
        dest.writeString(model);
        dest.writeString(serial);
        dest.writeString(customer);
        dest.writeString(vendor);
        // writeParcelable writes a null marker when more is null, and readParcelable turns that
        // back into null on the other side.
        dest.writeParcelable(more, flags);
        dest.writeString(owner_uname);
        dest.writeString(power_status);
        dest.writeString(power_countdown);
        dest.writeString(power_delivery);
        dest.writeString(last_power_on);
        dest.writeString(last_power_off);
        dest.writeString(min_app_ver);
        dest.writeString(ir_revision);
    }

    @Override
    public String toString() {
        // When more is null the ", more:" segment is dropped. For example, vendor "V" and owner
        // "u" then print as "vendor:V, owner_uname:u". Otherwise more's own toString is spliced in
        // right after vendor.
        String eth_info = more != null ? ", more:".concat(more.toString()) : "";
        return String.format("name:%s, group:%s, description:%s, model:%s, serial:%s, customer:%s, vendor:%s%s, owner_uname:%s, power_status:%s, power_countdown:%s, power_delivery:%s, last_power_on:%s, last_power_off:%s", 
                name, group, description, model, serial, customer, vendor, eth_info, owner_uname, power_status, power_countdown, power_delivery, last_power_on, last_power_off);
    }

    /**
     * Lets callers build an empty profile and fill it with setters, alongside the Parcel
     * constructor.
     */
    public DeviceProfileBean() {

    }

    /**
     * Reads values in exactly the order writeToParcel wrote them. A read that is missing, added or
     * out of place misaligns every value after it.
     */
    public DeviceProfileBean(Parcel in) {
        name = in.readString();
        group = in.readString();
        description = in.readString();
        model = in.readString();
        serial = in.readString();
        customer = in.readString();
        vendor = in.readString();
        // The nested bean's class loader lets readParcelable resolve the class that
        // writeParcelable recorded.
        more = in.readParcelable(DeviceProfileMoreBean.class.getClassLoader());
        owner_uname = in.readString();
        power_status = in.readString();
        power_countdown = in.readString();
        power_delivery = in.readString();
        last_power_on = in.readString();
        last_power_off = in.readString();
        min_app_ver = in.readString();
        ir_revision = in.readString();
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     * createFromParcel delegates to the Parcel constructor, and newArray returns an array of nulls
     * of the requested size.
     */
    public static final Parcelable.Creator<DeviceProfileBean> CREATOR = new Parcelable.Creator<DeviceProfileBean>() {
        @Override
        public DeviceProfileBean createFromParcel(Parcel source) {
            return new DeviceProfileBean(source);
        }

        @Override
        public DeviceProfileBean[] newArray(int size) {
            return new DeviceProfileBean[size];
        }

    };
    
    public DeviceProfileMoreBean getMore() {
        return this.more;
    }
    
    public void setMore(DeviceProfileMoreBean more) {
        this.more = more;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies every field by reference. The strings can be shared because they are
        // immutable, but more is mutable and is replaced on the next line.
        DeviceProfileBean clone = (DeviceProfileBean) super.clone();
        
        // Gives the copy its own DeviceProfileMoreBean, so changing a timer on the clone's more
        // leaves the original's more unchanged. A null more stays null.
        clone.setMore( getMore()!=null? (DeviceProfileMoreBean)getMore().clone(): null);
        
        return clone;
    }
}
