/*
 * Holds the three image keys a course row draws (frame, cover and lock); HomeCItemListAdapter
 * turns each one into a loader key, appending a suffix and the row position to the frame and lock
 * keys.
 */
package home;

/**
 * 课程关卡封装的 图片key
 */
public class CItemsKey {
    private String drawerImageKey;  //白框绘制key
    private String coverImageKey;   //关卡封面图片key
    private String lockImageKey;    //加锁图片key

    public String getDrawerImageKey() {
        return drawerImageKey;
    }

    public void setDrawerImageKey(String drawerImageKey) {
        this.drawerImageKey = drawerImageKey;
    }

    public String getCoverImageKey() {
        return coverImageKey;
    }

    public void setCoverImageKey(String coverImageKey) {
        this.coverImageKey = coverImageKey;
    }

    public String getLockImageKey() {
        return lockImageKey;
    }

    public void setLockImageKey(String lockImageKey) {
        this.lockImageKey = lockImageKey;
    }

}
