// Stand-in for the scale vendor's packet protocol library (cn.galvilio.icbleprotocol); see
// ICBleProtocol. A packet as addData returns it: how complete it is and its bytes.
package cn.galvilio.icbleprotocol;

public class ICBleProtocolPacketData {

    public enum ICBlePacketStatus {
        ICBlePacketStatusPerfect,
        ICBlePacketStatusUnknown
    }

    public ICBlePacketStatus status;
    public byte[] data;
}
