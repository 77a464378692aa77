package app.velbetia;

import java.util.ArrayList;
import java.util.List;

/** The keys one provisioning run issued, under the token serial number they belong to. */
public final class ProviderInfo {
    private String name;
    private final List<KeySlot> entries = new ArrayList<>();

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final List<KeySlot> getEntries() {
        return entries;
    }
}
