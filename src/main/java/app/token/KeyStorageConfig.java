package app.token;

public final class KeyStorageConfig {
    public static final KeyStorageConfig DEFAULT = new KeyStorageConfig(KeyStorageType.NONE, false);
    private final boolean fallback;
    private final KeyStorageType storageType;

    public KeyStorageConfig(KeyStorageType storageType, boolean fallback) {
        this.storageType = storageType;
        this.fallback = fallback;
    }

    public final KeyStorageType getStorageType() {
        return this.storageType;
    }

    public final boolean isFallback() {
        return this.fallback;
    }
}
