/*
 * Downloads a file received in a chat message to the message's local path and shows progress while
 * it downloads. The message body comes from the "msgbody" extra, and the remote URL, local path
 * and optional secret header all come from it. The chat SDK reports back through callbacks that
 * are moved onto the UI thread. On success the file is opened and the activity finishes; on error
 * any partial file is deleted, a toast shows the SDK's message and the activity finishes.
 */
package com.zenlevio.patient.chat.chatui.act;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.zenlevio.patient.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowNormalFileActivity extends BaseActivity {
	private ProgressBar progressBar;
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);


		// 收到的文件
		FileMessageBody messageBody = (FileMessageBody) getIntent()
				.getParcelableExtra("msgbody");
		// The same local path is the download target, so the later open and delete act on the
		// downloaded file.
		file = new File(messageBody.getLocalUrl()); // 要保存到的本地路径
		Map<String, String> headers = new HashMap<String, String>();
		// The share-secret header is added only when the message carries a non-empty secret;
		// otherwise the headers map is sent empty.
		if (!TextUtils.isEmpty(messageBody.getSecret())) {
			headers.put("share-secret", messageBody.getSecret());
		}
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(),
				messageBody.getLocalUrl(), headers, new EMCallBack() {
					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								FileUtils.openFile(file, ShowNormalFileActivity.this);
								finish();
							}
						});
					}

					@Override
					public void onProgress(final int progress, String status) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(progress);
							}
						});
					}

					@Override
					public void onError(int error, final String msg) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Deleting the partial file keeps a failed download from leaving a
								// broken file at the local path that a later attempt might open.
								if (file != null && file.exists()
										&& file.isFile())
									file.delete();

								String failedMsg = getResources().getString(
										R.string.Failed_to_download_file);
								Toast.makeText(
										ShowNormalFileActivity.this,
										failedMsg
												+ msg, Toast.LENGTH_SHORT)
										.show();
								finish();
							}
						});
					}
				});
	}
}
