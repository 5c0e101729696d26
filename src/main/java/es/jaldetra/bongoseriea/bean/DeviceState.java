/*
 * Firebase data bean pairing a device MAC address with an activation flag and a comment. The
 * public no-argument constructor and public fields let Firebase build it, and extra properties in
 * the data are ignored.
 */
package es.jaldetra.bongoseriea.bean;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class DeviceState {
    public DeviceState() {
    }

    public String macaddr;
    public Boolean activate;
    public String comment;

    public DeviceState(String addr, Boolean bs, String comment) {
        this.macaddr = addr;
        this.activate = bs;
        this.comment = comment;
    }

    public String getMacaddr() {
        return macaddr;
    }

    public Boolean getActivate() {
        return activate;
    }

    public String getComment() {
        return comment;
    }
}
