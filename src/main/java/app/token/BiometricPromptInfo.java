/*
 * Immutable holder for the four texts of a biometric prompt. create only wraps its arguments and
 * checks nothing; BiometricPromptValidator.validate later rejects an empty title or negative
 * button text, while subtitle and description may stay null or empty. The getters are
 * package-private, so only code in app.token reads the texts.
 */
package app.token;

public final class BiometricPromptInfo {
    private final String title;
    private final String subtitle;
    private final String description;
    private final String negativeButtonText;

    private BiometricPromptInfo(String title, String subtitle, String description, String negativeButtonText) {
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.negativeButtonText = negativeButtonText;
    }

    public static BiometricPromptInfo create(String title, String subtitle, String description, String negativeButtonText) {
        return new BiometricPromptInfo(title, subtitle, description, negativeButtonText);
    }

    final String getTitle() {
        return this.title;
    }

    final String getSubtitle() {
        return this.subtitle;
    }

    final String getDescription() {
        return this.description;
    }

    final String getNegativeButtonText() {
        return this.negativeButtonText;
    }
}
