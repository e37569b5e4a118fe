/*
 * Collects the distinct values of one attribute key for search filtering. add and addAll drop an
 * attribute whose value equals one already held, and the first attribute for each value is kept.
 * Mutators and readers lock the instance, and getAttributes and getValues return copies, so
 * callers can iterate while others add.
 */
package com.welnemex.search;

import com.welnemex.product.ProductAttribute;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import java8.util.function.Predicate;

/**
 * The values one product attribute key takes, each value once.
 */
public class SearchFilter {
    private final String key;
    private final List<ProductAttribute> attributes = new ArrayList<>();

    public SearchFilter(String key) {
        this.key = key;
    }

    public SearchFilter(String key, Collection<ProductAttribute> attributes) {
        this(key);
        addAll(attributes);
    }

    public String getKey() {
        return key;
    }

    public synchronized void add(ProductAttribute attribute) {
        // Values are compared with Objects.equals, so null matches null. Adding (color, red, Rot)
        // when (color, red, Red) is held keeps the first; the attribute's key is not checked
        // against this filter's key.
        if (getAttribute(a -> Objects.equals(a.getValue(), attribute.getValue())) == null) {
            attributes.add(attribute);
        }
    }

    /**
     * add locks the same monitor again, which Java's reentrant locks allow.
     */
    public synchronized void addAll(Collection<ProductAttribute> attributes) {
        for (ProductAttribute attribute : attributes) {
            add(attribute);
        }
    }

    public synchronized Collection<ProductAttribute> getAttributes() {
        return new ArrayList<>(attributes);
    }

    public synchronized ProductAttribute getAttribute(Predicate<ProductAttribute> predicate) {
        for (ProductAttribute attribute : attributes) {
            if (predicate.test(attribute)) {
                return attribute;
            }
        }
        return null;
    }

    public boolean containsValue(Predicate<ProductAttribute> predicate) {
        return getAttribute(predicate) != null;
    }

    /**
     * Walks backwards so removing index i does not shift elements not yet visited.
     */
    public synchronized void remove(Predicate<ProductAttribute> predicate) {
        for (int i = attributes.size() - 1; i >= 0; i--) {
            if (predicate.test(attributes.get(i))) {
                attributes.remove(i);
            }
        }
    }

    public synchronized int sizeOfValues() {
        return attributes.size();
    }

    /**
     * Values come in insertion order and each appears once, because add keeps out duplicates.
     */
    public synchronized Collection<String> getValues() {
        List<String> values = new ArrayList<>();
        for (ProductAttribute attribute : attributes) {
            values.add(attribute.getValue());
        }
        return values;
    }
}
