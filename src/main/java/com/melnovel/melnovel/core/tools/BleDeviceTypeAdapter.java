/*
 * Gson adapter that turns a BleDevice into a JSON object and back. write puts out model, mac, an
 * empty cUuid, the protocol type name, a numeric state and a nested advertisementData object. read
 * keeps only model, mac and advertisementData and skips every other key. It collects the
 * advertisement fields into a key-value map for AdvertisementData and always sets protocolType to
 * ble. The read side also accepts padded Base64 and service UUIDs given as one comma-separated
 * string, so it takes more than write produces.
 */
package com.melnovel.melnovel.core.tools;

import android.util.Base64;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.melnovel.melnovel.core.enums.BleProcess;
import com.melnovel.melnovel.core.enums.ProtocolType;
import com.melnovel.melnovel.core.models.AdvertisementData;
import com.melnovel.melnovel.protocols.ble.BleDevice;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BleDeviceTypeAdapter extends TypeAdapter<BleDevice> {

    @Override
    public void write(JsonWriter out, BleDevice device) throws IOException {
        out.beginObject();
        out.name("model").value(device.getModel());
        out.name("mac").value(device.getMac());
        out.name("cUuid").value("");
        out.name("protocolType").value(device.protocolType.name());
        // State is 0 only for the unlink process and 2 for every other process; read skips this
        // key, so the state does not survive a round trip.
        out.name("state").value(device.getBleProcess() == BleProcess.unlink ? 0 : 2);
        out.name("advertisementData").beginObject();
        out.name("kCBAdvDataLocalName").value(device.advertisementData.getkCBAdvDataLocalName());
        out.name("kCBAdvDataRxPrimaryPHY").value(device.advertisementData.getkCBAdvDataRxPrimaryPHY());
        out.name("kCBAdvDataRxSecondaryPHY").value(device.advertisementData.getkCBAdvDataRxSecondaryPHY());
        out.name("kCBAdvDataIsConnectable").value(device.advertisementData.iskCBAdvDataIsConnectable());
        out.name("kCBAdvDataTimestamp").value(device.advertisementData.getkCBAdvDataTimestamp());
        // Manufacturer data is written as unpadded URL-safe Base64; readAdvertisementData picks
        // the decoder by checking for a trailing '='.
        String base64 = Base64.encodeToString(device.advertisementData.getkCBAdvDataManufacturerData(), Base64.NO_PADDING | Base64.URL_SAFE);
        out.name("kCBAdvDataManufacturerData").value(base64);
        out.name("kCBAdvDataServiceUUIDs").beginArray();
        // A null UUID list is written as an empty array, not omitted, so readers always find an
        // array here.
        if (device.advertisementData.getkCBAdvDataServiceUUIDs() != null) {
            // forEach's lambda cannot throw the checked IOException, so it is wrapped and leaves
            // write as an unchecked RuntimeException.
            device.advertisementData.getkCBAdvDataServiceUUIDs().forEach(p -> {
                try {
                    out.value(p.toString());
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            });
        }
        out.endArray();
        out.name("kCBAdvDataRemoteId").value(device.advertisementData.getkCBAdvDataRemoteId());
        out.endObject();
        out.endObject();
    }

    @Override
    public BleDevice read(JsonReader in) throws IOException {
        String mac = null;
        String model = null;
        AdvertisementData advertisementData = null;
        in.beginObject();
        while (in.hasNext()) {
            String name = in.nextName();
            switch (name) {
                case "model":
                    model = in.nextString();
                    break;
                case "mac":
                    mac = in.nextString();
                    break;
                case "advertisementData":
                    advertisementData = readAdvertisementData(in);
                    break;
                default:
                    in.skipValue();
                    break;
            }
        }
        in.endObject();
        // Fields absent from the JSON stay null and are handed to the constructor as null.
        BleDevice device = new BleDevice(mac, model, advertisementData);
        // protocolType is never read from the JSON; any device built here is marked ble.
        device.protocolType = ProtocolType.ble;
        return device;
    }

    private AdvertisementData readAdvertisementData(JsonReader in) throws IOException {
        // Values keep their JSON types: Double for the timestamp, Integer for the PHYs, String for
        // the name and remote id, byte[] for manufacturer data, List<String> for UUIDs and Boolean
        // for connectable.
        Map<String, Object> advertisementData = new HashMap<>();
        in.beginObject();
        while (in.hasNext()) {
            String key = in.nextName();
            switch (key) {
                case "kCBAdvDataTimestamp":
                    advertisementData.put(key, in.nextDouble());
                    break;
                case "kCBAdvDataRxSecondaryPHY":
                case "kCBAdvDataRxPrimaryPHY":
                    advertisementData.put(key, in.nextInt());
                    break;
                case "kCBAdvDataLocalName":
                case "kCBAdvDataRemoteId":
                    advertisementData.put(key, in.nextString());
                    break;
                case "kCBAdvDataManufacturerData":
                    String data = in.nextString();
                    // "AQI" has no '=' and is decoded as unpadded URL-safe, while "AQI=" goes
                    // through DEFAULT; an unpadded string whose length is a multiple of four also
                    // takes the URL-safe branch.
                    advertisementData.put(key, Base64.decode(data, !data.endsWith("=") ? Base64.NO_PADDING | Base64.URL_SAFE : Base64.DEFAULT));
                    break;
                case "kCBAdvDataServiceUUIDs":
                    // UUIDs may arrive as an array or as a string such as "a,b", which becomes
                    // ["a","b"]; any other token, such as null, is skipped and the key is left out
                    // of the map.
                    if (in.peek() == JsonToken.BEGIN_ARRAY) {
                        List<String> list = new ArrayList<>();
                        in.beginArray();
                        while (in.hasNext()) {
                            String str = in.nextString();
                            list.add(str);
                        }
                        in.endArray();
                        advertisementData.put(key, list);
                    } else if (in.peek() == JsonToken.STRING) {
                        // Arrays.asList gives a fixed-size list backed by the split array.
                        String[] array = in.nextString().split(",");
                        advertisementData.put(key, Arrays.asList(array));
                    } else {
                        in.skipValue();
                    }
                    break;
                case "kCBAdvDataIsConnectable":
                    advertisementData.put(key, in.nextBoolean());
                    break;
                default:
                    // Unknown keys are skipped, so extra fields do not stop the parse.
                    in.skipValue();
            }
        }
        in.endObject();
        return new AdvertisementData(advertisementData);
    }
}
