/*
 * Keeps an in-memory map from string keys to objects, behind an enabled flag that get,
 * containsKey, copyValues and both addToCache methods check first. Construction registers
 * BeanUtils converters and calls initialize, so a new cache starts enabled with an empty map.
 * clear empties the map and disables the cache until initialize runs again. copyValues copies a
 * cached object's bean properties onto a caller's object; if the copy throws, it drops the entry
 * and bars the value's class from the cacheable set. That set of classes is kept alongside the map
 * and checked by isCacheable against a value's exact runtime class.
 */
package obvatia.cache;

import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObjectDesc;
import obvatia.bl.session.AppServer;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.BeanUtilsBean;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.BigDecimalConverter;
import org.apache.commons.beanutils.converters.DateConverter;
import org.apache.commons.beanutils.converters.SqlDateConverter;
import org.apache.commons.beanutils.converters.SqlTimeConverter;
import org.apache.commons.beanutils.converters.SqlTimestampConverter;
import org.apache.log4j.Logger;

/**
 * This class holds the objects in the cache
 */
public class ObjectsCache implements ICache
{
    private boolean isCacheEnabled = false;
    private HashMap<String, Object> cache = null;
    private HashSet<Class<?>> cacheableObjects = new HashSet<Class<?>>();
    /**
     * getClass() makes subclasses log under their own class name.
     */
    protected Logger logger = Logger.getLogger(getClass());

    public ObjectsCache()
    {
        // Each converter gets a null default, so a value that can't be converted to BigDecimal or
        // to a java.sql date or time type becomes null instead of raising an error; they go on the
        // shared default BeanUtilsBean, so other BeanUtils calls that use it are affected too.
        BeanUtilsBean beanUtilsBean = BeanUtilsBean.getInstance();
        beanUtilsBean.getConvertUtils().register(new BigDecimalConverter(null), BigDecimal.class);
        beanUtilsBean.getConvertUtils().register(new SqlDateConverter(null), Date.class);
        beanUtilsBean.getConvertUtils().register(new SqlTimestampConverter(null), Timestamp.class);
        beanUtilsBean.getConvertUtils().register(new SqlTimeConverter(null), Time.class);

        // After this the map is never null, which isCached and removeFromCache rely on because
        // they don't check for it.
        initialize();
    }

    public boolean isCacheEnabled()
    {
        return isCacheEnabled;
    }

    public void setCacheEnabled(boolean aIsCacheEnabled)
    {
        this.isCacheEnabled = aIsCacheEnabled;
    }

    /**
     * Set a list of objects that may be cached
     * 
     * @param aCacheableObjects
     */
    public void setCacheableObjects(List<Class<?>> aCacheableObjects)
    {
        // Adds to the current set instead of replacing it; a class already present is ignored by
        // the set, and a null list throws NullPointerException.
        for (int i = 0; i < aCacheableObjects.size(); i++)
        {
            getCacheableObjects().add(aCacheableObjects.get(i));
            logger.debug("Set cacheable item: " + aCacheableObjects.get(i));
        }
    }

    /**
     * Removes a list of objects from the current available objects to be cached
     */
    protected void removeCacheableObjects(List<Class<?>> cacheableObjectsToBeRemoved)
    {
        for (int idx = 0; idx < cacheableObjectsToBeRemoved.size(); idx++)
        {
            // The contains check only gates the debug message; remove on an absent class would do
            // nothing anyway.
            if (cacheableObjects.contains(cacheableObjectsToBeRemoved.get(idx)))
            {
                logger.debug("Remove cacheable item: " + cacheableObjectsToBeRemoved.get(idx).toString());
                cacheableObjects.remove(cacheableObjectsToBeRemoved.get(idx));
            }
        }
    }

    /**
     * Clear all objects that cache has
     */
    protected void clearCacheableObjects()
    {
        // Assigns a new set instead of clearing, so a set obtained earlier through
        // getCacheableObjects, or handed in through setCacheableObjects, keeps its contents.
        cacheableObjects = new HashSet<Class<?>>();
    }

    public boolean containsKey(Object key)
    {
        // While disabled, lookups report a miss even if the map still holds entries.
        if (!isCacheEnabled())
        {
            return false;
        }
        if (cache != null)
        {
            return cache.containsKey(key);
        } else
        {
            return false;
        }
    }

    @Override
    public Object get(Object key)
    {
        if (!isCacheEnabled())
        {
            return null;
        }
        if (cache != null)
        {
            Object object = cache.get(key);
            if (object != null)
            {
                logger.debug("Get object " + object.getClass() + " id: " + key.toString() + " from cache");
            }
            return object;
        } else
        {
            return null;
        }
    }

