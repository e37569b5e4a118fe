/*
 * Checks the product realm mediator's schema mapping in both directions, between Java classes and
 * stored class names, along with primary keys and the size of the expected schema. Name lookups
 * for a class outside the module, such as ConfigurationInfo, throw RealmException, while
 * hasPrimaryKey simply answers false for it.
 */
package io.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.welnemex.ConfigurationInfo;
import com.welnemex.product.LocalProductAttribute;
import com.welnemex.search.LocalProductDetail;

import io.realm.exceptions.RealmException;

import org.junit.Test;

/**
 * The product realm's schema as its mediator gives it.
 */
public class ProductRealmModuleMediatorTest {
    /**
     * Created directly with new; none of these tests opens a realm.
     */
    private final ProductRealmModuleMediator mediator = new ProductRealmModuleMediator();

    @Test
    public void namesAndPrimaryKeysOfTheSchema() {
        // LocalProductDetail is stored as VRLMOfflineProduct, the name StorageTest finds in the
        // product realm file.
        assertEquals("VRLMOfflineProduct", mediator.getSimpleClassName(LocalProductDetail.class));
        assertSame(LocalProductAttribute.class, mediator.getClazz("VRLMProductKV"));
        assertTrue(mediator.hasPrimaryKey(LocalProductAttribute.class));
        assertFalse(mediator.hasPrimaryKey(ConfigurationInfo.class));
        assertEquals(5, mediator.getExpectedObjectSchemaInfoMap().size());
    }

    @Test
    public void unknownClassesAndNamesAreRefused() {
        assertThrows(RealmException.class, () -> mediator.getSimpleClassName(ConfigurationInfo.class));
        assertThrows(RealmException.class, () -> mediator.getClazz("ConfigurationInfo"));
    }
}
