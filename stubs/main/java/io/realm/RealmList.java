/*
 * Stand-in for Realm (io.realm), an Android-only native database. Each realm keeps its objects in
 * one JSON file under the configured directory; only the members this SDK and its generated
 * mediator call.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
