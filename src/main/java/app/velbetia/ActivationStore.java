package app.velbetia;

import model.AccessTokenData;
import model.ActivationCodeData;
import model.ActivationCodeInfo;
import model.ActivationCodeLookup;
import model.TokenActivationData;
import model.TokenListData;
import model.TokenStatusData;
import model.TryCounters;
import model.ValidatedFlag;

public interface ActivationStore {

    void saveToken(Integer first, String second, String third, String fourth, String fifth, String sixth);

    void saveTokenStatus(Integer first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth);

    ActivationCodeInfo loadActivationCodeInfo(Integer first, String second, String third, String fourth);

    void saveActivation(Integer first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth);

    void deleteActivationCode(Integer first, String second, String third);

    ActivationCodeData loadActivationCode(Integer first, String second, String third, String fourth);

    TokenStatusData loadTokenStatus(Integer first, String second, String third, Integer fourth, String fifth, String sixth, String seventh, String eighth);

    void deleteToken(Integer first, String second, String third);

    ActivationCodeLookup lookupActivationCode(Integer first, String second, String third, String fourth);

    AccessTokenData loadAccessToken(Integer first, String second, String third);

    void saveTokenDetails(Integer first, String second, String third, String fourth, String fifth, String sixth, String seventh, String eighth, String ninth);

    void updateTryCounters(Integer first, String second, String third, String fourth);

    TokenActivationData loadTokenActivation(Integer first, String second, Integer third, String fourth, String fifth, String sixth, String seventh);

    TokenListData loadTokenList(Integer first, String second, String third, String fourth);

    TryCounters loadTryCounters(Integer first, String second, String third, String fourth);

    ValidatedFlag loadValidatedFlag(Integer first, Integer second, String third, String fourth, String fifth);
}
