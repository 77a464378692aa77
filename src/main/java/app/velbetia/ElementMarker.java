/*
 * Carries no state or behavior; it only supplies a concrete ProtocolMarker type.
 */
package app.velbetia;

public final class ElementMarker implements ProtocolMarker
{
}
