package app.token;

/**
 * The token settings TokenManager holds; nothing reads them yet.
 */
final class TokenConfig {
}
