/*
 * Contract for turning a flags value into a set of detection types and choosing which of two
 * result functions receives it.
 */
package app.velbetia;

import java.util.Set;

import app.crypto.CryptoException;

public interface DetectionStrategy {

    <R> R evaluate(Registrar registrar, int flags, ThrowingFunction<Set<DetectionType>, R> clean, ThrowingFunction<Set<DetectionType>, R> flagged, Refreshable refreshable, ValueTag<Set<DetectionType>> tag) throws CryptoException;

}
