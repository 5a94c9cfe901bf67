// Stand-in for the Easemob 2 chat SDK (in memory): called members only.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/**
 * A file sent or received: its name, where it is (or goes) on this device, where the chat server
 * keeps it (a file: or http: URL) and the secret that download needs. Sending a body without a
 * remote URL "uploads" it: the stand-in's server copy is the local file itself.
 */
public class FileMessageBody extends MessageBody implements Parcelable {
	String fileName;
	String localUrl;
	String remoteUrl;
	String secret;

	/** A file to send. */
	public FileMessageBody(File localFile) {
		this(localFile.getName(), localFile.getAbsolutePath(), null, null);
	}

	/** A received file: remoteUrl is downloaded to localUrl. */
	public FileMessageBody(String fileName, String localUrl, String remoteUrl, String secret) {
		this.fileName = fileName;
		this.localUrl = localUrl;
		this.remoteUrl = remoteUrl;
		this.secret = secret;
	}

	protected FileMessageBody(Parcel in) {
		this(in.readString(), in.readString(), in.readString(), in.readString());
	}

	public String getFileName() {
		return fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSecret() {
		return secret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(fileName);
		dest.writeString(localUrl);
		dest.writeString(remoteUrl);
		dest.writeString(secret);
	}

	public static final Parcelable.Creator<FileMessageBody> CREATOR = new Parcelable.Creator<FileMessageBody>() {
		@Override
		public FileMessageBody createFromParcel(Parcel in) {
			return new FileMessageBody(in);
		}

		@Override
		public FileMessageBody[] newArray(int size) {
			return new FileMessageBody[size];
		}
	};
}
