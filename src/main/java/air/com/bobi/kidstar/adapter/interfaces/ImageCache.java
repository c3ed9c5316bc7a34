package air.com.bobi.kidstar.adapter.interfaces;

/**
 * Cache of adapter icons by key. recycleImageCache releases the cached objects and ends the
 * owner's use of the cache.
 */
public interface ImageCache<K, O> {
	/**
	 * 从缓存中获取图片
	 * @param key
	 * @return 对应的值
	 */
	O getImageCache(K key);
	
	/**
	 * 将图片放入缓存
	 * @param key
	 * @param object
	 */
	void putImageCache(K key, O object);
	
	/**
	 * 回收缓存中的对象
	 */
	void recycleImageCache();
}
