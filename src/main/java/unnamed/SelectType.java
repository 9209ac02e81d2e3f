package unnamed;

/**
 * Where picked media comes from: albums, camera or recorder, for each media kind.
 */
public enum SelectType {
    
    SELECT_IMAGE_ALBUMS,       // 选择图片-相册
    SELECT_IMAGE_CAMERA,       // 选择图片-相机
    SELECT_VIDEO_ALBUMS,       // 选择视频-相册
    SELECT_VIDEO_CAMERA,       // 选择视频-相机
    SELECT_AUDIO_ALBUMS,       // 选择音频-相册
    SELECT_AUDIO_RECODER       // 选择音频-录音
}
