/*
 * Supplies two long scores, one computed over algorithm names and one over provider names.
 */
package app.velbetia;

public interface ScoreSource {

    long getAlgorithmScore();

    long getProviderScore();
}
