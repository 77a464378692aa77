package app.velbetia;

import app.crypto.TimeSource;

public final class DefaultTimeSource implements TimeSource {
}
