// Stand-in for the Easemob 2 chat SDK (in memory): called members only.
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

/** A picture sent or received. */
public class ImageMessageBody extends FileMessageBody {

	public ImageMessageBody(File localFile) {
		super(localFile);
	}

	public ImageMessageBody(String fileName, String localUrl, String remoteUrl, String secret) {
		super(fileName, localUrl, remoteUrl, secret);
	}

	private ImageMessageBody(Parcel in) {
		super(in);
	}

	public static final Parcelable.Creator<ImageMessageBody> CREATOR = new Parcelable.Creator<ImageMessageBody>() {
		@Override
		public ImageMessageBody createFromParcel(Parcel in) {
			return new ImageMessageBody(in);
		}

		@Override
		public ImageMessageBody[] newArray(int size) {
			return new ImageMessageBody[size];
		}
	};
}
