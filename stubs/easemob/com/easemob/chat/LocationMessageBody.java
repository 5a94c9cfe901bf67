// Stand-in for the Easemob 2 chat SDK (in memory): called members only.
package com.easemob.chat;

/** A place shared in a chat: its address and coordinates. */
public class LocationMessageBody extends MessageBody {
	String address;
	double latitude;
	double longitude;

	public LocationMessageBody(String address, double latitude, double longitude) {
		this.address = address;
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
