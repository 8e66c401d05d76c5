package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * EdgeIdInfo uses record edge id information
 */
public class EdgeIdInfo implements Parcelable {
    /**
     * Value indicates the edge is traveling towards the designated node
     */
    public static final byte EDGE_DIR_FORWARD = 0;

    /**
     * Value indicates the edge is traveling opposite from the designated node
     */
    public static final byte EDGE_DIR_BACKWARD = 1;

    /**
     * Value indicates edge traveling direction unknown
     */
    public static final byte EDGE_DIR_UNKNOWN = 2;

    /**
     * embedded EdgeId,compressed enhanced way id to represent edge id
     */
    public static final byte EDGE_ID_EMBEDDED = 0;

    /**
     * cloud EdgeId,the raw edge id in the cloud map database
     */
    public static final byte EDGE_ID_CLOUD = 1;

    /**
     * The way id
     */
    private int wayId;

    /**
     * The integer x coordinate
     */
    private int x;

    /**
     * The integer y coordinate
     */
    private int y;

    /**
     * 0-forward(from the smaller point to the bigger point), 1- backwards(from the bigger point to the smaller point)
     */
    private byte edgeDir = Constants.NOT_SET_VALUE;

    /**
     * The direct edge id
     */
    private int directEdgeId;

    /**
     * 0-EDGE_ID_EMBEDDED embedded route, 1-EDGE_ID_CLOUD cloud route, 0xFF - invalid value
     */
    private byte source = Constants.NOT_SET_VALUE;

    /**
     * Instantiates a new Edge id info.
     */
    public EdgeIdInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. edgeDir and source travel as
     * single bytes, and the rest as ints.
     */
    private EdgeIdInfo(Parcel in) {
        this.wayId = in.readInt();
        this.x = in.readInt();
        this.y = in.readInt();
        this.edgeDir = in.readByte();
        this.directEdgeId = in.readInt();
        this.source = in.readByte();
    }

    /**
     * Get source.
     *
     * @return the source
     */
    public byte getSource() {
        return source;
    }

    /**
     * Sets source.
     *
     * @param source the source
     */
    public void setSource(byte source) {
        this.source = source;
    }

    /**
     * Get way id.
     *
     * @return the way id
     */
    public int getWayId() {
        return wayId;
    }

    /**
     * Sets way id.
     *
     * @param wayId the way id
     */
    public void setWayId(int wayId) {
        this.wayId = wayId;
    }

    /**
     * Get x.
     *
     * @return the x
     */
    public int getX() {
        return x;
    }

    /**
     * Sets x.
     *
     * @param x the x
     */
    public void setX(int x) {
        this.x = x;
    }

    /**
     * Get y.
     *
     * @return the y
     */
    public int getY() {
        return y;
    }

    /**
     * Sets y.
     *
     * @param y the y
     */
    public void setY(int y) {
        this.y = y;
    }

    /**
     * Gets edge dir.
     *
     * @return the edge dir
     */
    public byte getEdgeDir() {
        return edgeDir;
    }

    /**
     * Sets edge dir.
     *
     * @param edgeDir the edge dir
     */
    public void setEdgeDir(byte edgeDir) {
        this.edgeDir = edgeDir;
    }

    /**
     * Get direct edge id.
     *
     * @return the direct edge id
     */
    public int getDirectEdgeId() {
        return directEdgeId;
    }

    /**
     * Sets direct edge id.
     *
     * @param directEdgeId the direct edge id
     */
    public void setDirectEdgeId(int directEdgeId) {
        this.directEdgeId = directEdgeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Write order here is the wire contract read by the private Parcel constructor. edgeDir
        // and source must stay writeByte, to match readByte.
        parcel.writeInt(this.wayId);
        parcel.writeInt(this.x);
        parcel.writeInt(this.y);
        parcel.writeByte(this.edgeDir);
        parcel.writeInt(this.directEdgeId);
        parcel.writeByte(this.source);
    }

    /**
     * This method will compare EdgeIdInfo, if all the field value is same, the objects will be seen as equal
     *
     * @param object target EdgeIdInfo
     * @return Is equal or not
     */
    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof EdgeIdInfo)) {
            return false;
        }

        EdgeIdInfo target = (EdgeIdInfo) object;
        // All six fields take part, including source. Two infos that differ only in source or
        // edgeDir are unequal.
        if (this.wayId != target.getWayId() || this.x != target.getX() || this.y != target.getY()
                || this.edgeDir != target.getEdgeDir() || this.directEdgeId != target.getDirectEdgeId()
                || this.source != target.getSource()) {
            return false;
        }
        return true;
    }

    /**
     * Built from the same six fields as {@link #equals(Object)}, so equal infos hash alike.
     */
    @Override
    public int hashCode() {
        return Arrays.hashCode(new int[]{wayId, x, y, edgeDir, directEdgeId, source});
    }

    /**
     * This method will make a string for EdgeIdInfo, like this:
     * -123456789|2232323|2222222|98823232
     * It contains wayId|x|y|directEdgeId, prefixed with "-" for a backward edge
     *
     * @return EdgeIdInfo string
     */
    @Override
    public String toString() {

        StringBuilder builder = new StringBuilder();

        // Only a backward edge gets the "-" prefix; forward, unknown and unset directions print
        // nothing. For example, wayId 12, x 3, y 4, directEdgeId 5, backward gives "-12|3|4|5".
        // Source is never printed.
        if (EDGE_DIR_BACKWARD == this.edgeDir) {
            builder.append("-");
        }
        builder.append(this.wayId);
        builder.append("|");
        builder.append(this.x);
        builder.append("|");
        builder.append(this.y);
        builder.append("|");
        builder.append(this.directEdgeId);
        return builder.toString();
    }

    public static final Creator<EdgeIdInfo> CREATOR = new Creator<EdgeIdInfo>() {
        @Override
        public EdgeIdInfo createFromParcel(Parcel in) {
            return new EdgeIdInfo(in);
        }

        @Override
        public EdgeIdInfo[] newArray(int size) {
            return new EdgeIdInfo[size];
        }
    };
}
