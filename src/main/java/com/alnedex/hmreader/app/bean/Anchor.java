/*
 * Carries a TTS voice through the database, intents and the list screens. The full constructor and
 * the setters serve AnchorDao's row reading, while the Parcel constructor and writeToParcel serve
 * intents. equals and hashCode match anchors by anchorId rather than by row id. The absolute
 * helpers turn stored relative paths into full URLs through ApiUrls.
 */
package com.alnedex.hmreader.app.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnedex.hmreader.common.config.ApiUrls;

/**
 * A TTS voice (anchor) from the anchor list, stored by AnchorDao in ANCHOR and passed in intents
 * as "anchor_info".
 */
public class Anchor implements Parcelable {

    /**
     * Database row key; it is null until the first insert, when AnchorDao writes the new row id
     * back.
     */
    private Long id;
    private String anchorId;
    private String avatar;
    private String name;
    private int effect;
    //离线发音人，需下载.jet文件
    private boolean offLine;
    private String offLineUrl;
    private String packetSize;
    //引擎使用的发音人名
    private String identifier;
    private String summary;
    private String labels;
    /**
     * Stored in column IS_NEW and parcelled as a byte, like offLine.
     */
    private boolean isNew;

    public Anchor() {
    }

    /**
     * Argument order follows the ANCHOR column order, which AnchorDao.readEntity relies on.
     */
    public Anchor(Long id, String anchorId, String avatar, String name, int effect, boolean offLine, String offLineUrl,
                  String packetSize, String identifier, String summary, String labels, boolean isNew) {
        this.id = id;
        this.anchorId = anchorId;
        this.avatar = avatar;
        this.name = name;
        this.effect = effect;
        this.offLine = offLine;
        this.offLineUrl = offLineUrl;
        this.packetSize = packetSize;
        this.identifier = identifier;
        this.summary = summary;
        this.labels = labels;
        this.isNew = isNew;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later field.
     */
    protected Anchor(Parcel in) {
        // readValue matches writeValue, so a null id survives the round trip, which readLong could
        // not represent.
        id = (Long) in.readValue(Long.class.getClassLoader());
        anchorId = in.readString();
        avatar = in.readString();
        name = in.readString();
        effect = in.readInt();
        // Booleans travel as one byte, 1 or 0, and any nonzero byte reads back as true.
        offLine = in.readByte() != 0;
        offLineUrl = in.readString();
        packetSize = in.readString();
        identifier = in.readString();
        summary = in.readString();
        labels = in.readString();
        isNew = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(anchorId);
        dest.writeString(avatar);
        dest.writeString(name);
        dest.writeInt(effect);
        dest.writeByte((byte) (offLine ? 1 : 0));
        dest.writeString(offLineUrl);
        dest.writeString(packetSize);
        dest.writeString(identifier);
        dest.writeString(summary);
        dest.writeString(labels);
        dest.writeByte((byte) (isNew ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Lets a Parcel reader, such as getParcelableExtra, rebuild an Anchor from the written fields.
     */
    public static final Creator<Anchor> CREATOR = new Creator<Anchor>() {
        @Override
        public Anchor createFromParcel(Parcel in) {
            return new Anchor(in);
        }

        @Override
        public Anchor[] newArray(int size) {
            return new Anchor[size];
        }
    };

    public String absoluteAvatar() {
        // Resolves the stored avatar path against the server base through ApiUrls.
        return ApiUrls.toAbsoluteUrl(avatar);
    }

    public String absoluteOffLineUrl() {
        return ApiUrls.toAbsoluteUrl(offLineUrl);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAnchorId() {
        return anchorId;
    }

    public void setAnchorId(String anchorId) {
        this.anchorId = anchorId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEffect() {
        return effect;
    }

    public void setEffect(int effect) {
        this.effect = effect;
    }

    public boolean isOffLine() {
        return offLine;
    }

    public void setOffLine(boolean offLine) {
        this.offLine = offLine;
    }

    public String getOffLineUrl() {
        return offLineUrl;
    }

    public void setOffLineUrl(String offLineUrl) {
        this.offLineUrl = offLineUrl;
    }

    public String getPacketSize() {
        return packetSize;
    }

    public void setPacketSize(String packetSize) {
        this.packetSize = packetSize;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getLabels() {
        return labels;
    }

    public void setLabels(String labels) {
        this.labels = labels;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * The same anchor of the server's list, by its anchor id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Anchors with different row ids but the same anchorId are equal, and two anchors that
        // both have a null anchorId are equal too.
        if (!(o instanceof Anchor)) return false;
        String otherId = ((Anchor) o).anchorId;
        return anchorId == null ? otherId == null : anchorId.equals(otherId);
    }

    @Override
    public int hashCode() {
        // Hashes only anchorId, in line with equals, so a stored copy and a parcelled copy of one
        // voice land on the same key in sets and maps.
        return anchorId == null ? 0 : anchorId.hashCode();
    }
}
