// Platform stand-in: a cache's settings; the stand-in caches keep every entry until removed.
package kd.bos.cache;

public class CacheConfigInfo {

    public void setMaxItemSize(int maxItemSize) {
    }

    public void setTimeout(int timeout) {
    }
}
