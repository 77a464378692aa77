package app.token;

import java.util.Date;
import java.util.Objects;

public final class TokenStatus {
    private final Date lastUse;
    private final boolean locked;
    private final Integer limit;
    private final Integer remaining;
    private final Integer reserve;
    private final Integer serial;
    private final Integer slot;

    TokenStatus(boolean locked, Integer slot, Integer serial, Integer limit, Integer remaining, Integer reserve, Date lastUse) {
        this.locked = locked;
        this.slot = slot;
        this.serial = serial;
        this.limit = limit;
        this.remaining = remaining;
        this.reserve = reserve;
        this.lastUse = lastUse;
    }

    public final Integer getSlot() {
        return this.slot;
    }

    public final Integer getRemaining() {
        return this.remaining;
    }

    public final Integer getSerial() {
        return this.serial;
    }

    public final Date getLastUse() {
        return this.lastUse;
    }

    public final Integer getReserve() {
        return this.reserve;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || TokenStatus.class != o.getClass()) {
            return false;
        }
        TokenStatus other = (TokenStatus) o;
        if (this.locked != other.locked || !Objects.equals(this.slot, other.slot) || !Objects.equals(this.serial, other.serial) || !Objects.equals(this.limit, other.limit) || !Objects.equals(this.remaining, other.remaining) || !Objects.equals(this.reserve, other.reserve) || !Objects.equals(this.lastUse, other.lastUse)) {
            return false;
        }
        return true;
    }

    public final Integer getLimit() {
        return this.limit;
    }

    public final boolean isLocked() {
        return this.locked;
    }

    @Override
    public final int hashCode() {
        Object[] fields = {Boolean.valueOf(this.locked), this.slot, this.serial, this.limit, this.remaining, this.reserve, this.lastUse};
        return Objects.hash(fields);
    }
}
