/*
 * Connects Realm's generic object operations to the five model classes of this module,
 * OfflineBatchedLabColor, LocalProductDetail, OfflineSpectralColor, LocalProductImage and
 * LocalProductAttribute. Every public method resolves a model class, either from an argument or
 * from an object's runtime class, and hands the call to the static method of the matching proxy
 * class through an if/else chain. Any class outside the five ends in the exception built by
 * getMissingProxyClassException. The chains, MODEL_CLASSES, the schema map and the two name
 * mappings all list the same five classes, so a model must be added to or removed from all of them
 * together.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@RealmModule
class ProductRealmModuleMediator extends RealmProxyMediator {

    /**
     * Fixed set of the five model classes this mediator serves, built once when the class loads
     * and shared by every caller of getModelClasses.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // The initial capacity of 5 matches the number of classes added below.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(5);
        modelClasses.add(com.welnemex.search.OfflineBatchedLabColor.class);
        modelClasses.add(com.welnemex.search.LocalProductDetail.class);
        modelClasses.add(com.welnemex.product.OfflineSpectralColor.class);
        modelClasses.add(com.welnemex.product.LocalProductImage.class);
        modelClasses.add(com.welnemex.product.LocalProductAttribute.class);
        // Wrapping the set makes it read-only, so callers of getModelClasses cannot change which
        // classes the module declares.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a new map on each call, pairing each model class with the object schema its proxy
     * expects, so that Realm can compare it with the schema stored in the file.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // The capacity of 5 matches the five entries put below; a new map is returned on each
        // call, so callers may change it without touching the mediator.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(5);
        infoMap.put(com.welnemex.search.OfflineBatchedLabColor.class, com_welnemex_search_OfflineBatchedLabColorRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.welnemex.search.LocalProductDetail.class, com_welnemex_search_LocalProductDetailRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.welnemex.product.OfflineSpectralColor.class, com_welnemex_product_OfflineSpectralColorRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.welnemex.product.LocalProductImage.class, com_welnemex_product_LocalProductImageRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(com.welnemex.product.LocalProductAttribute.class, com_welnemex_product_LocalProductAttributeRealmProxy.getExpectedObjectSchemaInfo());
        return infoMap;
    }

    /**
     * Builds the column lookup data for one model class from the live schema; copyOrUpdate later
     * reads that data back from realm.getSchema() and casts it to the class-specific ColumnInfo
     * subtype, so each branch here must use the same proxy as the matching branch there.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Validation is inherited from RealmProxyMediator and runs before any branch is taken.
        checkClass(clazz);

        if (clazz.equals(com.welnemex.search.OfflineBatchedLabColor.class)) {
            return com_welnemex_search_OfflineBatchedLabColorRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.welnemex.search.LocalProductDetail.class)) {
            return com_welnemex_search_LocalProductDetailRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.welnemex.product.OfflineSpectralColor.class)) {
            return com_welnemex_product_OfflineSpectralColorRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.welnemex.product.LocalProductImage.class)) {
            return com_welnemex_product_LocalProductImageRealmProxy.createColumnInfo(schemaInfo);
        } else if (clazz.equals(com.welnemex.product.LocalProductAttribute.class)) {
            return com_welnemex_product_LocalProductAttributeRealmProxy.createColumnInfo(schemaInfo);
        } else {
            // Reached only for a class that is not one of the five listed above.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Maps a model class to the class name used inside the Realm file, which differs from the Java
     * simple name; for example LocalProductAttribute is stored under "VRLMProductKV".
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        checkClass(clazz);

        if (clazz.equals(com.welnemex.search.OfflineBatchedLabColor.class)) {
            return "VRLMBatchedLab";
        } else if (clazz.equals(com.welnemex.search.LocalProductDetail.class)) {
            return "VRLMOfflineProduct";
        } else if (clazz.equals(com.welnemex.product.OfflineSpectralColor.class)) {
            return "VRLMSpectrum";
        } else if (clazz.equals(com.welnemex.product.LocalProductImage.class)) {
            return "VRLMProductImage";
        } else if (clazz.equals(com.welnemex.product.LocalProductAttribute.class)) {
            return "VRLMProductKV";
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inverse of getSimpleClassNameImpl: each stored name must map back to the same class that
     * maps to it there, or lookups by name would return the wrong model.
     */
    @Override
    public Class<? extends RealmModel> getClazzImpl(String className) {
        checkClassName(className);

        // The comparison is an exact String.equals, so the match is case-sensitive and a name that
        // differs in any character falls through to the exception.
        if (className.equals("VRLMBatchedLab")) {
            return com.welnemex.search.OfflineBatchedLabColor.class;
        } else if (className.equals("VRLMOfflineProduct")) {
            return com.welnemex.search.LocalProductDetail.class;
        } else if (className.equals("VRLMSpectrum")) {
            return com.welnemex.product.OfflineSpectralColor.class;
        } else if (className.equals("VRLMProductImage")) {
            return com.welnemex.product.LocalProductImage.class;
        } else if (className.equals("VRLMProductKV")) {
            return com.welnemex.product.LocalProductAttribute.class;
        } else {
            throw getMissingProxyClassException(className);
        }
    }

    /**
     * Reports whether a model class declares a primary key, which decides whether update-style
     * copies can find an existing row.
     */
    @Override
    public boolean hasPrimaryKeyImpl(Class<? extends RealmModel> clazz) {
        // isAssignableFrom also returns true for subclasses, so a proxy class of
        // LocalProductDetail or LocalProductAttribute counts as well. Any other class, including
        // one this module does not know, gets false here rather than an exception.
        return com.welnemex.search.LocalProductDetail.class.isAssignableFrom(clazz) || com.welnemex.product.LocalProductAttribute.class.isAssignableFrom(clazz);
    }

    /**
     * Creates a managed proxy bound to an existing row: the row, its realm and its column info are
     * placed in an object context first, and the proxy's no-argument constructor is called while
     * that context is set.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // A single context object is reused, so it has to be emptied after every construction.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context is filled before checkClass, so even a rejected class passes through the
            // finally block below and leaves the context empty.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // Validation is inherited from RealmProxyMediator and is done inside the try block so
            // that a failure still reaches the finally block.
            checkClass(clazz);

            if (clazz.equals(com.welnemex.search.OfflineBatchedLabColor.class)) {
                return clazz.cast(new com_welnemex_search_OfflineBatchedLabColorRealmProxy());
            } else if (clazz.equals(com.welnemex.search.LocalProductDetail.class)) {
                return clazz.cast(new com_welnemex_search_LocalProductDetailRealmProxy());
            } else if (clazz.equals(com.welnemex.product.OfflineSpectralColor.class)) {
                return clazz.cast(new com_welnemex_product_OfflineSpectralColorRealmProxy());
            } else if (clazz.equals(com.welnemex.product.LocalProductImage.class)) {
                return clazz.cast(new com_welnemex_product_LocalProductImageRealmProxy());
            } else if (clazz.equals(com.welnemex.product.LocalProductAttribute.class)) {
                return clazz.cast(new com_welnemex_product_LocalProductAttributeRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally keeps this row and realm from staying in the context for the
            // next object built, whether the construction returned or threw.
            objectContext.clear();
        }
    }

    /**
     * Copies an object into the realm, or updates the existing row when update is set, and returns
     * the managed copy.
     */
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) ((obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass());

        // The class is resolved before branching: a managed object is an instance of a proxy whose
        // superclass is the model class, while an unmanaged object is the model class itself. An
        // object of any other subclass of a model resolves to that subclass, matches no branch and
        // ends in the exception.
        if (clazz.equals(com.welnemex.search.OfflineBatchedLabColor.class)) {
            // The column info comes from the realm's own schema, which is the one built by
            // createColumnInfo, and is cast to the LocalProductDetail-independent type that
            // OfflineBatchedLabColor's proxy needs.
            com_welnemex_search_OfflineBatchedLabColorRealmProxy.OfflineBatchedLabColorColumnInfo columnInfo = (com_welnemex_search_OfflineBatchedLabColorRealmProxy.OfflineBatchedLabColorColumnInfo) realm.getSchema().getColumnInfo(com.welnemex.search.OfflineBatchedLabColor.class);
            return clazz.cast(com_welnemex_search_OfflineBatchedLabColorRealmProxy.copyOrUpdate(realm, columnInfo, (com.welnemex.search.OfflineBatchedLabColor) obj, update, cache, flags));
        } else if (clazz.equals(com.welnemex.search.LocalProductDetail.class)) {
            com_welnemex_search_LocalProductDetailRealmProxy.LocalProductDetailColumnInfo columnInfo = (com_welnemex_search_LocalProductDetailRealmProxy.LocalProductDetailColumnInfo) realm.getSchema().getColumnInfo(com.welnemex.search.LocalProductDetail.class);
            return clazz.cast(com_welnemex_search_LocalProductDetailRealmProxy.copyOrUpdate(realm, columnInfo, (com.welnemex.search.LocalProductDetail) obj, update, cache, flags));
        } else if (clazz.equals(com.welnemex.product.OfflineSpectralColor.class)) {
            com_welnemex_product_OfflineSpectralColorRealmProxy.OfflineSpectralColorColumnInfo columnInfo = (com_welnemex_product_OfflineSpectralColorRealmProxy.OfflineSpectralColorColumnInfo) realm.getSchema().getColumnInfo(com.welnemex.product.OfflineSpectralColor.class);
            return clazz.cast(com_welnemex_product_OfflineSpectralColorRealmProxy.copyOrUpdate(realm, columnInfo, (com.welnemex.product.OfflineSpectralColor) obj, update, cache, flags));
        } else if (clazz.equals(com.welnemex.product.LocalProductImage.class)) {
            com_welnemex_product_LocalProductImageRealmProxy.LocalProductImageColumnInfo columnInfo = (com_welnemex_product_LocalProductImageRealmProxy.LocalProductImageColumnInfo) realm.getSchema().getColumnInfo(com.welnemex.product.LocalProductImage.class);
            return clazz.cast(com_welnemex_product_LocalProductImageRealmProxy.copyOrUpdate(realm, columnInfo, (com.welnemex.product.LocalProductImage) obj, update, cache, flags));
        } else if (clazz.equals(com.welnemex.product.LocalProductAttribute.class)) {
            com_welnemex_product_LocalProductAttributeRealmProxy.LocalProductAttributeColumnInfo columnInfo = (com_welnemex_product_LocalProductAttributeRealmProxy.LocalProductAttributeColumnInfo) realm.getSchema().getColumnInfo(com.welnemex.product.LocalProductAttribute.class);
            return clazz.cast(com_welnemex_product_LocalProductAttributeRealmProxy.copyOrUpdate(realm, columnInfo, (com.welnemex.product.LocalProductAttribute) obj, update, cache, flags));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Writes one object and returns the row key given back by the proxy's insert; the cache is
     * passed on unchanged so the proxy can record keys for objects it has already written.
     */
    @Override
    public long insert(Realm realm, RealmModel rows, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((rows instanceof RealmObjectProxy) ? rows.getClass().getSuperclass() : rows.getClass());

        // The class is resolved the same way as in copyOrUpdate, so both managed proxies and
        // unmanaged model objects of the five classes are accepted here.
        if (clazz.equals(com.welnemex.search.OfflineBatchedLabColor.class)) {
            return com_welnemex_search_OfflineBatchedLabColorRealmProxy.insert(realm, (com.welnemex.search.OfflineBatchedLabColor) rows, cache);
        } else if (clazz.equals(com.welnemex.search.LocalProductDetail.class)) {
            return com_welnemex_search_LocalProductDetailRealmProxy.insert(realm, (com.welnemex.search.LocalProductDetail) rows, cache);
        } else if (clazz.equals(com.welnemex.product.OfflineSpectralColor.class)) {
            return com_welnemex_product_OfflineSpectralColorRealmProxy.insert(realm, (com.welnemex.product.OfflineSpectralColor) rows, cache);
        } else if (clazz.equals(com.welnemex.product.LocalProductImage.class)) {
            return com_welnemex_product_LocalProductImageRealmProxy.insert(realm, (com.welnemex.product.LocalProductImage) rows, cache);
        } else if (clazz.equals(com.welnemex.product.LocalProductAttribute.class)) {
            return com_welnemex_product_LocalProductAttributeRealmProxy.insert(realm, (com.welnemex.product.LocalProductAttribute) rows, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Writes a whole collection, sending every element to the proxy chosen from the class of the
     * first element.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // A single cache, sized to the collection, is shared by the first insert and by the bulk
        // insert of the rest, so an object written once can be found again by later elements.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips everything: nothing is written and no exception is raised.
        if(iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.welnemex.search.OfflineBatchedLabColor.class)) {
                com_welnemex_search_OfflineBatchedLabColorRealmProxy.insert(realm, (com.welnemex.search.OfflineBatchedLabColor) object, cache);
            } else if (clazz.equals(com.welnemex.search.LocalProductDetail.class)) {
                com_welnemex_search_LocalProductDetailRealmProxy.insert(realm, (com.welnemex.search.LocalProductDetail) object, cache);
            } else if (clazz.equals(com.welnemex.product.OfflineSpectralColor.class)) {
                com_welnemex_product_OfflineSpectralColorRealmProxy.insert(realm, (com.welnemex.product.OfflineSpectralColor) object, cache);
            } else if (clazz.equals(com.welnemex.product.LocalProductImage.class)) {
                com_welnemex_product_LocalProductImageRealmProxy.insert(realm, (com.welnemex.product.LocalProductImage) object, cache);
            } else if (clazz.equals(com.welnemex.product.LocalProductAttribute.class)) {
                com_welnemex_product_LocalProductAttributeRealmProxy.insert(realm, (com.welnemex.product.LocalProductAttribute) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The first element has already been taken from the iterator, so the proxy's bulk
            // insert starts at the second element and the first is not written twice. For a
            // collection of three LocalProductImage objects, one goes through the single-object
            // insert above and two through this call.
            if (iterator.hasNext()) {
                if (clazz.equals(com.welnemex.search.OfflineBatchedLabColor.class)) {
                    // The remaining elements are not checked against the first element's class
                    // here; the chosen proxy receives the raw iterator, so the collection is
                    // expected to hold a single model class.
                    com_welnemex_search_OfflineBatchedLabColorRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.welnemex.search.LocalProductDetail.class)) {
                    com_welnemex_search_LocalProductDetailRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.welnemex.product.OfflineSpectralColor.class)) {
                    com_welnemex_product_OfflineSpectralColorRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.welnemex.product.LocalProductImage.class)) {
                    com_welnemex_product_LocalProductImageRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.welnemex.product.LocalProductAttribute.class)) {
                    com_welnemex_product_LocalProductAttributeRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Single-object form of insertOrUpdate, chosen and routed in the same way as insert, with the
     * row key from the proxy as the result.
     */
    @Override
    public long insertOrUpdate(Realm realm, RealmModel rows, Map<RealmModel, Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((rows instanceof RealmObjectProxy) ? rows.getClass().getSuperclass() : rows.getClass());

        if (clazz.equals(com.welnemex.search.OfflineBatchedLabColor.class)) {
            return com_welnemex_search_OfflineBatchedLabColorRealmProxy.insertOrUpdate(realm, (com.welnemex.search.OfflineBatchedLabColor) rows, cache);
        } else if (clazz.equals(com.welnemex.search.LocalProductDetail.class)) {
            return com_welnemex_search_LocalProductDetailRealmProxy.insertOrUpdate(realm, (com.welnemex.search.LocalProductDetail) rows, cache);
        } else if (clazz.equals(com.welnemex.product.OfflineSpectralColor.class)) {
            return com_welnemex_product_OfflineSpectralColorRealmProxy.insertOrUpdate(realm, (com.welnemex.product.OfflineSpectralColor) rows, cache);
        } else if (clazz.equals(com.welnemex.product.LocalProductImage.class)) {
            return com_welnemex_product_LocalProductImageRealmProxy.insertOrUpdate(realm, (com.welnemex.product.LocalProductImage) rows, cache);
        } else if (clazz.equals(com.welnemex.product.LocalProductAttribute.class)) {
            return com_welnemex_product_LocalProductAttributeRealmProxy.insertOrUpdate(realm, (com.welnemex.product.LocalProductAttribute) rows, cache);
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Collection form of insertOrUpdate, with the same first-element routing and shared cache as
     * the collection insert above.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection makes no call at all, so no rows are written or updated.
        if(iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (Class<RealmModel>) ((object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass());

            if (clazz.equals(com.welnemex.search.OfflineBatchedLabColor.class)) {
                com_welnemex_search_OfflineBatchedLabColorRealmProxy.insertOrUpdate(realm, (com.welnemex.search.OfflineBatchedLabColor) object, cache);
            } else if (clazz.equals(com.welnemex.search.LocalProductDetail.class)) {
                com_welnemex_search_LocalProductDetailRealmProxy.insertOrUpdate(realm, (com.welnemex.search.LocalProductDetail) object, cache);
            } else if (clazz.equals(com.welnemex.product.OfflineSpectralColor.class)) {
                com_welnemex_product_OfflineSpectralColorRealmProxy.insertOrUpdate(realm, (com.welnemex.product.OfflineSpectralColor) object, cache);
            } else if (clazz.equals(com.welnemex.product.LocalProductImage.class)) {
                com_welnemex_product_LocalProductImageRealmProxy.insertOrUpdate(realm, (com.welnemex.product.LocalProductImage) object, cache);
            } else if (clazz.equals(com.welnemex.product.LocalProductAttribute.class)) {
                com_welnemex_product_LocalProductAttributeRealmProxy.insertOrUpdate(realm, (com.welnemex.product.LocalProductAttribute) object, cache);
            } else {
                throw getMissingProxyClassException(clazz);
            }
            // The first element was already handled by the single-object call, so only the rest of
            // the iterator goes to the bulk call; all of them are sent to the proxy chosen by the
            // first element's class.
            if (iterator.hasNext()) {
                if (clazz.equals(com.welnemex.search.OfflineBatchedLabColor.class)) {
                    com_welnemex_search_OfflineBatchedLabColorRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.welnemex.search.LocalProductDetail.class)) {
                    com_welnemex_search_LocalProductDetailRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.welnemex.product.OfflineSpectralColor.class)) {
                    com_welnemex_product_OfflineSpectralColorRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.welnemex.product.LocalProductImage.class)) {
                    com_welnemex_product_LocalProductImageRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.welnemex.product.LocalProductAttribute.class)) {
                    com_welnemex_product_LocalProductAttributeRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Builds an object of the requested class from a JSONObject, passing update on to the proxy so
     * that it decides between a new row and an existing one; a JSONException from the proxy is
     * passed up to the caller.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        checkClass(clazz);

        if (clazz.equals(com.welnemex.search.OfflineBatchedLabColor.class)) {
            return clazz.cast(com_welnemex_search_OfflineBatchedLabColorRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.welnemex.search.LocalProductDetail.class)) {
            return clazz.cast(com_welnemex_search_LocalProductDetailRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.welnemex.product.OfflineSpectralColor.class)) {
            return clazz.cast(com_welnemex_product_OfflineSpectralColorRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.welnemex.product.LocalProductImage.class)) {
            return clazz.cast(com_welnemex_product_LocalProductImageRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(com.welnemex.product.LocalProductAttribute.class)) {
            return clazz.cast(com_welnemex_product_LocalProductAttributeRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reads one object of the requested class from a streaming JsonReader through the proxy; an
     * IOException from reading is passed up to the caller.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        checkClass(clazz);

        if (clazz.equals(com.welnemex.search.OfflineBatchedLabColor.class)) {
            return clazz.cast(com_welnemex_search_OfflineBatchedLabColorRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.welnemex.search.LocalProductDetail.class)) {
            return clazz.cast(com_welnemex_search_LocalProductDetailRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.welnemex.product.OfflineSpectralColor.class)) {
            return clazz.cast(com_welnemex_product_OfflineSpectralColorRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.welnemex.product.LocalProductImage.class)) {
            return clazz.cast(com_welnemex_product_LocalProductImageRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(com.welnemex.product.LocalProductAttribute.class)) {
            return clazz.cast(com_welnemex_product_LocalProductAttributeRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Makes an unmanaged copy of a managed object, following links no further than maxDepth.
     */
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        if (clazz.equals(com.welnemex.search.OfflineBatchedLabColor.class)) {
            // The class is always taken from getSuperclass, so realmObject has to be a managed
            // proxy; an unmanaged model object would resolve to its parent class, match no branch
            // and end in the exception. The depth count starts at 0 here for the top object.
            return clazz.cast(com_welnemex_search_OfflineBatchedLabColorRealmProxy.createDetachedCopy((com.welnemex.search.OfflineBatchedLabColor) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.welnemex.search.LocalProductDetail.class)) {
            return clazz.cast(com_welnemex_search_LocalProductDetailRealmProxy.createDetachedCopy((com.welnemex.search.LocalProductDetail) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.welnemex.product.OfflineSpectralColor.class)) {
            return clazz.cast(com_welnemex_product_OfflineSpectralColorRealmProxy.createDetachedCopy((com.welnemex.product.OfflineSpectralColor) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.welnemex.product.LocalProductImage.class)) {
            return clazz.cast(com_welnemex_product_LocalProductImageRealmProxy.createDetachedCopy((com.welnemex.product.LocalProductImage) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(com.welnemex.product.LocalProductAttribute.class)) {
            return clazz.cast(com_welnemex_product_LocalProductAttributeRealmProxy.createDetachedCopy((com.welnemex.product.LocalProductAttribute) realmObject, 0, maxDepth, cache));
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Answers false for each of the five classes, since none of them is an embedded type; a class
     * outside the module is rejected with the missing-proxy exception rather than given false.
     */
    @Override
    public <E extends RealmModel> boolean isEmbedded(Class<E> clazz) {
        if (clazz.equals(com.welnemex.search.OfflineBatchedLabColor.class)) {
            return false;
        } else if (clazz.equals(com.welnemex.search.LocalProductDetail.class)) {
            return false;
        } else if (clazz.equals(com.welnemex.product.OfflineSpectralColor.class)) {
            return false;
        } else if (clazz.equals(com.welnemex.product.LocalProductImage.class)) {
            return false;
        } else if (clazz.equals(com.welnemex.product.LocalProductAttribute.class)) {
            return false;
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Copies an unmanaged object into an embedded managed one; as isEmbedded is false for all five
     * classes, every branch here throws.
     */
    @Override
    public <E extends RealmModel> void updateEmbeddedObject(Realm realm, E unmanagedObject, E managedObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) managedObject.getClass().getSuperclass();

        // The class comes from the managed object's superclass, and for a known class the
        // not-embedded exception carries its full class name.
        if (clazz.equals(com.welnemex.search.OfflineBatchedLabColor.class)) {
            throw getNotEmbeddedClassException("com.welnemex.search.OfflineBatchedLabColor");
        } else if (clazz.equals(com.welnemex.search.LocalProductDetail.class)) {
            throw getNotEmbeddedClassException("com.welnemex.search.LocalProductDetail");
        } else if (clazz.equals(com.welnemex.product.OfflineSpectralColor.class)) {
            throw getNotEmbeddedClassException("com.welnemex.product.OfflineSpectralColor");
        } else if (clazz.equals(com.welnemex.product.LocalProductImage.class)) {
            throw getNotEmbeddedClassException("com.welnemex.product.LocalProductImage");
        } else if (clazz.equals(com.welnemex.product.LocalProductAttribute.class)) {
            throw getNotEmbeddedClassException("com.welnemex.product.LocalProductAttribute");
        } else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns the shared read-only set built in the static block, not a copy.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Always reports true, with no check made at call time.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
