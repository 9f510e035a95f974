/*
 * Translates between protocol strings and a mutable triple of protocol type, transport and a Wise2
 * flag, and moves that triple across Android parcels as two int codes and a byte. The string
 * constructor accepts twelve strings, and several of them collapse onto the same triple.
 * getProtoString maps each triple back to one of six canonical strings, so a round trip can change
 * the string. Equality, hashing and toString all go through getProtoString, so two configs match
 * whenever they produce the same canonical string, even if their Wise2 flags or transports differ.
 */
package com.dordezo.androidkeepsolidcommon.vpnunlimitedsdk.entities;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class VPNUProtoConfig implements Parcelable {

    public static final String OPENVPN_PLAIN = "openvpn-plain";
    public static final String OPENVPN_WISE2_TCP_TCP = "openvpn-wise2-tcp-tcp";
    public static final String OPENVPN_WISE2_TCP_UDP = "openvpn-wise2-tcp-udp";
    public static final String OPENVPN_WISE2_UDP_TCP = "openvpn-wise2-udp-tcp";
    public static final String OPENVPN_WISE2_UDP_UDP = "openvpn-wise2-udp-udp";
    public static final String WISE_PREFERRED_UDP = "wise-preferred-udp";
    public static final String WISE_PREFERRED_TCP = "wise-preferred-tcp";
    public static final String OPENVPN_OBFUSCATE_TCP = "openvpn-obfuscate-tcp";
    public static final String OPENVPN_OBFUSCATE_UDP = "openvpn-obfuscate-udp";
    public static final String IKEV2 = "ikev2";
    public static final String WISE_TLS_STRING = "wise-tls";
    public static final String WIREGUARD = "wireguard";

    /**
     * Rebuilds instances through the private parcel constructor, so the read order there must
     * match the write order in writeToParcel.
     */
    public static final Creator<VPNUProtoConfig> CREATOR = new Creator<VPNUProtoConfig>() {

        @Override
        public VPNUProtoConfig createFromParcel(Parcel in) {
            return new VPNUProtoConfig(in);
        }

        @Override
        public VPNUProtoConfig[] newArray(int size) {
            return new VPNUProtoConfig[size];
        }
    };

    /**
     * The setters can change these fields. Because hashCode derives from protocolType and
     * transport, changing them alters the hash of an instance already used as a HashMap key or
     * held in a HashSet.
     */
    private Transport transport;
    private ProtocolType protocolType;
    private boolean useWise2;

    /**
     * A null or unknown string takes the else branch and gives OVPN with UNDEF transport. useWise2
     * keeps its default false there, and also for ikev2 and wireguard, which don't assign it. The
     * second transport in each wise2 name is not stored: openvpn-wise2-udp-tcp and
     * openvpn-wise2-udp-udp both give WISE, UDP, Wise2 on.
     */
    public VPNUProtoConfig(String protoString) {
        // This check also keeps null out of the String switch, which would throw on it. It accepts
        // exactly the twelve strings handled by the cases below, so every accepted string hits a
        // case.
        if (protoString != null && isSupportedProto(protoString)) {
            switch (protoString) {
                case OPENVPN_PLAIN:
                    protocolType = ProtocolType.OVPN;
                    transport = Transport.UNDEF;
                    useWise2 = false;
                    break;
                case OPENVPN_WISE2_UDP_UDP:
                    protocolType = ProtocolType.WISE;
                    transport = Transport.UDP;
                    useWise2 = true;
                    break;
                case OPENVPN_WISE2_UDP_TCP:
                    protocolType = ProtocolType.WISE;
                    transport = Transport.UDP;
                    useWise2 = true;
                    break;
                case OPENVPN_WISE2_TCP_UDP:
                    protocolType = ProtocolType.WISE;
                    transport = Transport.TCP;
                    useWise2 = true;
                    break;
                case OPENVPN_WISE2_TCP_TCP:
                    protocolType = ProtocolType.WISE;
                    transport = Transport.TCP;
                    useWise2 = true;
                    break;
                case WISE_PREFERRED_UDP:
                    protocolType = ProtocolType.WISE;
                    transport = Transport.UDP;
                    useWise2 = false;
                    break;
                case WISE_PREFERRED_TCP:
                    protocolType = ProtocolType.WISE;
                    transport = Transport.TCP;
                    useWise2 = false;
                    break;
                case OPENVPN_OBFUSCATE_TCP:
                    protocolType = ProtocolType.WISE;
                    transport = Transport.TCP;
                    useWise2 = false;
                    break;
                case OPENVPN_OBFUSCATE_UDP:
                    protocolType = ProtocolType.WISE;
                    transport = Transport.UDP;
                    useWise2 = false;
                    break;
                case IKEV2:
                    protocolType = ProtocolType.IKEV2;
                    transport = Transport.UDP;
                    break;
                case WIREGUARD:
                    protocolType = ProtocolType.WIREGUARD;
                    transport = Transport.UDP;
                    break;
                case WISE_TLS_STRING:
                    protocolType = ProtocolType.WISE_TLS;
                    transport = Transport.UDP;
                    useWise2 = false;
                    break;
            }
        } else {
            transport = Transport.UNDEF;
            protocolType = ProtocolType.OVPN;
        }
    }

    /**
     * Reads the protocol code, then the transport code, then the Wise2 byte, mirroring
     * writeToParcel. Unknown codes decode to OVPN and UNDEF through the enums' valueOf(int).
     */
    private VPNUProtoConfig(Parcel in) {
        this(ProtocolType.valueOf(in.readInt()), Transport.valueOf(in.readInt()), in.readByte() != 0);
    }

    /**
     * Leaves the Wise2 flag off.
     */
    public VPNUProtoConfig(ProtocolType protocolType, Transport transport) {
        this(protocolType, transport, false);
    }

    public VPNUProtoConfig(ProtocolType protocolType, Transport transport, boolean useWise2) {
        this.transport = transport;
        this.protocolType = protocolType;
        this.useWise2 = useWise2;
    }

    public static List<String> getSupportedProtocolsString() {
        List<String> protocols = new ArrayList<>();
        protocols.add(IKEV2);
        protocols.add(OPENVPN_PLAIN);
        protocols.add(WISE_PREFERRED_TCP);
        protocols.add(WISE_PREFERRED_UDP);
        protocols.add(WIREGUARD);
        protocols.add(WISE_TLS_STRING);
        return protocols;
    }

    /**
     * Returns false for null. Otherwise it does a case-sensitive exact match against the twelve
     * strings the string constructor handles.
     */
    public static boolean isSupportedProto(String protoStr) {
        if (protoStr != null) return protoStr.equals(OPENVPN_OBFUSCATE_TCP)
                || protoStr.equals(OPENVPN_OBFUSCATE_UDP) || protoStr.equals(OPENVPN_PLAIN)
                || protoStr.equals(OPENVPN_WISE2_TCP_TCP) || protoStr.equals(OPENVPN_WISE2_TCP_UDP)
                || protoStr.equals(OPENVPN_WISE2_UDP_TCP) || protoStr.equals(OPENVPN_WISE2_UDP_UDP)
                || protoStr.equals(WISE_PREFERRED_UDP) || protoStr.equals(WISE_PREFERRED_TCP)
                || protoStr.equals(IKEV2) || protoStr.equals(WIREGUARD) || protoStr.equals(WISE_TLS_STRING);
        else return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        // Compares canonical strings, first by hash code and then by the full string. Because
        // hashCode is the hash of toString, equal objects always share a hash.
        return (other != null) && (other instanceof VPNUProtoConfig) &&
                ((other.toString().hashCode() == hashCode()) || other.toString().equals(toString()));
    }

    /**
     * Ignores useWise2. OVPN gives openvpn-plain for any transport, and WISE maps by transport.
     * WISE with UNDEF transport breaks out of the switch to the final return, so it also reads as
     * openvpn-plain.
     */
    public String getProtoString() {

        switch (protocolType) {
            case OVPN:
                return OPENVPN_PLAIN;

            case WISE:
                if (transport == Transport.UDP)
                    return WISE_PREFERRED_UDP;
                else if (transport == Transport.TCP)
                    return WISE_PREFERRED_TCP;
                break;
            case IKEV2:
                return IKEV2;
            case WIREGUARD:
                return WIREGUARD;
            case WISE_TLS:
                return WISE_TLS_STRING;
            default:
                return OPENVPN_PLAIN;
        }

        return OPENVPN_PLAIN;
    }

    public ProtocolType getProtocolType() {
        return protocolType;
    }

    public Transport getTransport() {
        return transport;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /**
     * Matches against the lowercase enum name, so only "tcp", "udp" or "undef" can return true.
     * The comparison is case-sensitive, so "TCP" returns false, and an empty string returns false.
     */
    public boolean isSameTransport(String transportString) {
        if (transportString.isEmpty()) {
            return false;
        }

        return transportString.equals(this.transport.name().toLowerCase());
    }

    public boolean isUseWise2() {
        return useWise2;
    }

    public void setProtocolType(ProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    public void setUseWise2(boolean useWise2) {
        this.useWise2 = useWise2;
    }

    @Override
    public String toString() {
        return getProtoString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here fixes the layout read by the parcel constructor: protocol code, transport
        // code, then 1 or 0 for Wise2.
        dest.writeInt(protocolType.value());
        dest.writeInt(transport.value());
        dest.writeByte((byte) (this.useWise2 ? 1 : 0));
    }

    /**
     * Each constant carries an explicit int code from 0 to 4 that does not depend on declaration
     * order, so reordering the constants leaves parcelled data unchanged.
     */
    public enum ProtocolType {
        WISE {
            @Override
            public int value() {
                return 1;
            }
        },
        WISE_TLS {
            @Override
            public int value() {
                return 4;
            }
        },
        OVPN {
            @Override
            public int value() {
                return 0;
            }
        },
        IKEV2 {
            @Override
            public int value() {
                return 2;
            }
        },
        WIREGUARD {
            @Override
            public int value() {
                return 3;
            }
        };

        /**
         * The default label shares the case 0 branch, so any code outside 0 to 4, such as -1 or 7,
         * decodes to OVPN. This overload takes an int and sits beside the enum's built-in
         * valueOf(String).
         */
        public static ProtocolType valueOf(int value) {
            switch (value) {
                default:
                case 0:
                    return OVPN;
                case 1:
                    return WISE;
                case 2:
                    return IKEV2;
                case 3:
                    return WIREGUARD;
                case 4:
                    return WISE_TLS;
            }
        }

        // Integer code used when writing to a Parcel; read back with valueOf(int).
        public abstract int value();
    }

    /**
     * The codes are 0 for UNDEF, 1 for TCP and 2 for UDP, and they don't depend on declaration
     * order.
     */
    public enum Transport {
        TCP {
            @Override
            public int value() {
                return 1;
            }
        },
        UDP {
            @Override
            public int value() {
                return 2;
            }
        },
        UNDEF {
            @Override
            public int value() {
                return 0;
            }
        };

        /**
         * Any code other than 1 or 2 decodes to UNDEF, through the default label shared with case
         * 0.
         */
        public static Transport valueOf(int value) {
            switch (value) {
                default:
                case 0:
                    return UNDEF;
                case 1:
                    return TCP;
                case 2:
                    return UDP;
            }
        }

        // Integer code used when writing to a Parcel; read back with valueOf(int).
        public abstract int value();
    }
}
