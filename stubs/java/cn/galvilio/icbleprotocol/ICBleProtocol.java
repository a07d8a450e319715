// Stand-in for the scale vendor's packet protocol library (cn.galvilio.icbleprotocol), which is not
// published anywhere this build can reach. The SDK uses it only to recognise broadcast-only BM15
// scales from their advertisement; that packet format is not known here, so this stand-in
// recognises no packet (addData never reports Perfect) and decodes nothing, which leaves BM15
// detection off. Only the members the SDK calls are here.
package cn.galvilio.icbleprotocol;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ICBleProtocol {

    public enum ICBleProtocolVer {
        ICBleProtocolVerBroadcastScaleBM15
    }

    public static ICBleProtocol create(ICBleProtocolVer ver) {
        return new ICBleProtocol();
    }

    public ICBleProtocolPacketData addData(byte[] data) {
        ICBleProtocolPacketData packet = new ICBleProtocolPacketData();
        packet.status = ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusUnknown;
        packet.data = data;
        return packet;
    }

    public List<Map<String, Object>> decodeData(byte[] data, int index) {
        return new ArrayList<>();
    }
}
