/*
 * Serialises four strings into a Parcel and rebuilds them in the same order. CREATOR calls the
 * Parcel constructor when Android unparcels an instance.
 */
package com.elvitec.android.aoyahealth.entity;

import android.os.Parcel;
import android.os.Parcelable;

/** A group member; travels as a Parcelable list ("memberList"). */
public class MemberInfoEntity implements Parcelable {
    private String id;
    private String name;
    private String avatar;
    private String isMaster;

    public MemberInfoEntity() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, because Parcel values carry no field names.
     * A new field must be added at the same position in both methods, or later values land in the
     * wrong fields.
     */
    protected MemberInfoEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
        avatar = in.readString();
        isMaster = in.readString();
    }

    /**
     * Android uses this to rebuild single instances and arrays from a Parcel; newArray only
     * allocates, so every slot starts null.
     */
    public static final Creator<MemberInfoEntity> CREATOR = new Creator<MemberInfoEntity>() {
        @Override
        public MemberInfoEntity createFromParcel(Parcel in) {
            return new MemberInfoEntity(in);
        }

        @Override
        public MemberInfoEntity[] newArray(int size) {
            return new MemberInfoEntity[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * writeString accepts null, so a null field comes back as null after the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(isMaster);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(String isMaster) {
        this.isMaster = isMaster;
    }
}
