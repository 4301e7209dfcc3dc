/*
 * Holds one clid record (identity, type, application, version, timestamp and clid value) and
 * carries it between processes as a Parcelable. writeToParcel and CREATOR.createFromParcel must
 * stay mirror images. Fields are written and read back in the order identity, application, type,
 * version, time, clid. Equality compares all six fields, and toLog renders them for debug output.
 */
package ru.yandex.common.clid;

import android.os.Parcel;
import android.os.Parcelable;

public class ClidItem implements Parcelable{
    String identity;
    String type;
    String application;
    int version;
    long time;
    String clid;
	
    public static final Parcelable.Creator<ClidItem> CREATOR =
                new Parcelable.Creator<ClidItem>()
                {
	// Reads in writeToParcel's order, which puts application before type. The values are then
	// passed to the constructor, whose order is type before application. Changing either side
	// alone would silently swap the two strings.
	public ClidItem createFromParcel(final Parcel in){
	    final String clidItemIdentity = in.readString();
	    final String clidItemApplication = in.readString();
	    final String clidItemType = in.readString();
	    final int clidItemVersion = in.readInt();
	    final long clidItemTime = in.readLong();
	    final String clidItemClid= in.readString();
	    return new ClidItem(clidItemIdentity,clidItemType,clidItemApplication,
			    clidItemVersion,clidItemTime,clidItemClid);
	}
	
	public ClidItem[] newArray(final int size){
	    return new ClidItem[size];
	}
    };
    
    /**
     * Argument order is identity, type, application, which differs from the parcel order.
     */
    public ClidItem(final String identity,final String type,final String application, final int version, final long time, final String clid){
	super();
	this.identity = identity;
	this.type = type;
	this.application = application;
	this.version = version;
	this.time = time;
	this.clid = clid;
    }
    
    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    public int describeContents(){ return 0; }
    
    public void writeToParcel(final Parcel out,final int flags){
	out.writeString(identity);
	out.writeString(application);
	out.writeString(type);
	// Version is an int and time a long; createFromParcel must read them with the matching readInt
	// and readLong.
	out.writeInt(version);
	out.writeLong(time);
	out.writeString(clid);
    }
    
    /**
     * True only when every one of the six fields matches; null or any non-ClidItem gives false.
     */
    public boolean equals(final Object item){
	boolean retVal = false;
	if(item instanceof ClidItem){
	    retVal = identity.equals( ((ClidItem) item).identity ) &&
		     type.equals( ((ClidItem) item).type ) &&
			 application.equals( ((ClidItem) item).application ) &&
		     version == ((ClidItem) item).version &&
		     time == ((ClidItem) item).time &&
		     clid.equals( ((ClidItem) item).clid );
	}
	return retVal;
    }
    
    public String getIdentity(){
	return identity;
    }
    
    public String getApplication(){
	return application;
    }
    
    public String getType(){
	return type;
    }
    
    public int getVersion(){
	return version;
    }
    
    public long getTime(){
	return time;
    }
    
    public String getClid(){
	return clid;
    }
    
    /**
     * For example, identity a, type b, application c, version 2, time 5 and clid x give "{
     * identity :a | type :b | application :c | version :2 | timestamp :5 | clid :x }".
     */
    public String toLog(){
	final StringBuilder retVal = new StringBuilder();
	retVal.append("{ ").append("identity :").append(identity).append(" | ")//$NON-NLS-1$//$NON-NLS-2$
									      .append("type :").append(type).append(" | ") //$NON-NLS-1$ //$NON-NLS-2$
						   .append("application :").append(application).append(" | ")//$NON-NLS-1$//$NON-NLS-2$
								      .append("version :").append(version).append(" | ")//$NON-NLS-1$//$NON-NLS-2$
																 .append("timestamp :").append(time).append(" | ")//$NON-NLS-1$//$NON-NLS-2$
																					    .append("clid :").append(clid).append(" }");//$NON-NLS-1$//$NON-NLS-2$
	return retVal.toString();
    }
}
