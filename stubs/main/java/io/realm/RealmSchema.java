/*
 * Stand-in for Realm (io.realm), an Android-only native database. Each realm keeps its objects in
 * one JSON file under the configured directory; only the members this SDK and its generated
 * mediator call.
 */
package io.realm;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmProxyMediator;

public class RealmSchema {
    private final RealmProxyMediator mediator;

    RealmSchema(RealmProxyMediator mediator) {
        this.mediator = mediator;
    }

    public ColumnInfo getColumnInfo(Class<? extends RealmModel> clazz) {
        return mediator.createColumnInfo(clazz, new OsSchemaInfo(mediator.getExpectedObjectSchemaInfoMap().values()));
    }
}
