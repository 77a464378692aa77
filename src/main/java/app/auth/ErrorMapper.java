package app.auth;

/**
 * Maps a platform biometric error or status id to an SDK error code.
 */
interface ErrorMapper {

    int map(int id);
}
