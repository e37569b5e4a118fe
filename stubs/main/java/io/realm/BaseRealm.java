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
        private BaseRealm realm;
        private Row row;
        private ColumnInfo columnInfo;

        public void set(BaseRealm realm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue,
                        List<String> excludeFields) {
            this.realm = realm;
            this.row = row;
            this.columnInfo = columnInfo;
        }

        public BaseRealm getRealm() {
            return realm;
        }

        public Row getRow() {
            return row;
        }

        public ColumnInfo getColumnInfo() {
            return columnInfo;
        }

        public void clear() {
            realm = null;
            row = null;
            columnInfo = null;
        }
    }
}
