/*
 * Stand-in for the XPS (pomelo) handset log packet, a Wire protobuf message that no registry serves.
 * It carries the device's identity, the list of LogPayload entries and the checksum that
 * com.htc.xps.pomelo.util.PacketUtil computes over them. Only the fields and the copy Builder that
 * PacketUtil uses are here; tag numbers are this stand-in's own.
 */
package com.htc.xps.pomelo.log;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class HandsetLogPKT extends Message {

    @ProtoField(tag = 1)
    public final DeviceInfo device_info;

    @ProtoField(tag = 2, label = Message.Label.REPEATED, messageType = LogPayload.class)
    public final List<LogPayload> payload;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public final Integer check_sum;

    public HandsetLogPKT(DeviceInfo device_info, List<LogPayload> payload, Integer check_sum) {
        this.device_info = device_info;
        this.payload = immutableCopyOf(payload);
        this.check_sum = check_sum;
    }

    private HandsetLogPKT(Builder builder) {
        this(builder.device_info, builder.payload, builder.check_sum);
        setBuilder(builder);
    }

    public static final class Builder extends Message.Builder<HandsetLogPKT> {
        public DeviceInfo device_info;
        public List<LogPayload> payload;
        public Integer check_sum;

        public Builder() {
        }

        public Builder(HandsetLogPKT message) {
            super(message);
            if (message != null) {
                device_info = message.device_info;
                payload = copyOf(message.payload);
                check_sum = message.check_sum;
            }
        }

        @Override
        public HandsetLogPKT build() {
            return new HandsetLogPKT(this);
        }
    }

    /** The sending handset: its id, serial number and ROM version. */
    public static final class DeviceInfo extends Message {
        @ProtoField(tag = 1, type = Message.Datatype.STRING)
        public final String device_id;

        @ProtoField(tag = 2, type = Message.Datatype.STRING)
        public final String device_SN;

        @ProtoField(tag = 3, type = Message.Datatype.STRING)
        public final String rom_version;

        public DeviceInfo(String device_id, String device_SN, String rom_version) {
            this.device_id = device_id;
            this.device_SN = device_SN;
            this.rom_version = rom_version;
        }

        private DeviceInfo(Builder builder) {
            this(builder.device_id, builder.device_SN, builder.rom_version);
            setBuilder(builder);
        }

        public static final class Builder extends Message.Builder<DeviceInfo> {
            public String device_id;
            public String device_SN;
            public String rom_version;

            public Builder() {
            }

            public Builder(DeviceInfo message) {
                super(message);
                if (message != null) {
                    device_id = message.device_id;
                    device_SN = message.device_SN;
                    rom_version = message.rom_version;
                }
            }

            @Override
            public DeviceInfo build() {
                return new DeviceInfo(this);
            }
        }
    }
}
