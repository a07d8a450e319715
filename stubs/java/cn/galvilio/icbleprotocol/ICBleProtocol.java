// Stand-in for the scale vendor's packet protocol library (cn.galvilio.icbleprotocol), which is not
// published anywhere this build can reach. The SDK uses it only to recognise broadcast-only BM15
// scales from their advertisement. Packet format chosen here (the real one is not known): the whole
// manufacturer payload is one packet, complete when it starts with 0xBC and has at least 2 bytes;
// byte 1 is the temperature sensor byte (unsigned), 0 when the scale has no temperature sensor.
// decodeData reads the packet starting at the given index and gives one map whose Integer "temp" is
// that byte. Only the members the SDK calls are here.
package cn.galvilio.icbleprotocol;

import java.util.Collections;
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
        packet.status = data != null && data.length >= 2 && data[0] == (byte) 0xBC
                ? ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusPerfect
                : ICBleProtocolPacketData.ICBlePacketStatus.ICBlePacketStatusUnknown;
        packet.data = data;
        return packet;
    }

    public List<Map<String, Object>> decodeData(byte[] data, int index) {
        return Collections.singletonList(Collections.singletonMap("temp", data[index + 1] & 0xff));
    }
}
