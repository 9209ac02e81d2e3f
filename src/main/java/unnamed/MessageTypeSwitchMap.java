/*
 * Maps each MessageType ordinal to a case number: Image 1, Sound 2, Video 3, Other 4, while Text
 * and system stay 0. Each store is wrapped so a missing constant leaves its slot at 0 instead of
 * failing class loading.
 */
package unnamed;

public class MessageTypeSwitchMap {

	/**
	 * 定义 {@link MessageType} 的对应 ENUM 数组, 便于程式判断。
	 */
	@SuppressWarnings("unused")
	static final int[] caseByOrdinal = new int[MessageType.values().length];

	static {
		try {
			caseByOrdinal[MessageType.Image.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			caseByOrdinal[MessageType.Sound.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			caseByOrdinal[MessageType.Video.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			caseByOrdinal[MessageType.Other.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
	}
}
