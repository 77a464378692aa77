/*
 * Holds the token server's assigned tokens as one list of immutable Token entries. The list is the
 * one passed in, held by reference and returned as it is.
 */
package app.rpc;

import java.util.List;

/** The token server's list of the tokens assigned to the user (getAssignedTokens). */
public final class AssignedTokenList {

    /**
     * One assigned token; every field is set once and may be null, as given to the constructor.
     */
    public static final class Token {
        private final String serial;
        private final String schemaTypeName;
        private final String tokenProfileName;
        /**
         * The numeric ids are boxed Longs, so a missing value can stay null rather than becoming
         * 0.
         */
        private final Long tokenProfileId;
        private final Long tokenStatusId;
        private final Long tokenType;

        public Token(String serial, String schemaTypeName, String tokenProfileName, Long tokenProfileId, Long tokenStatusId, Long tokenType) {
            this.serial = serial;
            this.schemaTypeName = schemaTypeName;
            this.tokenProfileName = tokenProfileName;
            this.tokenProfileId = tokenProfileId;
            this.tokenStatusId = tokenStatusId;
            this.tokenType = tokenType;
        }

        public final String getSerial() {
            return this.serial;
        }

        public final String getSchemaTypeName() {
            return this.schemaTypeName;
        }

        public final String getTokenProfileName() {
            return this.tokenProfileName;
        }

        public final Long getTokenProfileId() {
            return this.tokenProfileId;
        }

        public final Long getTokenStatusId() {
            return this.tokenStatusId;
        }

        public final Long getTokenType() {
            return this.tokenType;
        }
    }

    private final List<Token> tokens;

    /**
     * The list is kept as the same object, so later changes by the caller show through getTokens.
     */
    public AssignedTokenList(List<Token> tokens) {
        this.tokens = tokens;
    }

    public final List<Token> getTokens() {
        return this.tokens;
    }
}
