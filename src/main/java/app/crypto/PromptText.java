package app.crypto;

import app.telbedex.ProtectedChars;

/**
 * The text of a biometric prompt.
 */
public record PromptText(ProtectedChars title, ProtectedChars subtitle, ProtectedChars description, ProtectedChars negativeButtonText) {
}
