package app.token;

/**
 * The token settings TokenManager holds; nothing reads them.
 */
final class TokenConfig {
}
