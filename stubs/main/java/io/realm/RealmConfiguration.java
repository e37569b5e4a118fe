/*
 * Stand-in for Realm (io.realm), an Android-only native database. Each realm keeps its objects in
 * one JSON file under the configured directory; only the members this SDK and its generated
 * mediator call.
 */
package io.realm;

import java.io.File;

public class RealmConfiguration {
    private final File directory;
    private final String name;
    private final Object module;

    private RealmConfiguration(Builder builder) {
        this.directory = builder.directory;
        this.name = builder.name;
        this.module = builder.module;
    }

    public String getPath() {
        return new File(directory, name).getAbsolutePath();
    }

    Object getModule() {
        return module;
    }

    public static class Builder {
        private File directory;
        private String name = "default.realm";
        private Object module;

        public Builder directory(File directory) {
            this.directory = directory;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder modules(Object module) {
            this.module = module;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