    public void clear()
    {
        if (cache != null)
        {
            cache.clear();
        }
        // After clear, addToCache and lookups do nothing until initialize re-enables the cache.
        setCacheEnabled(false);
    }

    public void initialize()
    {
        setCacheEnabled(true);
        // An existing map is emptied and reused, not replaced.
        if (cache != null)
        {
            cache.clear();
        } else
        {
            cache = new HashMap<String,Object>();
        }
    }

    protected boolean isCacheable(Object value)
    {
        boolean isCacheable = false;

        // Matches the exact runtime class only, so a subclass of a listed class is not cacheable;
        // a null value throws NullPointerException.
        if (getCacheableObjects().contains(value.getClass()))
        {
            isCacheable = true;
        }
        return isCacheable;
    }

    /**
     * @return the cacheableObjects
     */
    public HashSet<Class<?>> getCacheableObjects()
    {
        return cacheableObjects;
    }

    /**
     * @param cacheableObjects the cacheableObjects to set
     */
    public void setCacheableObjects(HashSet<Class<?>> cacheableObjects)
    {
        // Keeps the caller's set itself, so later changes through either reference are seen by
        // both.
        this.cacheableObjects = cacheableObjects;
    }

    /**
     * Does this value exist in the cache?
     * 
     * @param value
     * @return
     */
    @Override
    public boolean isCached(Object value)
    {
        // Unlike containsKey, this ignores the enabled flag.
        return cache.containsKey(value);
    }

    /**
     * Removes the given object from the cache.
     * 
     * @param key
     */
    @Override
    public void removeFromCache(Object key)
    {
        cache.remove(key);
    }

    /**
     * Copy the values of object stored in cache with id to object
     * 
     * @param value
     * @param id
     */
    public void copyValues(Object value, long id) throws Exception
    {
        // A disabled cache leaves value untouched and raises nothing.
        if (!isCacheEnabled())
        {
            return;
        }

        Object orig = null;

        try
        {
            orig = get(value);
            logger.debug("Copy object properties " + value.getClass() + " id: " + id + " from cache ");
            // Re-registered on every call, globally on ConvertUtils, so java.util.Date properties
            // with no convertible value are copied as null instead of failing.
            ConvertUtils.register(new DateConverter(null), java.util.Date.class);

            // Copies each readable property of orig onto the same-named writable property of
            // value; a null orig makes BeanUtils throw IllegalArgumentException, which the catch
            // below handles.
            BeanUtils.copyProperties(value, orig);

            if (orig instanceof PersistentObjectDesc)
            {
                // A null or empty description list on the cached object leaves value's
                // descriptions as they were; otherwise value gets its own new list, not the cached
                // one.
                if (((PersistentObjectDesc) orig).getAllDescriptions() != null && !((PersistentObjectDesc) orig).getAllDescriptions().isEmpty())
                {
                    ArrayList<DescriptionObject> descriptions = new ArrayList<DescriptionObject>(((PersistentObjectDesc) orig).getAllDescriptions());
                    ((PersistentObjectDesc) value).setAllDescriptions(descriptions);
                }
            }
        } catch (Exception e)
        {
            // On any failure the entry is dropped and the value's class is removed from the
            // cacheable set, so later calls don't meet the same cached object; the original
            // exception is then rethrown.
            removeFromCache(value);
            removeCacheableObjects(Arrays.asList(new Class<?>[]
                                    { value.getClass() }));
            // subSequence(0, 11) needs a transaction string of at least 11 characters; a shorter
            // one raises StringIndexOutOfBoundsException here, before e is rethrown.
            String err = "Unable to retrieve"+value.getClass()+":" + id + " from cache. " + (String)AppServer.getCurrentTransaction().toString().subSequence(0, 11);
            logger.debug(err);
            throw e;
        }
    }

    /**
     * Implementation of {@link ICache#addToCache(java.lang.Object)}
     */
    @Override
    public void addToCache(Object aValue)
    {
        if (!isCacheEnabled())
        {
            return;
        }
        logger.debug("Add object " + aValue.getClass() + " id: " + aValue.toString() + " to cache");
        // The key is the value's own toString(), so two objects with the same string overwrite
        // each other.
        cache.put(aValue.toString(), aValue);
    }

    /**
     * Implementation of {@link ICache#addToCache(java.lang.Object, java.lang.Object)}
     */
    @Override
    public void addToCache(Object key, Object aValue)
    {
        if (!isCacheEnabled())
        {
            return;
        }
        logger.debug("Add object/key " + aValue.getClass() + " key: " + key.toString() + " to cache");
        // Keys are stored as strings, while get and containsKey look up the key exactly as passed,
        // so a later lookup hits only with a String equal to key.toString().
        cache.put(key.toString(), aValue);
    }
}
