package unnamed;

/**
 * Kind of message content. FileMessageExtension stores these ordinals, so reordering the constants
 * changes stored values.
 */
public enum MessageType {
	Text, 
	/**
	 * 图片文件
	 */
	Image, 
	/** 
	 * 影像文件 
	 */
	Video, 
	/**
	 * 声音文件
	 */
	Sound, 
	/**
	 * 其他文件
	 */
	Other,
	/**
	 * 系统消息
	 */
	system;
}
