package com.pelvolix.mobo2.service.cache;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 存储上报表的各项信息
 */
public class CacheImpl implements Cache {

    /**
     * Static, so every CacheImpl instance shares one map.
     */
    private final static ConcurrentHashMap<String, CacheObj> cache = new ConcurrentHashMap<>();

    /**
     * 向缓存中放置数据
     *
     * @param key      标识
     * @param cacheObj 类对象
     */
    @Override
    public void put(String key, CacheObj cacheObj) {
        cache.put(key, cacheObj);
    }

    /**
     * 从缓存中获取数据
     *
     * @param key 标识id
     * @return cacheObj
     */
    @Override
    public CacheObj get(String key) {
        // A missing key yields a new empty CacheObj that is not stored. Changes to it are lost
        // unless it is put back.
        return cache.getOrDefault(key, new CacheObj("", new ArrayList<>(), new ArrayList<>()));
    }
}
