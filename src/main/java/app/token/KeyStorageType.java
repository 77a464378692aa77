/*
 * Hardware locations a key may be kept in, with NONE when no location is requested.
 */
package app.token;

public enum KeyStorageType {
    STRONGBOX,
    TRUSTED_EXECUTION_ENVIRONMENT,
    NONE
}
