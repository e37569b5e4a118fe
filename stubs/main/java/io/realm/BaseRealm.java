/*
 * Stand-in for Realm (io.realm), an Android-only native database. Each realm keeps its objects in
 * one JSON file under the configured directory; only the members this SDK and its generated
 * mediator call.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.Row;

import java.io.Closeable;
import java.util.List;

public abstract class BaseRealm implements Closeable {

    /**
     * The row a proxy is being built for, handed from the mediator to the proxy's constructor.
     */
    static final ThreadLocal<RealmObjectContext> objectContext = ThreadLocal.withInitial(RealmObjectContext::new);

    public static final class RealmObjectContext {
        private Row row;

        public void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue,
                        List<String> excludeFields) {
            this.row = row;
        }

        public Row getRow() {
            return row;
        }

        public void clear() {
            row = null;
        }
    }
}
