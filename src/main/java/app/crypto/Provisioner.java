package app.crypto;

import app.telbedex.Pair;
import app.telbedex.ProtectedChars;
import app.telbedex.Record;

/** Gets a token's keys from the provisioning server: the token record and the API token record. */
public interface Provisioner {
    Pair<Record, Record> provision(ProtectedChars clientId, ProtectedChars activationCode, ProtectedChars provisioningUrl) throws CryptoException;
}
