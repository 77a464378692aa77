package app.crypto;

import app.telbedex.Pair;
import app.telbedex.ProtectedChars;
import app.telbedex.Record;

/**
 * Gets a token's key from the provisioning server: the token record and its API record.
 */
public interface Provisioner {

    Pair<Record, Record> provision(ProtectedChars clientId, ProtectedChars activationCode, ProtectedChars url) throws CryptoException;
}
