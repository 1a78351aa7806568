package com.pelvolix.mobo2.service.cache;

/**
 * 缓存接口，缓存 Web 页面的内容和上传的文件地址
 */
public interface Cache {

    /**
     * 向缓存中放置数据
     *
     * @param key      书面id
     * @param cacheObj 缓存的对象
     */
    void put(String key, CacheObj cacheObj);

    /**
     * 从缓存中获取数据
     *
     * @param key 书面id
     * @return cacheObj 缓存的对象
     */
    CacheObj get(String key);
}
