/*
 * A found gateway's id, label and IP address, all strings. It is Parcelable so it can be placed in
 * an Intent or a Bundle.
 */
package neat.smart.assistance.collections.GWSearcher;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A gateway found on the LAN: its id, label and address.
 */
public class GWInfo implements Parcelable {
	private final String id, label, ip;

	public GWInfo(String id, String label, String ip) {
		this.id = id;
		this.label = label;
		this.ip = ip;
	}

	public String getGWId() {
		return id;
	}

	public String getGWLabel() {
		return label;
	}

	public String getGWIp() {
		return ip;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (id, label, ip) must match the read order in createFromParcel, because a
		// Parcel holds values by position.
		dest.writeString(id);
		dest.writeString(label);
		dest.writeString(ip);
	}

	public static final Creator<GWInfo> CREATOR = new Creator<GWInfo>() {
		@Override
		public GWInfo createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three reads fill id, label and ip in
			// the order they were written.
			return new GWInfo(in.readString(), in.readString(), in.readString());
		}

		@Override
		public GWInfo[] newArray(int size) {
			return new GWInfo[size];
		}
	};
}
