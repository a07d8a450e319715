package cn.galvilio.icdevicemanager.notify.ble.model.publish;

import java.util.ArrayList;
import java.util.List;

/**
 * The service UUIDs a scan filters on; none means every device.
 */
public class ICBlePScanModel extends ICBlePBaseModel {
    public final List<String> services = new ArrayList<>();

    public void addServices(List<String> list) {
        services.addAll(list);
    }
}
