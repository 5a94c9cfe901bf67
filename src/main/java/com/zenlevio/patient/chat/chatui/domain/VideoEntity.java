package com.zenlevio.patient.chat.chatui.domain;

/**
 * 视频表结构
 * 
 */
public class VideoEntity {
	/**
	 * Plain public fields with no validation; both ints default to 0.
	 */
	public int ID;// 每条信息的ID
	public String title;// 视频名称
	public String filePath;// 视频路径
	public int size; // 视频大小
	public int duration;// 时长
}
