/*
 * Caches LoadPath lookups keyed by data, resource and transcode classes in an ArrayMap,
 * synchronizing on the map for each access. A null path is stored as the shared emptyPath, so a
 * cached "nothing found" shows as isEmptyPath true while a class triple never put gives null from
 * get.
 */
package unnamed;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.util.MultiClassKey;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

public class LoadPathCache {
    private static final LoadPath<?, ?, ?> emptyPath;
    private final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> cache = new ArrayMap<>();
    /**
     * One reusable lookup key; getAndSet(null) gives it to one caller at a time, and a caller
     * finding null builds a fresh key, so concurrent gets never mutate a shared key.
     */
    private final AtomicReference<MultiClassKey> keyRef = new AtomicReference<>();

    static {
        final DecodePath<Object, Object, Object> notFoundDecoder = new DecodePath<>( Object.class, Object.class, Object.class, Collections.emptyList(),
                new PassThroughTranscoder<>(), null );
        emptyPath = new LoadPath(Object.class, Object.class, Object.class, Collections.singletonList(notFoundDecoder),null);
    }

    private MultiClassKey getKey(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        MultiClassKey key = keyRef.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    @Nullable
    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(
            Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
        MultiClassKey key = getKey(dataClass, resourceClass, transcodeClass);
        LoadPath<Data, TResource, Transcode> result;
        synchronized (cache) {
            result = (LoadPath<Data, TResource, Transcode>) cache.get(key);
        }
        // The key is offered back for reuse only after the lookup; the map never holds it because
        // put always stores a new MultiClassKey.
        keyRef.set(key);
        return result;
    }

    public boolean isEmptyPath(@Nullable LoadPath<?, ?, ?> path) {
        return emptyPath.equals(path);
    }

    public void put(Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass,
                    @Nullable LoadPath<?, ?, ?> path) {
        synchronized (cache) {
            cache.put(new MultiClassKey(dataClass, resourceClass, transcodeClass),
                    path == null ? emptyPath : path);
        }
    }
}
