/*
 * Unchecked exception with only the implicit constructor, so its instances carry no message and no
 * cause.
 */
package app.velbetia;

public final class SignatureRuntimeException extends RuntimeException
{
}
