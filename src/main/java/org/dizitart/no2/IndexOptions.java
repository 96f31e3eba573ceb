/*
 * Holds settings for creating an index: its type, which is null until set, and an async flag that
 * defaults to false.
 */
package org.dizitart.no2;

public class IndexOptions {
    private IndexType indexType;
    private boolean async;

    public IndexOptions() {
        async = false;
    }

    public IndexType getIndexType() {
        return indexType;
    }

    public void setIndexType(IndexType indexType) {
        this.indexType = indexType;
    }

    public boolean isAsync() {
        return async;
    }

    public void setAsync(boolean async) {
        this.async = async;
    }

    /**
     * Builds options in one call. This form leaves async false, so the index is not built
     * asynchronously.
     */
    public static IndexOptions indexOptions(IndexType indexType) {
        return indexOptions(indexType, false);
    }

    public static IndexOptions indexOptions(IndexType indexType, boolean async) {
        IndexOptions indexOptions = new IndexOptions();
        indexOptions.setIndexType(indexType);
        indexOptions.setAsync(async);
        return indexOptions;
    }
}
